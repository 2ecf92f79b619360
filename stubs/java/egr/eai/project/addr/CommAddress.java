// Stand-in for the host server's communication address (the server is not available here).
package egr.eai.project.addr;

public class CommAddress {

    public CommAddrType type;
    public String value;

    public CommAddrType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
