// Stand-in for the host server's exception of this name (the server is not available here).
package egr.eai.exceptions;

public class NameNotFoundException extends Exception {

    public NameNotFoundException(String message) {
        super(message);
    }
}
