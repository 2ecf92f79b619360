// Stand-in for the maker's utility library (not available here): base of its HTTP exceptions.
package egr.asotils.http.exception;

public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }
}
