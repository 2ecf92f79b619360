// Stand-in for the host server's server base address (the server is not available here).
package egr.eai.server;

/**
 * Scheme and authority under which a client reached the server, e.g. "http://127.0.0.1:8080".
 */
public final class ServerBase {

    private final String scheme;
    private final String authority;

    public ServerBase(String scheme, String authority) {
        this.scheme = scheme;
        this.authority = authority;
    }

    public String getScheme() {
        return scheme;
    }

    public String getAuthority() {
        return authority;
    }
}
