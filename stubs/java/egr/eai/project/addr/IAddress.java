// Stand-in for the host server's address (the server is not available here).
package egr.eai.project.addr;

import java.util.List;

public interface IAddress {

    String getName1();

    String getName2();

    String getStreet();

    String getStreet2();

    String getPOBox();

    String getPostalCode();

    String getLocation();

    String getCountryCode();

    String getRegionCode();

    String getDistrict();

    List<IContact> getContacts();
}
