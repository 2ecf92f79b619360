package egr.eai.ws.plugins.csv;

import egr.eai.basket.InconsistentStateException;
import egr.eai.ws.plugins.commons.exceptions.ViewNotFoundException;
import egr.eai.ws.plugins.commons.exports.utils.PathManager;
import egr.eai.ws.plugins.excel.ArticleList;
import egr.eai.ws.plugins.excel.ArticleListSheet;
import egr.eai.ws.plugins.excel.CalculationSchemeSheet;
import egr.eai.ws.plugins.excel.CellUtil;
import egr.eai.ws.plugins.excel.HeaderCalculationSheet;
import egr.eai.ws.plugins.excel.HeaderDataSheet;
import egr.eai.ws.plugins.excel.WorkbookHelper;
import egr.eai.ws.plugins.excel.WorkbookStyles;
import egr.eai.ws.plugins.excel.http.SheetSettings;
import egr.eai.ws.plugins.excel.model.RowItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds csv exports from multiple excels sheets
 * <p>
 *
 */
public class CSVBuilder {

    /**
     * Each builder owns one fresh XSSFWorkbook; every sheet the init methods create is added to
     * it, so one builder serves one export only.
     */
    private final ArticleList articleList;
    private final CellUtil cellUtil;
    private final WorkbookHelper helper;
    private final WorkbookStyles styles;
    private final Workbook workbook;

    /**
     * The article list is built here, before any sheet, so a missing view fails with
     * ViewNotFoundException before files are written.
     */
    private CSVBuilder(WorkbookHelper helper) throws ViewNotFoundException, InconsistentStateException {
        this.helper = helper;
        articleList = new ArticleList(helper);
        workbook = new XSSFWorkbook(); //create excel workbook
        cellUtil = new CellUtil(workbook, helper, articleList);
        styles = new WorkbookStyles(workbook);
    }

    /**
     * Writes a single csv file for the given type.
     *
     * @param helper
     * @param exportType
     * @param filenamePrefix
     * @return the created csv file object
     * @throws IOException
     * @throws ViewNotFoundException
     * @throws InconsistentStateException
     * @throws URISyntaxException
     */
    public static File createSingleCSV(WorkbookHelper helper, CSVExportType exportType, String filenamePrefix) throws IOException, ViewNotFoundException, InconsistentStateException, URISyntaxException {
        Path exportDir = PathManager.createTemporaryDir(helper.lockedSession); //create temporary directory for the export content
        File exportDirFile = exportDir.toFile();
        if (!exportDirFile.isDirectory()) {
            exportDirFile.mkdirs();
        }
        // The article list is built even for non-article exports, because the statistics event
        // below needs the position count.
        final CSVBuilder csvBuilder = new CSVBuilder(helper);
        final File csvFile;
        // Closing the workbook closes the builder's own field, so the builder cannot be reused
        // afterwards.
        try (Workbook workbook = csvBuilder.initWorkbookByType(exportType)) {
            int startRow = 0;
            // Row 0 holds the column-break category row when the article list starts at row 0;
            // skipping it makes the column headers the first CSV line.
            if (CSVExportType.ARTICLE_LIST.equals(exportType)) {
                startRow = 1; //skip the first row of the article list
            }
            // The workbook holds exactly one sheet here, so index 0 is the requested one.
            csvFile = csvBuilder.sheetToCSV(workbook.getSheetAt(0), exportDir, startRow, filenamePrefix);
        }
        // Posted only after the file is fully written; an exception above skips the event.
        helper.postStatisticsEvent(helper, true, false, csvBuilder.getPositionCount());
        return csvFile;
    }

    /**
     * Writes the article list, header calculation, header data sheet and
     * calculations scheme into csv files and adds them to the given zip file
     *
     * @param csvExport
     * @param helper
     * @throws IOException
     * @throws ViewNotFoundException
     * @throws InconsistentStateException
     * @throws URISyntaxException
     */
    public static void createCSV(File csvExport, WorkbookHelper helper) throws IOException, ViewNotFoundException, InconsistentStateException, URISyntaxException {
        Path exportDir = PathManager.createTemporaryDir(helper.lockedSession); //create temporary directory for the export content
        File exportDirFile = exportDir.toFile();
        if (!exportDirFile.isDirectory()) {
            exportDirFile.mkdirs();
        }
        final CSVBuilder csvBuilder = new CSVBuilder(helper);
        List<File> csvFiles = new ArrayList<>();
        try (Workbook workbook = csvBuilder.initWorkbook()) {
            // Sheets keep their creation order from initWorkbook, so index 0 is always the article
            // list.
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                int startRow = 0;
                if (i == 0) {
                    startRow = 1; //skip the first row of the article list
                }
                // A null prefix names each file after its sheet only.
                csvFiles.add(csvBuilder.sheetToCSV(workbook.getSheetAt(i), exportDir, startRow, null));
            }
        }
        // add all csv to zip
        try (ZipFile archive = new ZipFile(csvExport)) {
            archive.addFiles(csvFiles);
        }
        helper.postStatisticsEvent(helper, true, false, csvBuilder.getPositionCount());
    }

    /**
     * Counts articles only, excluding sub-total rows; e.g. 5 articles and 2 sub-totals give 5.
     */
    private int getPositionCount() {
        return (int) articleList.stream()
                .filter(rowItem -> !rowItem.isSubTotal())
                .count();
    }

    /**
     * Creates the article list, header calculation, header data sheet and
     * calculations scheme into the excel workbook.
     *
     * @return
     * @throws InconsistentStateException
     * @throws URISyntaxException
     * @throws ViewNotFoundException
     */
    private Workbook initWorkbook() throws InconsistentStateException, URISyntaxException, ViewNotFoundException {
        SheetSettings settings = helper.sheetSettings;
        // The article list is created first; createCSV relies on it being sheet 0.
        ArticleListSheet.create(workbook, articleList, helper, styles, cellUtil, settings.articleStartRow, settings.articleStartColumn); //creates the article list and write into the workbook
        HeaderCalculationSheet.create(workbook, helper, styles, settings.calcStartRow, settings.calcStartColumn);  //creates the header calculation and write into the workbook
        HeaderDataSheet.create(workbook, helper, styles);  //creates the header data sheet and write into the workbook
        CalculationSchemeSheet.create(workbook, helper, styles);  //creates the Calculation Scheme Sheet and write into the workbook

        //all insert image task must be completed before writing the excel
        cellUtil.awaitImageTasks();

        return workbook;
    }

    /**
     * Initializes only a single sheet of the given type
     *
     * @param exportType
     * @return
     * @throws InconsistentStateException
     * @throws URISyntaxException
     */
    private Workbook initWorkbookByType(CSVExportType exportType) throws InconsistentStateException, URISyntaxException {
        SheetSettings settings = helper.sheetSettings;
        // Only one sheet is created, so the result always has a single sheet at index 0.
        switch (exportType) {
            case HEADER_CALCULATION:
                HeaderCalculationSheet.create(workbook, helper, styles, settings.calcStartRow, settings.calcStartColumn);  //creates the header calculation and write into the workbook
                break;
            case HEADER_DATA_SHEET:
                HeaderDataSheet.create(workbook, helper, styles);  //creates the header data sheet and write into the workbook
                break;
            case CALCULATION_SCHEME:
                CalculationSchemeSheet.create(workbook, helper, styles);  //creates the Calculation Scheme Sheet and write into the workbook
                break;
            // Handles ARTICLE_LIST and any other value.
            default:
                ArticleListSheet.create(workbook, articleList, helper, styles, cellUtil, settings.articleStartRow, settings.articleStartColumn);
                break;
        }

        //all insert image task must be completed before writing the excel
        cellUtil.awaitImageTasks();

        return workbook;
    }

    /**
     * Creates a csv file for the given sheet at the csv directory. The file is
     * named with the sheet name.
     *
     * @param sheet the sheet to write
     * @param exportDir the csv directory
     * @param startRow the start row to start write content at
     * @param filenamePrefix an optional prefix of the file name
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    private File sheetToCSV(Sheet sheet, Path exportDir, int startRow, String filenamePrefix) throws FileNotFoundException, IOException {
        // Spaces become underscores; e.g. prefix "abc" and sheet "Header Data" give
        // "abc_Header_Data.csv".
        String filename = sheet.getSheetName().replaceAll(" ", "_");
        if (StringUtils.isNotBlank(filenamePrefix)) {
            filename = String.join("_", filenamePrefix, filename);
        }
        filename = String.format("%s.csv", filename);
        File csvFile = exportDir.resolve(filename).toFile();
        // Excel dialect with ";" as delimiter; null values print as empty fields and all values
        // are trimmed.
        final CSVFormat format = CSVFormat.Builder.create(CSVFormat.EXCEL)
                .setDelimiter(";")
                .setNullString("")
                .setTrim(true).get();
        // Written as UTF-8 without a byte order mark.
        try (final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvFile), StandardCharsets.UTF_8));
                final CSVPrinter csvPrinter = new CSVPrinter(writer, format);) {
            DataFormatter formatter = new DataFormatter(helper.sessionLocale);
            // getLastRowNum is the last index itself, hence "<=".
            for (int r = startRow; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                // getLastCellNum is one past the last cell index, hence "<".
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    // Gaps become blank cells so every following value keeps its column position.
                    Cell cell = row.getCell(c, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                    final Object cellValue;
                    // Dates are detected by the date style's format index, not by cell type. This
                    // check must come before NUMERIC, because date cells store numeric values.
                    if (cell.getCellStyle().getDataFormat() == styles.date.getDataFormat()) {
                        // write date value as iso date to the csv
                        cellValue = getIsoDate(cell);
                    } else if (CellType.NUMERIC.equals(cell.getCellType())) {
                        // output the raw numeric value instead of the formatted value
                        cellValue = cell.getNumericCellValue();
                    } else {
                        // format the value according to the formatter
                        String formattedValue = formatter.formatCellValue(cell);
                        if (formattedValue != null && "-\u221e".equals(formattedValue)) // replace -∞ with -inf
                        {
                            formattedValue = "-inf";
                        } else if (formattedValue != null && "+\u221e".equals(formattedValue)) {
                            formattedValue = "inf";
                        }
                        cellValue = formattedValue;
                    }
                    csvPrinter.print(cellValue);
                }
                csvPrinter.println();
            }

            csvPrinter.flush();
        }
        return csvFile;
    }

    /**
     * Returns the LocalDateTime ISO form (date, "T", time, with seconds omitted when zero).
     * Returns null for blank or non-date cells, so those are written as empty fields.
     */
    private String getIsoDate(Cell cell) {
        try {
            // write date value as iso date to the csv
            LocalDateTime dateTime = cell.getLocalDateTimeCellValue();
            return dateTime.toString();
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
