// Stand-in for the maker's commons-export library (not available here).
package egr.eai.ws.plugins.commons.exceptions;

public class ViewNotFoundException extends Exception {

    public ViewNotFoundException(String message) {
        super(message);
    }
}
