/*
 * Start row and column for the article, calculation and report content of a sheet, read from an
 * export request's sheetSettings. The no-argument constructor zeroes all six, and the other sets
 * them in declaration order.
 */
package egr.eai.ws.plugins.excel.http;

public class SheetSettings {
	public int articleStartRow;
	public int articleStartColumn;
	public int calcStartRow;
	public int calcStartColumn;
	public int reportStartRow;
	public int reportStartColumn;
	
	public SheetSettings() {
		this.articleStartRow = 0;
		this.articleStartColumn = 0;
		this.calcStartRow = 0;
		this.calcStartColumn = 0;
		this.reportStartRow = 0;
		this.reportStartColumn = 0;
	}
	
	public SheetSettings(int articleStartRow, int articleStartColumn, int calcStartRow, int calcStartColumn, int reportStartRow, int reportStartColumn) {
		this.articleStartRow = articleStartRow;
		this.articleStartColumn = articleStartColumn;
		this.calcStartRow = calcStartRow;
		this.calcStartColumn = calcStartColumn;
		this.reportStartRow = reportStartRow;
		this.reportStartColumn = reportStartColumn;
	}
}
