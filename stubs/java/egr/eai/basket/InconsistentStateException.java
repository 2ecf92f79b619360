// Stand-in for the host server's exception of this name (the server is not available here).
package egr.eai.basket;

public class InconsistentStateException extends Exception {

    public InconsistentStateException(String message) {
        super(message);
    }

    public InconsistentStateException(Throwable cause, String message) {
        super(message, cause);
    }
}
