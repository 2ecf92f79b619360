// Stand-in for the maker's commons-export library (not available here): collects the problems of
// an export, from any thread, and logs them.
package egr.eai.ws.plugins.commons.exports;

import java.util.ArrayList;
import java.util.List;

public class ErrorCollector {

    private final List<ExportError> errors = new ArrayList<>();

    public synchronized void err(String code, String category, String message) {
        errors.add(new ExportError(code, category, message, null));
        ExportPlugin.LOG.info("%s (%s)", message, code);
    }

    public synchronized void err(String code, String category, Throwable ex, String message) {
        errors.add(new ExportError(code, category, message, String.valueOf(ex)));
        ExportPlugin.LOG.err(ex, message);
    }

    public synchronized List<ExportError> getErrors() {
        return new ArrayList<>(errors);
    }
}
