// Stand-in for the host server's communication address types (the server is not available here).
package egr.eai.project.addr;

public enum CommAddrType {
    EMail, Phone, Mobile, Fax, WWW
}
