/*
 * Builds a worksheet that lists each line of the document's calculation, one row per line under a
 * header row, and gives it an A4 print area. All the work happens in the constructor, and create
 * builds an instance and discards it; when the helper has no calculation, no sheet is added. The
 * header loop and the row loop both walk SchemeColumn in declaration order, so each data cell sits
 * under its own header cell.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.pricing.IDocumentCalculation;
import egr.eai.ws.plugins.excel.model.CalculationSheet;
import egr.eai.ws.plugins.excel.model.SchemeColumn;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class CalculationSchemeSheet {
	
	public static final String CALC_SCHEME_SHEET = "CALCULATION_SCHEME";
	private static final List<SchemeColumn> HEADER_COLUMNS = Arrays.asList(SchemeColumn.values());
	
	private final WorkbookHelper helper;
	private final WorkbookStyles styles;
	private final Workbook workbook;
	/**
	 * Kept as a field because the forEach lambda cannot reassign a local variable; it only has
	 * meaning while fillCalculationScheme runs.
	 */
	private int rowIndex;
	
	public CalculationSchemeSheet(Workbook workbook, WorkbookHelper helper, WorkbookStyles styles) throws InconsistentStateException {
		this.helper = helper;
		this.styles = styles;
		this.workbook = workbook;
		
		initCalculationSchemeSheet();
	}
	
	public static void create(
		Workbook workbook,
		WorkbookHelper helper,
		WorkbookStyles styles
	) throws InconsistentStateException {
		new CalculationSchemeSheet(workbook, helper, styles);
	}
	
	private int fillCalculationScheme(CalculationSheet calcSheet, Sheet sheet) {
		// Row 0 holds the header, so data starts at row 1; the return value is one past the last
		// data row, e.g. three lines fill rows 1 to 3 and return 4.
		rowIndex = 1;
		
		calcSheet.forEach((ppLine, nextLine, line) -> {
			Row row = sheet.createRow(rowIndex);
		
			for (int i = 0; i < HEADER_COLUMNS.size(); i++) {
				SchemeColumn column = HEADER_COLUMNS.get(i);
				Cell cell = row.createCell(i);
				
				switch (column) {
					case LEVEL:
						cell.setCellStyle(styles.intNumber);
						cell.setCellValue(ppLine.getLevelNumber());
						break;
						
					case COUNTER:
						cell.setCellStyle(styles.intNumber);
						cell.setCellValue(ppLine.getCounter());
						break;
					
					case DESCRIPTION:
						cell.setCellStyle(styles.defaultCell);
						cell.setCellValue(ppLine.getDisplayName(helper.labelLanguage));
						break;
						
					case TYPE:
						cell.setCellStyle(styles.defaultCell);
						cell.setCellValue(ppLine.getLineType().name());
						break;
					
					// Any other SchemeColumn still gets a cell, left empty and unstyled.
					default:
						break;
				}
			}
			
			rowIndex++;
		});
		
		return rowIndex;
	}
	
	private void initCalculationSchemeSheet() throws InconsistentStateException {
		Optional<IDocumentCalculation> docCalcRef = helper.getCalculation();
		
		if (!docCalcRef.isPresent()) {
			return;
		}

		IDocumentCalculation calc				= docCalcRef.get();
		CalculationSheet calcSheet 				= new CalculationSheet(calc, helper);
		Sheet sheet 							= workbook.createSheet(helper.i18n.getText(CALC_SCHEME_SHEET));
		
		Row headerRow 	= sheet.createRow(0);
		int columnIndex = 0;
		
		for (int i = 0; i < HEADER_COLUMNS.size(); i++) {
			SchemeColumn column	= HEADER_COLUMNS.get(i);
			String columnName	= helper.i18n.getText(column.name());
			Cell cell 			= headerRow.createCell(columnIndex); columnIndex++;
			
			cell.setCellValue(columnName);
			cell.setCellStyle(styles.header);
			
			sheet.setColumnWidth(cell.getColumnIndex(), column.getWidth());
		}
		
		int nextRow = fillCalculationScheme(calcSheet, sheet);
		
		// nextRow - 1 is the last filled row, so with three lines the print area covers rows 0 to
		// 3 and columns 0 to the last header column.
		workbook.setPrintArea(workbook.getSheetIndex(sheet), 0, columnIndex - 1, 0, nextRow - 1);
		sheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
	}

}
