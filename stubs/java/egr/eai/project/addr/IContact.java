// Stand-in for the host server's contact (the server is not available here).
package egr.eai.project.addr;

import java.util.List;

public interface IContact {

    String getTitle();

    String getFirstName();

    String getLastName();

    List<CommAddress> getCommAddresses();
}
