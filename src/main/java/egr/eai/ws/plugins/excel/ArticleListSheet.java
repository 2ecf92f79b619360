/*
 * Writes the article list into a new sheet of the given workbook, named by the localized
 * ARTICLE_LIST text. The first row item supplies the column definitions and column breaks. Two
 * header rows start at the given row: the upper one holds the break labels, merged across the
 * columns they span, and the lower one holds the column titles. One row per non-subtotal item
 * follows. Each field lands in the column whose definition it matches, and missing cells are
 * filled with styled blanks. Columns of type Features are auto-sized at the end. Image cells are
 * handed to CellUtil, whose pending tasks the caller must await before writing the workbook.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.basket.DescrType;
import egr.eai.basket.InconsistentStateException;
import egr.eai.ws.plugins.excel.model.CellValue;
import egr.eai.ws.plugins.excel.model.RowItem;

import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class ArticleListSheet {

    // <editor-fold defaultstate="collapsed" desc=" fields and constants ">
    public static final String ARTICLE_LIST_SHEET = "ARTICLE_LIST";
    /**
     * Shared with the caller, which also reads it for other purposes, so this class only iterates
     * it.
     */
    private final ArticleList articleList;
    private final CellUtil cellUtil;
    /**
     * Break markers, each naming the column it starts before; a break spans up to the next break's
     * column.
     */
    private final List<CellValue<String>> columnBreaks;
    /**
     * Offset added to every column position; set in initArticleListSheet.
     */
    private int columnStartIndex;
    /**
     * Column definitions in display order; a field's position is found with indexOf, so placement
     * depends on CellValue equality.
     */
    private final List<CellValue<String>> columns;
    /**
     * Row of the break labels; the titles sit one row below and data starts two rows below.
     */
    private int headerRowIndex;
    private final WorkbookHelper helper;
    private final WorkbookStyles styles;
    private final Workbook workbook;
    // </editor-fold>

    private ArticleListSheet(Workbook workbook, ArticleList articleList, WorkbookHelper helper, WorkbookStyles styles, CellUtil cellUtil, int rowStartIndex, int colStartIndex) throws InconsistentStateException, URISyntaxException {
        this.helper = helper;
        this.workbook = workbook;
        this.styles = styles;
        this.articleList = articleList;
        this.cellUtil = cellUtil;
        this.columns = new ArrayList<>();
        this.columnBreaks = new ArrayList<>();
        initArticleListSheet(rowStartIndex, colStartIndex);
    }

    /**
     * All work happens in the constructor and the sheet stays in the workbook; the instance itself
     * is dropped.
     */
    public static void create(Workbook workbook, ArticleList articleList, WorkbookHelper helper, WorkbookStyles styles, CellUtil cellUtil, int rowStartIndex, int colStartIndex) throws InconsistentStateException, URISyntaxException {
        new ArticleListSheet(workbook, articleList, helper, styles, cellUtil, rowStartIndex, colStartIndex);
    }

    // <editor-fold defaultstate="collapsed" desc=" private methods ">
    private void fillCell(Cell cell, CellValue cellValue) {
        // The value is set first and then the style, so a null value still yields a styled, empty
        // cell.
        setCellValue(cell, cellValue);
        setCellStyle(cell, cellValue);

        DescrType textType = cellValue.getDescrType();
        // For Features text, the estimated height for the column width is compared with the
        // current row height. When the text needs more, the height is set to -1, which POI treats
        // as the default (unset) row height.
        if (cellValue.getValue() != null && DescrType.Features.equals(textType)) {
            String variantText = (String) cellValue.getValue();
            int minHeight = CellUtil.calculateApproxRowHeight(variantText, cellValue.getWidth());
            Row row = cell.getRow();
            int rowHeight = row.getHeight();
            if (minHeight > rowHeight) {
                row.setHeight((short) -1);
            }
        }
    }

    private void fillWorksheet(Sheet sheet) {
        // Skips the two header rows.
        int rowIndex = headerRowIndex + 2;
        for (RowItem rowItem : articleList) {
            // Subtotal rows from ArticleList are left out of this sheet.
            if (rowItem.isSubTotal()) {
                continue;
            }
            Row row = sheet.createRow(rowIndex);
            rowIndex++;

            // Fields with no matching column definition are dropped.
            rowItem.getFields().forEach(cellValue -> {
                int colIndex = columns.indexOf(cellValue);
                if (colIndex != -1) {
                    Cell cell = row.createCell(columnStartIndex + colIndex);
                    fillCell(cell, cellValue);
                }
            });

            // Fills every column the fields did not cover with a blank cell carrying that column's
            // style, so the row is styled across the whole layout.
            for (int i = 0; i < columns.size(); i++) {
                CellValue<String> column = columns.get(i);
                int colIndex = columnStartIndex + i;
                Cell cell = row.getCell(colIndex);
                if (cell == null) {
                    cell = row.createCell(colIndex);
                    setCellStyle(cell, column);
                }
            }
        }

        // Auto-sizing runs only after all rows are written, because it measures the cells that
        // exist.
        columns.stream().filter(column -> DescrType.Features.equals(column.getDescrType())).forEachOrdered(variantColumn -> {
            int colIndex = columnStartIndex + columns.indexOf(variantColumn);
            sheet.autoSizeColumn(colIndex);
        });
    }

    private void initArticleListSheet(int rowStartIndex, int colStartIndex) throws InconsistentStateException, URISyntaxException {
        // The sheet name is looked up through i18n, so it depends on the session's language.
        Sheet sheet = workbook.createSheet(helper.i18n.getText(ARTICLE_LIST_SHEET));

        //the first article is taken for creating columns
        columns.addAll(articleList.stream().findFirst().map(rowItem -> rowItem.getColumns()).orElse(Collections.emptyList()));
        columnBreaks.addAll(articleList.stream().findFirst().map(rowItem -> rowItem.getColumnBreaks()).orElse(Collections.emptyList()));
        this.headerRowIndex = rowStartIndex;
        this.columnStartIndex = colStartIndex;

        // first Row contains column breaks and second column headers (i. e. - texts in different languages)
        Row categories = sheet.createRow(headerRowIndex);
        Row header = sheet.createRow(headerRowIndex + 1);

        // The category cells are created here with the header style but left empty, so the break
        // loop below can fill them with getCell.
        for (int i = 0; i < columns.size(); i++) {
            CellValue<String> cellValue = columns.get(i);
            int colIndex = columnStartIndex + i;
            Cell category = categories.createCell(colIndex);
            Cell headerCell = header.createCell(colIndex);
            category.setCellStyle(styles.header);
            headerCell.setCellValue(cellValue.getValue());
            headerCell.setCellStyle(styles.header);
            // The column width comes from the definition's width.
            sheet.setColumnWidth(colIndex, cellValue.getWidth());
        }

        // Each break spans from its own column to the column before the next break, and the last
        // break runs to the final column. Example: with 10 columns, a start offset of 2 and breaks
        // before columns 0 and 4, the ranges become 2–5 and 6–11. Both are merged, since their
        // differences are 3 and 5.
        for (int i = 0; i < columnBreaks.size(); i++) {
            CellValue<String> columnBreak = columnBreaks.get(i);
            int breakBefore = columns.indexOf(columnBreak.getBreakBefore());
            int breakUntil = columns.size() - 1;

            int nextIndex = i + 1;
            if (nextIndex < columnBreaks.size()) {
                breakUntil = columns.indexOf(columnBreaks.get(nextIndex).getBreakBefore()) - 1;
            }
            breakBefore = breakBefore + columnStartIndex;
            breakUntil = breakUntil + columnStartIndex;

            Cell category = categories.getCell(breakBefore);
            category.setCellValue(columnBreak.getValue());

            int cellRangeSize = breakUntil - breakBefore;
            // Only spans whose end minus start is at least 2, that is three or more columns, get
            // merged; shorter spans keep the label in their first cell only.
            if (cellRangeSize >= 2) {
                CellRangeAddress cellRange = new CellRangeAddress(headerRowIndex, headerRowIndex, breakBefore, breakUntil);
                sheet.addMergedRegion(cellRange);
            }
        }

        fillWorksheet(sheet);
    }

    private void setCellStyle(Cell cell, CellValue cellValue) {
        // Picks a shared style from WorkbookStyles by value type. Text and accounting use unit
        // variants for the amount part, and accounting uses emphasized variants when flagged.
        // Percentage reuses the accounting styles, and unknown types get defaultCell.
        switch (cellValue.getType()) {
            case TEXT:
                if (cellValue.isPart(CellValue.AMOUNT_PART)) {
                    cell.setCellStyle(styles.unitText);
                } else {
                    cell.setCellStyle(styles.text);
                }
                break;
            case TEXT_NUM:
                cell.setCellStyle(styles.textNum);
                break;
            case DATE:
                cell.setCellStyle(styles.date);
                break;
            case NUMBER:
                cell.setCellStyle(styles.number);
                break;
            case ACCOUNTING:
                if (cellValue.isEmphasized() && cellValue.isPart(CellValue.AMOUNT_PART)) {
                    cell.setCellStyle(styles.emUnitAccounting);
                } else if (cellValue.isPart(CellValue.AMOUNT_PART)) {
                    cell.setCellStyle(styles.unitAccounting);
                } else if (cellValue.isEmphasized()) {
                    cell.setCellStyle(styles.emAccounting);
                } else {
                    cell.setCellStyle(styles.accounting);
                }
                break;
            case PERCENTAGE:
                if (cellValue.isEmphasized()) {
                    cell.setCellStyle(styles.emAccounting);
                } else {
                    cell.setCellStyle(styles.accounting);
                }
                break;
            default:
                cell.setCellStyle(styles.defaultCell);
                break;
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" set cell value of different types ">
    private void setCellValue(Cell cell, CellValue cellValue) {
        // A null value leaves the cell blank; fillCell still applies the style.
        if (cellValue.getValue() == null) {
            return;
        }
        switch (cellValue.getType()) {
            case TEXT:
            case TEXT_NUM:
                cell.setCellValue((String) cellValue.getValue());
                break;
            case DATE:
                cell.setCellValue((LocalDate) cellValue.getValue());
                break;
            case NUMBER:
                cell.setCellValue((Double) cellValue.getValue());
                break;
            case ACCOUNTING:
                cell.setCellValue((Double) cellValue.getValue());
                break;
            case PERCENTAGE:
                // A percentage value may come as text or as a Double, so it is written as a string
                // or a number accordingly.
                Object value = cellValue.getValue();
                if (value instanceof String stringValue) {
                    cell.setCellValue(stringValue);
                } else {
                    cell.setCellValue((Double) value);
                }
                break;
            case IMAGE:
                // The image is inserted by CellUtil. The callback marks the cell with an error
                // text and the errorCell style when that insertion fails.
                String imagePath = (String) cellValue.getValue();
                cellUtil.insertImageIntoCell(imagePath, cell, cellValue.getWidth(), (c) -> {
                    c.setCellValue(String.format("ERROR: Failed to add image (%s)", imagePath));
                    c.setCellStyle(styles.errorCell);
                });
                break;
            default:
                // Any other type is written as its toString text.
                cell.setCellValue(cellValue.getValue().toString());
                break;
        }
    }
    // </editor-fold>
    // </editor-fold>
}
