// Stand-in for the host server's project settings (the server is not available here): read from
// the project file.
package egr.eai.project;

import egr.eai.project.addr.Address;
import egr.eai.project.addr.AddressType;
import egr.eai.project.addr.IAddress;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ProjectSettings implements IProjectSettings {

    public String projectName;
    public String projectNumber;
    public LocalDate projectDate;
    public LocalDate validToDate;
    public String company;
    public String externalCustomerId;
    public String customerNumber;
    public String generalAgreementNumber;
    public String customerRelatedRemarks;
    public List<String> keywords = List.of();
    public String externalReferenceNumber;
    public String externalReferenceText;
    public String description;
    public Map<AddressType, Address> addresses = Map.of();
    /**
     * App data as XML text per key; the root element holds the data.
     */
    public Map<String, String> appData = new HashMap<>();

    private final Map<String, Element> appDataElements = new HashMap<>();

    @Override
    public String getProjectName() {
        return projectName;
    }

    @Override
    public String getProjectNumber() {
        return projectNumber;
    }

    @Override
    public String getCompany() {
        return company;
    }

    @Override
    public String getExternalCustomerId() {
        return externalCustomerId;
    }

    @Override
    public String getCustomerNumber() {
        return customerNumber;
    }

    @Override
    public String getGeneralAgreementNumber() {
        return generalAgreementNumber;
    }

    @Override
    public String getCustomerRelatedRemarks() {
        return customerRelatedRemarks;
    }

    @Override
    public IAddress getAddress(AddressType type) {
        return addresses.get(type);
    }

    @Override
    public LocalDate getProjectDate() {
        return projectDate;
    }

    @Override
    public LocalDate getValidToDate() {
        return validToDate;
    }

    @Override
    public List<String> getKeywords() {
        return keywords;
    }

    @Override
    public String getExternalReferenceNumber() {
        return externalReferenceNumber;
    }

    @Override
    public String getExternalReferenceText() {
        return externalReferenceText;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public synchronized Element getAppData(String key, boolean create) {
        Element element = appDataElements.get(key);
        if (element == null && (appData.containsKey(key) || create)) {
            try {
                var builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                if (appData.containsKey(key)) {
                    element = builder.parse(new InputSource(new StringReader(appData.get(key)))).getDocumentElement();
                } else {
                    Document document = builder.newDocument();
                    element = document.createElement("appData");
                    document.appendChild(element);
                }
            } catch (ParserConfigurationException | SAXException | IOException ex) {
                throw new IllegalStateException("App data " + key + " is no XML", ex);
            }
            appDataElements.put(key, element);
        }
        return element;
    }
}
