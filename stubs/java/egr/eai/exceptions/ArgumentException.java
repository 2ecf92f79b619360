// Stand-in for the host server's exception of this name (the server is not available here).
package egr.eai.exceptions;

public class ArgumentException extends Exception {

    public ArgumentException(String message) {
        super(message);
    }
}
