/*
 * Builds a worksheet of the document's calculation lines, as a table placed at a given start row
 * and column, then sets an A4 print area. The constructor does all the work, and create discards
 * the instance; without a calculation no sheet is added. The header writes each CalculationColumn
 * and adds a currency column after every column but the first. fillHeaderCalculation then writes
 * one row per line below the header, and fillCalculationCell returns the next free column so that
 * the cells of a row follow one another.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.pricing.IDocumentCalculation;
import egr.eai.basket.pricing.LineType;
import egr.eai.ws.plugins.commons.exports.calc.CalculationLine;
import egr.eai.ws.plugins.excel.model.CalculationColumn;
import egr.eai.ws.plugins.excel.model.CalculationSheet;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class HeaderCalculationSheet {
	
	public static final String HEADER_CALC_SHEET = "CALCULATION";
	private static final List<CalculationColumn> HEADER_COLUMNS = Arrays.asList(CalculationColumn.values());
	
	private final int colStartIndex;
	private final WorkbookHelper helper;
	private final int rowStartIndex;
	private final WorkbookStyles styles;
	private final Workbook workbook;
	
	private HeaderCalculationSheet(
		Workbook workbook,
		WorkbookHelper helper,
		WorkbookStyles styles,
		int rowStartIndex,
		int colStartIndex
	) throws InconsistentStateException {
		this.helper 			= helper;
		this.styles				= styles;
		this.workbook 			= workbook;
		this.rowStartIndex		= rowStartIndex;
		this.colStartIndex		= colStartIndex;
		
		initHeaderCalculationSheet();
	}
	
	public static void create(
		Workbook workbook,
		WorkbookHelper helper,
		WorkbookStyles styles,
		int rowStartIndex,
		int colStartIndex
	) throws InconsistentStateException {
		new HeaderCalculationSheet(workbook, helper, styles, rowStartIndex, colStartIndex);
	}
	
	private int fillCalculationCell(
		Row row,
		int index,
		CalculationColumn column,
		CalculationLine line
	) {
		// The returned index advances by one for the cell created here and by one more for each
		// extra currency cell, e.g. a DESCRIPTION cell at 2 returns 3 and an Amount cell at 3
		// returns 5.
		Cell cell = row.createCell(index); index++;
		boolean isSubTotal = line.getLineType() == LineType.Subtotal;

		switch (column) {
			case DESCRIPTION:
				String description = line.getDescription();
				
				cell.setCellValue(description);
				// Subtotal lines use the emphasised styles in every column.
				cell.setCellStyle(isSubTotal ? styles.emDefaultCell : styles.defaultCell);
				
				break;

			case Amount:
				Cell currencyCell = row.createCell(index); index++;

				cell.setCellStyle(isSubTotal ? styles.emAccounting : styles.accounting);
				currencyCell.setCellStyle(isSubTotal ? styles.emDefaultCell : styles.defaultCell);
				
				// Both cells are styled before this check, so an invalid amount still leaves a
				// formatted pair of empty cells.
				if (!line.isValidAmount()) {
					break;
				}

				cell.setCellValue(line.getAmount().doubleValue());
				
				if (line.isAmountPercentage()) {
					currencyCell.setCellValue("%");
					break;
				}

				String currencyCode = line.getAmountCurrencyCode();

				// The code XXX is written as an empty currency cell.
				if ("XXX".equals(currencyCode)) {
					currencyCode = "";
				}

				currencyCell.setCellValue(currencyCode);
				break;
				
			case Value:
				currencyCell = row.createCell(index); index++;
				
				cell.setCellStyle(isSubTotal ? styles.emAccounting : styles.accounting);
				currencyCell.setCellStyle(isSubTotal ? styles.emDefaultCell : styles.defaultCell);

				if (!line.isValidValue()) {
					break;
				}

				cell.setCellValue(line.getValue().doubleValue());

				currencyCode = line.getValueCurrencyCode();

				if ("XXX".equals(currencyCode)) {
					currencyCode = "";
				}

				currencyCell.setCellValue(currencyCode);
				break;
				
			default:
				break;
		}

		return index;
	}
	
	private int fillHeaderCalculation(CalculationSheet calcSheet, Sheet sheet) { 
		int rowIndex 			= rowStartIndex + 1;
		// The first column takes one cell and every other column takes two; e.g. three columns
		// give 5 cells, and with colStartIndex 1 the last index is 5.
		int numberOfColumns 	= (2 * HEADER_COLUMNS.size()) - 1;
		int lastColumnIndex 	= colStartIndex + numberOfColumns - 1;
		
		for (CalculationLine line : calcSheet.getLines()) {
			Row row = sheet.createRow(rowIndex);
			
			switch (line.getLineType()) {
				case Text:
				case CalculationBreak:
					String text = line.getDescription();
					
					// Text and break lines span the whole table: every cell is created, the text
					// goes into the first one, and the row is merged after the loop; cells get the
					// header style when the text is not blank.
					for (int i = 0; i < numberOfColumns; i++) {
						Cell cell = row.createCell(colStartIndex + i);
						
						if (i == 0) {
							cell.setCellValue(text);
						}
						
						if (rowIndex != (rowStartIndex + 1) && line.getLineType() != LineType.CalculationBreak && line.getLineType() != LineType.Text) {
							cell.setCellStyle(styles.defaultCell);
							
						} else if(StringUtils.isNotBlank(text)) {
							cell.setCellStyle(styles.header);
						}
					}
		
					sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, colStartIndex, lastColumnIndex));
					break;
					
				case Condition:
				case Subtotal:
					int cellIndex = colStartIndex;
					
					for (int i = 0; i < HEADER_COLUMNS.size(); i++) {
						CalculationColumn column	= HEADER_COLUMNS.get(i);

						cellIndex = fillCalculationCell(row, cellIndex, column, line);
					}
					
					break;
					
				// Other line types leave an empty row, but the row index still advances.
				default:
					break;
			}
			
			rowIndex++;
		}
		
		return rowIndex;
	}
	
	private void initHeaderCalculationSheet() throws InconsistentStateException {
		Optional<IDocumentCalculation> docCalcRef = helper.getCalculation();
		
		if (!docCalcRef.isPresent()) {
			return;
		}

		IDocumentCalculation calc				= docCalcRef.get();
		CalculationSheet calcSheet 				= new CalculationSheet(calc, helper);
		Sheet sheet										= workbook.createSheet(helper.i18n.getText(HEADER_CALC_SHEET));
		
		// The header sits at rowStartIndex, and the data fills the rows after it.
		Row headerRow 									= sheet.createRow(rowStartIndex);
		String currencyHeader							= helper.i18n.getText("Currency");
		int columnIndex									= 0;
		
		for (int i = 0; i < HEADER_COLUMNS.size(); i++) {
			CalculationColumn column	= HEADER_COLUMNS.get(i);
			String columnName			= helper.i18n.getText(column.name());
			Cell cell 					= headerRow.createCell(colStartIndex + columnIndex); columnIndex++;
			
			cell.setCellValue(columnName);
			cell.setCellStyle(styles.header);
			
			sheet.setColumnWidth(cell.getColumnIndex(), column.getWidth());
			
			// Every column after the first one is followed by a currency column
			if (i > 0) {
				cell	= headerRow.createCell(colStartIndex + columnIndex); columnIndex++;
				
				cell.setCellValue(currencyHeader);
				cell.setCellStyle(styles.header);
				
				// Currency columns are about 10 characters wide.
				sheet.setColumnWidth(cell.getColumnIndex(), WorkbookStyles.WIDTH_S);
			}
		}
		
		int nextRow = fillHeaderCalculation(calcSheet, sheet);
		
		// The print area starts at column 0 and row 0, so any rows and columns before the start
		// indexes are included; columnIndex counts header cells, e.g. 5 cells from column 1 end at
		// column 5.
		workbook.setPrintArea(workbook.getSheetIndex(sheet), 0, colStartIndex + columnIndex - 1, 0, nextRow - 1);
		sheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
	}

}
