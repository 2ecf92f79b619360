/*
 * Builds the report worksheet of a workbook: a header row of localized column titles, then one row
 * per article-list item followed by its calculation lines, a blank separator row, and last an
 * end-sums section taken from the document calculation. All work happens inside the constructor,
 * which the static create method triggers, so no instance is kept. fillReportSheet walks the rows
 * and hands each cell to fillCell for article rows or to fillCalcRowCell for calculation rows,
 * both switching on the column. The row cursor it returns bounds the print area set afterwards.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.pricing.IDocumentCalculation;
import egr.eai.basket.pricing.LineType;
import egr.eai.ws.plugins.commons.exports.calc.CalculationLine;
import egr.eai.ws.plugins.excel.model.CalculationSheet;
import egr.eai.ws.plugins.excel.model.IColumn;
import egr.eai.ws.plugins.excel.model.PricingTags;
import egr.eai.ws.plugins.excel.model.ReportColumn;
import egr.eai.ws.plugins.excel.model.RowItem;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class ReportSheet {
  public static final String REPORT_SHEET = "REPORT";

  /**
   * Column order on the sheet follows the declaration order of the ReportColumn constants; cell i
   * of every row is written at colStartIndex + i.
   */
  private static final List<ReportColumn> REPORT_COLUMNS = Arrays.asList(ReportColumn.values());

  /**
   * i18n key whose text receives the item description as its argument to label subtotal rows.
   */
  private static final String TOTAL_PREFIX_KEY = "TOTAL_PREFIX";

  private final ArticleList articleList;
  private final CellUtil cellUtil;
  private final int colStartIndex;
  private final WorkbookHelper helper;

  private final int rowStartIndex;

  private final WorkbookStyles styles;
  private final Workbook workbook;

  private ReportSheet(Workbook workbook, ArticleList articleList, WorkbookHelper helper,
      WorkbookStyles styles, CellUtil cellUtil,
      int rowStartIndex, int colStartIndex) throws InconsistentStateException {
    this.helper = helper;
    this.workbook = workbook;
    this.styles = styles;
    this.articleList = articleList;
    this.cellUtil = cellUtil;
    this.rowStartIndex = rowStartIndex;
    this.colStartIndex = colStartIndex;
    initReportSheet();
  }

  /**
   * Building the sheet is a side effect of construction; the instance itself is discarded.
   */
  public static void create(Workbook workbook, ArticleList articleList, WorkbookHelper helper,
      WorkbookStyles styles, CellUtil cellUtil, int rowStartIndex,
      int colStartIndex) throws InconsistentStateException {
    new ReportSheet(workbook, articleList, helper, styles, cellUtil, rowStartIndex, colStartIndex);
  }

  /**
   * Overload for rows never shown as inactive, used by the end-sums section.
   */
  private void fillCalcRowCell(Cell cell, ReportColumn column, CalculationLine line, boolean emphasized) {
    fillCalcRowCell(cell, column, line, emphasized, false);
  }

  /**
   * Styles are layered: each later setCellStyle replaces the earlier one, so for amount columns
   * inactive beats emphasized, which beats the default. Columns other than DESCRIPTION, UNIT and
   * TOTAL keep only the default or emphasized default style and get no value.
   */
  private void fillCalcRowCell(Cell cell, ReportColumn column, CalculationLine line, boolean emphasized,
      boolean inactive) {
    cell.setCellStyle(styles.defaultCell);
    if (emphasized) {
      cell.setCellStyle(styles.emDefaultCell);
    }
    switch (column) {
      case DESCRIPTION -> {
        cell.setCellStyle(styles.text);
        if (emphasized) {
          cell.setCellStyle(styles.emText);
        }
        String label = line.getDescription();
        // The rate is appended to the label; for example description "Discount" with a percentage
        // amount of 5 gives "Discount (5.0%)", and an eco-tax money amount of 0.5 in EUR per kg
        // gives "Eco (0.5 EUR/kg)".
        if (line.isValidAmount() && line.isAmountPercentage()) {
          label = String
              .format("%s (%s%%)", label, line.getAmount().doubleValue());
        } else if (line.isValidAmount() && line.isEcoTax() && line.isAmountMoney()) {
          String rateUnit = line.getAmountCurrencyCode();
          if (line.getRelatedUnit() != null) {
            rateUnit = String.format("%s/%s", rateUnit, line.getRelatedUnit());
          }
          label = String
              .format("%s (%s %s)", label, line.getAmount().doubleValue(), rateUnit);
        }
        XSSFRichTextString richText = new XSSFRichTextString(label);
        // Net-value and final-value lines are bolded across the whole label, marking the bounds of
        // the end-sums section.
        if (line.getTags().contains(PricingTags.ITEM_NET_VALUE) || line.getTags().contains(PricingTags.FINAL_VALUE)) {
          richText.applyFont(styles.bold);
        }
        cell.setCellValue(richText);
      }
      case UNIT, TOTAL -> {
        cell.setCellStyle(styles.accounting);
        if (emphasized) {
          cell.setCellStyle(styles.emAccounting);
        }
        if (inactive) {
          cell.setCellStyle(styles.inactiveAccounting);
        }
        // Value precedence: TOTAL prefers the line value; otherwise both columns fall back to the
        // unit value, then to the line value when the amount is a money amount; if none applies
        // the cell stays empty.
        if (ReportColumn.TOTAL.equals(column) && line.isValidValue()) {
          cell.setCellValue(line.getValue().doubleValue());
        } else if (line.isValidUnitValue()) {
          cell.setCellValue(line.getUnitValue().doubleValue());
        } else if (line.isValidAmount() && line.isAmountMoney() && line.isValidValue()) {
          cell.setCellValue(line.getValue().doubleValue());
        }
      }
    }
  }

  /**
   * Writes one cell of an article-list row. Subtotal rows get emphasized styles, a localized total
   * description and only price values; folders get no quantity and no prices unless they are
   * subtotals.
   */
  private void fillCell(Cell cell, ReportColumn column, RowItem rowItem) {
    cell.setCellStyle(styles.defaultCell);
    if (rowItem.isSubTotal()) {
      cell.setCellStyle(styles.emDefaultCell);
    }
    switch (column) {
      case DESCRIPTION -> {
        cell.setCellStyle(styles.text);
        String description = rowItem.getReportDescription();
        if (rowItem.isSubTotal()) {
          cell.setCellStyle(styles.emText);
          description = helper.i18n.getText(TOTAL_PREFIX_KEY, description);
        }
        // Line breaks of any style are normalized only to find where the first line ends; that
        // first line is bolded below.
        int endOfFirstLine = description.replaceAll("\r\n|\n|\r", "\n")
            .indexOf("\n");
        if (endOfFirstLine == -1) {
          endOfFirstLine = description.length();
        }
        String extRefNr = rowItem.getExternalRef();
        int extRefStartIndex = -1, extRefEndIndex = -1;
        if (StringUtils.isNotBlank(extRefNr)) {
          // The start skips the newline about to be appended; for example "Chair" with ref "A1"
          // becomes "Chair\nExt.Ref.: A1", with the bold range 6 to 18.
          extRefStartIndex = description.length() + 1;
          description += "\nExt.Ref.: " + extRefNr;
          extRefEndIndex = description.length();
        }
        XSSFRichTextString richText = new XSSFRichTextString(description);
        // A zero end means the text starts with a line break, so the whole text is bolded instead
        // of an empty range.
        if (endOfFirstLine > 0) {
          richText.applyFont(0, endOfFirstLine, styles.bold);
        } else {
          richText.applyFont(styles.bold);
        }
        if (StringUtils.isNotBlank(extRefNr) && extRefStartIndex >= 0
            && extRefEndIndex > extRefStartIndex) {
          richText.applyFont(extRefStartIndex, extRefEndIndex, styles.bold);
        }
        cell.setCellValue(richText);
        // When the estimated height for the text at this column width exceeds the current height,
        // -1 clears the row's explicit height in POI so it falls back to the sheet default instead
        // of the current fixed value.
        int minHeight = CellUtil.calculateApproxRowHeight(description, column.getWidth());
        Row row = cell.getRow();
        int rowHeight = row.getHeight();
        if (minHeight > rowHeight) {
          row.setHeight((short) -1);
        }
      }
      case UNIT, TOTAL -> {
        cell.setCellStyle(styles.accounting);
        if (rowItem.isSubTotal()) {
          cell.setCellStyle(styles.emAccounting);
        }
        if (!rowItem.isFolder() || rowItem.isSubTotal()) {
          // Values come from the gross-sales-price calculation line, only when that line carries a
          // valid value; UNIT shows its unit value, TOTAL its full value.
          rowItem.getGrossSalesPrice()
              .filter(CalculationLine::isValidValue)
              .map(grossTotal -> {
                if (ReportColumn.UNIT.equals(column)) {
                  return grossTotal.getUnitValue();
                }
                return grossTotal.getValue();
              })
              .ifPresent(value -> {
                cell.setCellValue(value.doubleValue());
              });
        }
      }
      case POS -> {
        if (!rowItem.isSubTotal()) {
          cell.setCellValue(rowItem.getPositionNumber());
        }
      }
      case THUMBNAIL -> {
        if (!rowItem.isSubTotal()) {
          rowItem.getAbsoluteImagePath().ifPresent(imagePath -> {
            // If the image cannot be inserted, the callback writes an error text with the path
            // into the cell and gives it the error style.
            cellUtil.insertImageIntoCell(imagePath, cell, column.getWidth(), c -> {
              c.setCellValue(String.format("ERROR: Failed to add image (%s)", imagePath));
              c.setCellStyle(styles.errorCell);
            });
          });
        }
      }
      case QTY -> {
        cell.setCellStyle(styles.number);
        if (rowItem.isSubTotal()) {
          cell.setCellStyle(styles.emNumber);
        } else {
          // Folders show no quantity; subtotal rows get only the emphasized style.
          if (!rowItem.isFolder()) {
            cell.setCellValue(rowItem.getQuantity().doubleValue());
          }
        }
      }
    }
  }

  /**
   * Writes all rows below the header and returns the index of the first unused row, which the
   * caller uses to size the print area.
   */
  private int fillReportSheet(Sheet sheet) throws InconsistentStateException {
    // The header row occupies rowStartIndex, so content begins on the row below it.
    int rowIndex = rowStartIndex + 1;
    // First fill in the basic article lines and their calculation lines.
    for (RowItem rowItem : articleList) {
      if (skipRowItem(rowItem)) {
        continue;
      }
      Row row = sheet.createRow(rowIndex);
      rowIndex++;
      for (int i = 0; i < REPORT_COLUMNS.size(); i++) {
        ReportColumn column = REPORT_COLUMNS.get(i);
        Cell cell = row.createCell(colStartIndex + i);
        fillCell(cell, column, rowItem);
      }
      // Folders and set articles get no calculation lines in the report.
      if (rowItem.isFolder() || rowItem.isSetArticle()) {
        continue;
      }
      // Calculation lines of pseudo-articles are rendered with the inactive accounting style.
      boolean isInactiveLine = rowItem.isPseudoArticle();
      for (CalculationLine line : rowItem.getReportCalculationLines()) {
        Row calcRow = sheet.createRow(rowIndex);
        rowIndex++;
        for (int i = 0; i < REPORT_COLUMNS.size(); i++) {
          ReportColumn column = REPORT_COLUMNS.get(i);
          Cell cell = calcRow.createCell(colStartIndex + i);
          fillCalcRowCell(cell, column, line, false, isInactiveLine);
        }
      }
    }
    // Insert an empty row to visually differentiate between article-list and
    // end-sum section.
    Row breakRow = sheet.createRow(rowIndex);
    rowIndex++;
    for (int i = 0; i < REPORT_COLUMNS.size(); i++) {
      Cell cell = breakRow.createCell(colStartIndex + i);
      cell.setCellStyle(styles.defaultCell);
    }
    Optional<IDocumentCalculation> docCalcRef = helper.getCalculation();
    // Without a document calculation the sheet ends after the separator row.
    if (!docCalcRef.isPresent()) {
      return rowIndex;
    }
    IDocumentCalculation calc = docCalcRef.get();
    // Now fill the end-sums section with the calculation values.
    CalculationSheet calcSheet = new CalculationSheet(calc, helper);
    List<CalculationLine> lines = calcSheet.getLines();
    // Find the start and end index of the end-sums section from the first line
    // matching the appropriate end-sums tag, e.g: ITEM_NET_VALUE .. FINAL_VALUE.
    int netValueIndex = lines.stream()
        .filter(line -> line.getTags().contains(PricingTags.ITEM_NET_VALUE))
        .findFirst()
        .map(lines::indexOf)
        .orElse(-1);
    int finalValueIndex = lines.stream()
        .filter(line -> line.getTags().contains(PricingTags.FINAL_VALUE))
        .findFirst()
        .map(lines::indexOf)
        .orElse(-1);
    // fallback to net value if the calculation lacks a "FINAL_VALUE" tag on any line.
    if (finalValueIndex == -1) {
      finalValueIndex = netValueIndex;
    }
    // The end sums are written only when the net-value line exists, is not the very first line,
    // and does not come after the final-value line; otherwise the sheet ends here.
    if (netValueIndex <= 0 || finalValueIndex <= 0 || netValueIndex > finalValueIndex) {
      return rowIndex;
    }
    // subList excludes its end, so +1 includes the final-value line; for indexes 3 to 7 this
    // yields five candidate lines, of which only those with a valid value are written.
    List<CalculationLine> headerLines = lines.subList(netValueIndex, finalValueIndex + 1).stream()
        .filter(CalculationLine::isValidValue)
        .collect(Collectors.toList());
    for (CalculationLine line : headerLines) {
      Row calcRow = sheet.createRow(rowIndex);
      rowIndex++;
      // Subtotal lines of the end sums are emphasized.
      boolean isSubTotal = LineType.Subtotal.equals(line.getLineType());
      for (int i = 0; i < REPORT_COLUMNS.size(); i++) {
        ReportColumn column = REPORT_COLUMNS.get(i);
        Cell cell = calcRow.createCell(colStartIndex + i);
        fillCalcRowCell(cell, column, line, isSubTotal);
      }
    }
    return rowIndex;
  }

  /**
   * Retrieves the currency label extracted from the document's calculation object.
   * 
   * @return The currency label extracted from the document's calculation object.
   */
  private String getCurrencyLabel() {
    // The result is passed as argument to each localized column title; "N/A" is used when the
    // document has no calculation.
    Optional<IDocumentCalculation> docCalcRef = helper.getCalculation();
    if (!docCalcRef.isPresent()) {
      return "N/A";
    }
    IDocumentCalculation calc = docCalcRef.get();
    return calc.getDocumentCurrency().getCurrencyCode();
  }

  /**
   * Initialize the report sheet by insertion of header cells (defined through
   * the REPORT_COLUMNS list) and filling in the values for each RowItem or
   * CalculationLine respectively.
   */
  private void initReportSheet() throws InconsistentStateException {
    // The sheet name itself is localized from the REPORT_SHEET key.
    final Sheet sheet = workbook.createSheet(helper.i18n.getText(REPORT_SHEET));
    final String currencyLabel = getCurrencyLabel();

    // Fill header row cells.
    final Row headerRow = sheet.createRow(rowStartIndex);
    for (int i = 0; i < REPORT_COLUMNS.size(); i++) {
      final IColumn column = REPORT_COLUMNS.get(i);
      final String columnName = helper.i18n.getText(column.name(), currencyLabel);
      final Cell cell = headerRow.createCell(colStartIndex + i);
      cell.setCellStyle(styles.header);
      cell.setCellValue(columnName);
      // Width is set from the same column.getWidth() value that fillCell uses to estimate row
      // heights and size images.
      sheet.setColumnWidth(cell.getColumnIndex(), column.getWidth());
    }

    int nextRow = fillReportSheet(sheet);
    // The print area spans rows 0 through the last written row and columns 0 through the last
    // report column, so leading offset rows and columns are printed too.
    workbook.setPrintArea(workbook.getSheetIndex(sheet), 0,
        colStartIndex + REPORT_COLUMNS.size() - 1,
        0, nextRow - 1);
    sheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
  }

  /**
   * Subtotal items flagged not to show a total produce no row at all.
   */
  private boolean skipRowItem(RowItem rowItem) {
    // Skip subtotal rows that should not show a total.
    return rowItem.isSubTotal() && !rowItem.showTotal();
  }
}
