// Stand-in for the host server's exception of this name (the server is not available here).
package egr.eai.basket;

public class UnknownItemIdException extends Exception {

    public UnknownItemIdException(String message) {
        super(message);
    }

    public UnknownItemIdException(Throwable cause, String message) {
        super(message, cause);
    }
}
