// Stand-in for the maker's commons-export library (not available here): a problem met during an
// export.
package egr.eai.ws.plugins.commons.exports;

public class ExportError {

    public final String code;
    public final String category;
    public final String message;
    public final String cause;

    public ExportError(String code, String category, String message, String cause) {
        this.code = code;
        this.category = category;
        this.message = message;
        this.cause = cause;
    }
}
