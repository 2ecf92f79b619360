// Stand-in for the host server's exception of this name (the server is not available here).
package egr.eai.exceptions;

public class FeatureNotEnabledException extends Exception {

    public FeatureNotEnabledException(String message) {
        super(message);
    }
}
