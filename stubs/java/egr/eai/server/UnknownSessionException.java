// Stand-in for the host server's exception of this name (the server is not available here).
package egr.eai.server;

public class UnknownSessionException extends Exception {

    public UnknownSessionException(String message) {
        super(message);
    }
}
