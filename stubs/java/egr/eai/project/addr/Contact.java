// Stand-in for the host server's contact (the server is not available here): read from the
// project file.
package egr.eai.project.addr;

import java.util.List;

public class Contact implements IContact {

    public String title;
    public String firstName;
    public String lastName;
    public List<CommAddress> commAddresses = List.of();

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public List<CommAddress> getCommAddresses() {
        return commAddresses;
    }
}
