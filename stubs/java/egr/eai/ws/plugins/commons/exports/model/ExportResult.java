// Stand-in for the maker's commons-export library (not available here): the JSON answer of an
// export.
package egr.eai.ws.plugins.commons.exports.model;

import egr.eai.ws.plugins.commons.exports.ExportError;

import java.util.List;

public class ExportResult {

    public final String url;
    public final String filename;
    public final List<ExportError> errors;

    public ExportResult(String url, String filename, List<ExportError> errors) {
        this.url = url;
        this.filename = filename;
        this.errors = errors;
    }
}
