// Stand-in for the host server's exception of this name (the server is not available here).
package egr.eai.fw;

public class ServiceNotSupportedException extends Exception {

    public ServiceNotSupportedException(String message) {
        super(message);
    }
}
