// Stand-in for the host server's project settings (the server is not available here).
package egr.eai.project;

import egr.eai.project.addr.AddressType;
import egr.eai.project.addr.IAddress;

import java.time.LocalDate;
import java.util.List;

import org.w3c.dom.Element;

public interface IProjectSettings {

    String getProjectName();

    String getProjectNumber();

    String getCompany();

    String getExternalCustomerId();

    String getCustomerNumber();

    String getGeneralAgreementNumber();

    String getCustomerRelatedRemarks();

    IAddress getAddress(AddressType type);

    LocalDate getProjectDate();

    LocalDate getValidToDate();

    List<String> getKeywords();

    String getExternalReferenceNumber();

    String getExternalReferenceText();

    String getDescription();

    /**
     * The app data element under the key; with create, an empty one is made where there is none.
     */
    Element getAppData(String key, boolean create);
}
