package egr.eai.ws.plugins.csv;

/**
 * The supported export types
 * <p>
 *
 */
public enum CSVExportType {
    /**
     * Any value not handled separately in CSVBuilder falls through to the article list sheet.
     */
    ARTICLE_LIST,
    HEADER_CALCULATION,
    HEADER_DATA_SHEET,
    CALCULATION_SCHEME
}
