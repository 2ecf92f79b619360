// Stand-in for the host server's address (the server is not available here): read from the
// project file.
package egr.eai.project.addr;

import java.util.List;

public class Address implements IAddress {

    public String name1;
    public String name2;
    public String street;
    public String street2;
    public String poBox;
    public String postalCode;
    public String location;
    public String countryCode;
    public String regionCode;
    public String district;
    public List<Contact> contacts = List.of();

    @Override
    public String getName1() {
        return name1;
    }

    @Override
    public String getName2() {
        return name2;
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public String getStreet2() {
        return street2;
    }

    @Override
    public String getPOBox() {
        return poBox;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getRegionCode() {
        return regionCode;
    }

    @Override
    public String getDistrict() {
        return district;
    }

    @Override
    public List<IContact> getContacts() {
        return List.copyOf(contacts);
    }
}
