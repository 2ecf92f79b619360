// Stand-in for the maker's utility library (not available here): an HTTP error answer.
package egr.asotils.http.exception;

/**
 * Answered as the status with a JSON body of code, category, message and, where added, the cause.
 */
public class ApiException extends BaseException {

    private final String code;
    private final String category;
    private final int status;
    private String responseCause;

    public ApiException(String code, String category, int status, String message) {
        super(message);
        this.code = code;
        this.category = category;
        this.status = status;
    }

    public void addCauseToResponse(Throwable cause) {
        this.responseCause = cause.toString();
    }

    public String getCode() {
        return code;
    }

    public String getCategory() {
        return category;
    }

    public int getStatus() {
        return status;
    }

    public String getResponseCause() {
        return responseCause;
    }
}
