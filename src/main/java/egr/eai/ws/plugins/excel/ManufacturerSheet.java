/*
 * Builds a localized Excel sheet that lists each export article with its manufacturer, series and
 * position data and the pricing and discount columns from its price info, followed by a total row
 * taken from a root calculation. The static create call runs the whole job in the constructor: it
 * obtains the root calculation, creates the sheet, writes two header rows, one row per article and
 * the summary row, then sizes the leading columns. rowIndex is the shared row cursor that every
 * writing step advances. The root calculation is released in a finally block, so each step that
 * reads it has to run inside the constructor's try.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.basket.BItemId;
import egr.eai.basket.IBasketItem;
import egr.eai.basket.IBasketView;
import egr.eai.basket.IBasketViewItem;
import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.UnknownItemIdException;
import egr.eai.basket.pricing.ICalculation;
import egr.eai.basket.pricing.IDocumentCalculation;
import egr.eai.exceptions.NameNotFoundException;
import egr.eai.project.IProjectSettings;
import egr.eai.util.xml.AppDataAccess;
import egr.eai.ws.plugins.commons.exports.calc.CalculationLine;
import egr.eai.ws.plugins.commons.exports.calc.CalculationUtil;
import egr.eai.ws.plugins.commons.exports.model.BaseExportArticle;
import egr.eai.ws.plugins.commons.exports.model.PriceInfo;
import egr.eai.ws.plugins.commons.exports.model.Prices;
import egr.generic.DispRef;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.w3c.dom.Element;

/**
 * Fügt das Blatt mit den Hersteller der Projektpositionen und den dazugehörigen Kalkulationdaten hinzu.
 */
public class ManufacturerSheet {
    /**
     * Used as an i18n key; the sheet's visible name is the text looked up for it, not this string.
     */
    public static final String MANUFACTURER_SHEET = "MANAGEMENT_OVERVIEW";

    /**
     * There are 17 header keys for 21 sheet columns (0 to 20), because four headers span two
     * columns: gross purchase price (8-9), purchase discount (10-11), sales discount (14-15) and
     * margin (19-20).
     */
    private static final String[] HEADERS = {
            "MGO_MANUFACTURER_ID",
            "MGO_MANUFACTURER",
            "MGO_SERIES_ID",
            "MGO_SERIES",
            "MGO_POSITION",
            "MGO_ARTICLE_NO",
            "MGO_LABEL",
            "MGO_AMOUNT",
            "MGO_GROSS_PURCHASE_PRICE",
            "MGO_PURCHASE_DISCOUNT",
            "MGO_PURCHASE_PRICE",
            "MGO_GROSS_SALES_PRICE",
            "MGO_SALES_DISCOUNT",
            "MGO_POSITION_NET",
            "MGO_HEADER_DISCOUNTS",
            "MGO_NET_VALUE",
            "MGO_MARGIN"
    };

    private final WorkbookHelper helper;
    private final Sheet sheet;
    private final WorkbookStyles styles;
    private final List<BaseExportArticle> articleList;
    /**
     * Null when the helper offers no calculation; once the constructor returns it has been
     * disposed.
     */
    private final DispRef<? extends ICalculation> rootCalculation;
    private final CalculationUtil calculationUtil;

    /**
     * Next free row: headers use rows 0 and 1, article rows start at 2, and the summary row
     * follows the last article.
     */
    private int rowIndex;

    private ManufacturerSheet(Workbook workbook, List<BaseExportArticle> articleList, WorkbookHelper helper, WorkbookStyles styles) {
        this.helper = helper;
        this.styles = styles;
        this.articleList = articleList;
        // This must be assigned before getRootCalculation runs, because that method uses
        // calculationUtil to initialise the calculation.
        this.calculationUtil = new CalculationUtil(helper);
        // The root calculation is acquired here and disposed once the sheet is written or failed.
        this.rootCalculation = getRootCalculation();
        try {
            sheet = workbook.createSheet(helper.i18n.getText(MANUFACTURER_SHEET));
            initManufacturerSheet();
        } finally {
            disposeCalculation();
        }
    }

    /**
     * The instance is not kept: the constructor writes everything into the given workbook.
     */
    public static void create(Workbook workbook, List<BaseExportArticle> articleList, WorkbookHelper helper, WorkbookStyles styles) {
        new ManufacturerSheet(workbook, articleList, helper, styles);
    }

    /**
     * Erzeugt die Header (1. Ebene) und die Spalten in der Excel-Tabelle.
     */
    private void createHeaders() {
        Row topRow = sheet.createRow(rowIndex);
        Row bottomRow = sheet.createRow(rowIndex + 1);
        // The header takes two rows: top labels and, for paired columns, sub-labels underneath.
        rowIndex += 2;
        int i = 0;
        for (String header : HEADERS) {
            // Each call returns the next free column, one or two ahead, so the column positions
            // come from this loop rather than from the array index.
            i = createHeaderCell(topRow, bottomRow, i, header);
        }
    }

    /**
     * Erzeugt die Spaltenüberschrift in der Excel-Tabelle
     *
     * @param topRow Erste Zeile der Tabelle
     * @param bottomRow Zweite Zeile der Tabelle
     * @param cellIndex Aktuelle Spalte der Tabelle
     * @param header Überschrift
     * @return Nächste Spalte in der Tabelle
     */
    private int createHeaderCell(Row topRow, Row bottomRow, int cellIndex, String header) {
        CellRangeAddress cellRange;
        Cell topCell;
        boolean adjustValueCell = false;
        // The single columns are 0-7, 12, 13 and 16-18. Every other index reached here (8, 10, 14,
        // 19) starts a two-column pair.
        if ((cellIndex < 8) || (cellIndex == 12) || (cellIndex == 13) || (cellIndex > 15 && cellIndex < 19)) {
            CellStyle style = styles.mgoHeaderBottom;
            if (cellIndex < 7) {
                style = styles.mgoHeaderLeft;
            }
            if (cellIndex == 7) {
                style = styles.mgoHeaderRight;
            }
            topCell = cellWithStyle(topRow, cellIndex, style);
            cellWithStyle(bottomRow, cellIndex, style);
            // A single column merges its two header rows vertically, and only the top cell gets
            // the label.
            cellRange = new CellRangeAddress(topRow.getRowNum(), bottomRow.getRowNum(), cellIndex, cellIndex);
        } else {
            topCell = cellWithStyle(topRow, cellIndex, styles.mgoHeader);
            cellWithStyle(topRow, cellIndex + 1, styles.mgoHeader);
            Cell bottomCell = cellWithStyle(bottomRow, cellIndex, styles.mgoHeaderBottom);
            Cell bottomCell2 = cellWithStyle(bottomRow, cellIndex + 1, styles.mgoHeaderBottom);
            // A pair merges the top row across both columns, and the bottom row carries two
            // sub-labels. Column 8 gets single/total, column 19 gets currency then percentage, and
            // the discount pairs at 10 and 14 get percentage then currency.
            cellRange = new CellRangeAddress(topRow.getRowNum(), topRow.getRowNum(), cellIndex, cellIndex + 1);
            if (cellIndex == 8) {
                bottomCell.setCellValue(helper.i18n.getText("MGO_SINGLE"));
                bottomCell2.setCellValue(helper.i18n.getText("MGO_TOTAL"));
            } else if (cellIndex == 19) {
                bottomCell.setCellValue(helper.i18n.getText("MGO_CURRENCY", helper.getCurrency()));
                bottomCell2.setCellValue(helper.i18n.getText("MGO_PERCENTAGE"));
            } else {
                bottomCell.setCellValue(helper.i18n.getText("MGO_PERCENTAGE"));
                bottomCell2.setCellValue(helper.i18n.getText("MGO_CURRENCY", helper.getCurrency()));
            }
            adjustValueCell = true;
            // Together with the increment below, a pair returns cellIndex + 2; for example, 8
            // returns 10.
            cellIndex++;
        }
        sheet.addMergedRegion(cellRange);
        topCell.setCellValue(helper.i18n.getText(header));
        // Columns from 8 on are sized from the header alone, since no data row exists yet, and get
        // about ten characters more.
        if (topCell.getColumnIndex() > 7) {
            sheet.autoSizeColumn(topCell.getColumnIndex(), true);
            int width = sheet.getColumnWidth(topCell.getColumnIndex());
            sheet.setColumnWidth(topCell.getColumnIndex(), width + WorkbookStyles.WIDTH_S);
        }
        // The second column of a pair is not auto-sized; it only gets the same extra width added
        // to its current width.
        if (adjustValueCell) {
            int width = sheet.getColumnWidth(topCell.getColumnIndex() + 1);
            sheet.setColumnWidth(topCell.getColumnIndex() + 1, width + WorkbookStyles.WIDTH_S);
        }
        cellIndex++;
        return cellIndex;
    }

    /**
     * Erzeugt die Artikelzeilen in der Excel-Tabelle.
     */
    private void fillSheetData() {
        for (BaseExportArticle article : articleList) {
            createArticleRow(article);
        }
    }

    /**
     * Erzeugt die Zeile eines Artikels.
     *
     * @param article Artikel-Objekt
     */
    private void createArticleRow(BaseExportArticle article) {
        // Folder rows get styled cells 0-8, part rows only 0-6, with 7 and 8 added below. Columns
        // 9-20 exist only if fillCalculationData creates them.
        Row row = sheet.createRow(rowIndex);

        // Die Hersteller und Serie Zeilen muessen (bis auf die Spaltenueberschriften) leer bleiben
        if (article.getIsManufacturerFolder()) {
            for (int i = 0; i < 9; i++) {
                cellWithStyle(row, i, styles.mgoMan);
            }
        } else if (article.getIsSeriesFolder()) {
            for (int i = 0; i < 9; i++) {
                cellWithStyle(row, i, styles.mgoSeries);
            }
        } else {
            for (int i = 0; i < 7; i++) {
                cellWithStyle(row, i, styles.mgoDefault);
            }
        }
        // Fuer alle gleich
        row.getCell(0).setCellValue(article.getManufacturer());
        row.getCell(1).setCellValue(article.getManufacturerName());
        row.getCell(2).setCellValue(article.getSeries());
        row.getCell(3).setCellValue(article.getSeriesName());

        // Nur fuer Teile, nicht fuer Hersteller und Serien
        if (!article.getIsManufacturerFolder() && !article.getIsSeriesFolder()) {
            row.getCell(4).setCellValue(article.getOriginalProjectPosition());
            row.getCell(5).setCellValue(article.getArticleNo());
            row.getCell(6).setCellValue(article.getLabel());
            Cell qtyCell = cellWithStyle(row, 7, styles.mgoNumber);
            // The quantity is written as a number with the number style, not as text.
            qtyCell.setCellValue(article.getQuantityValue().doubleValue());
            Cell singlePriceCell = cellWithStyle(row, 8, styles.mgoAccounting);
            // Column 8 holds the unit gross purchase price and is filled only for parts. Column 9
            // gets the item total from fillCalculationData.
            if (article.getPriceInfo().isPresent()) {
                BigDecimal grossSinglePrice = article.getPriceInfo().get().unit.grossPurchasePrice;
                if (grossSinglePrice != null) {
                    singlePriceCell.setCellValue(grossSinglePrice.doubleValue());
                }
            }
        }

        fillCalculationData(row, article);
        rowIndex++;
    }

    /**
     * Fuellt die Kalkulationsspalten der Tabelle.
     *
     * @param row Artikel-Zeile (Excel Row)
     * @param article Artikel-Objekt
     */
    private void fillCalculationData(Row row, BaseExportArticle article) {
        // Without price info, no cells from 9 on are created. The setters below write into
        // existing cells via getCell, so they must not run in that case.
        if (!article.getPriceInfo().isPresent()) {
            return;
        }
        CellStyle style;
        if (article.getIsManufacturerFolder()) {
            style = styles.mgoManAccounting;
        } else if (article.getIsSeriesFolder()) {
            style = styles.mgoSeriesAccounting;
        } else {
            style = styles.mgoAccounting;
        }
        // These cells must exist before the set methods run, since setCalculationValue and the
        // infinity branches write through row.getCell.
        for (int i = 9; i < 21; i++) {
            cellWithStyle(row, i, style);
        }
        Prices itemPrices = article.getPriceInfo().get().item;
        setCalculationValues(row, itemPrices);
        // The margin line is looked up on the article by tag; if it is absent, setMarginValue
        // writes zero in both margin columns.
        setMarginValue(row, 19, article.getLineByTag("MARGIN_REL").orElse(null));
    }

    /**
     * Erzeugt die Kalkullationswerte in der Tabelle
     *
     * @param row Artikel-Zeile
     * @param prices Preis-Objekt
     */
    private void setCalculationValues(Row row, Prices prices) {
        setCalculationValue(row, 9, prices.grossPurchasePrice);
        // Each discount is the difference between consecutive price stages: gross purchase to
        // purchase value, gross sales to item net value, and item net value to net value. Only the
        // header discount in column 17 has no percentage.
        setDiscountCellValues(row, 10, prices.grossPurchasePrice, prices.purchaseValue, true);
        setCalculationValue(row, 12, prices.purchaseValue);
        setCalculationValue(row, 13, prices.grossSalesPrice);
        setDiscountCellValues(row, 14, prices.grossSalesPrice, prices.itemNetValue, true);
        setCalculationValue(row, 16, prices.itemNetValue);
        setDiscountCellValues(row, 17, prices.itemNetValue, prices.netValue, false);
        setCalculationValue(row, 18, prices.netValue);
    }

    /**
     * Setzt den Rabatt als Betrag und optional zusätzlich in Prozent.
     *
     * @param row Artikel-Zeile
     * @param cellIndex Erste Zelle des Rabatts in der Tabelle
     * @param beforeDiscount Wert vor dem Rabatt
     * @param afterDiscount Wert nach dem Rabatt
     * @param withPercentage ob der Rabatt zusätzlich in Prozent gesetzt wird
     */
    private void setDiscountCellValues(Row row, int cellIndex, BigDecimal beforeDiscount, BigDecimal afterDiscount, boolean withPercentage) {
        // If either value is missing, both discount cells stay empty.
        if (beforeDiscount == null || afterDiscount == null) {
            return;
        }
        // The discount is after minus before, so a reduction is negative.
        BigDecimal discount = afterDiscount.subtract(beforeDiscount);
        if (!withPercentage) {
            setCalculationValue(row, cellIndex, discount);
            return;
        }
        setCalculationValue(row, cellIndex + 1, discount);
        // A zero difference writes 0 % even when the base is zero, which avoids the infinity case
        // below.
        if (BigDecimal.ZERO.compareTo(discount) == 0) {
            setCalculationValue(row, cellIndex, BigDecimal.ZERO);
            return;
        }
        if (BigDecimal.ZERO.compareTo(beforeDiscount) != 0) {
            // Example: before 200, after 150 gives discount -50. Then -50 / 200 = -0.2500 (scale
            // 4, half-even), times 100 gives -25 in the percentage cell and -50 in the amount
            // cell.
            BigDecimal percentage = discount.divide(beforeDiscount, 4, RoundingMode.HALF_EVEN).multiply(BigDecimal.valueOf(100));
            setCalculationValue(row, cellIndex, percentage);
        } else {
            // A zero base with a non-zero discount cannot be divided, so the percentage cell gets
            // a signed infinity symbol as text instead of a number.
            String percentage = null;
            if (BigDecimal.ZERO.compareTo(discount) > 0) {
                percentage = "-\u221E";
            } else if (BigDecimal.ZERO.compareTo(discount) < 0) {
                percentage = "\u221E";
            }
            if (percentage != null)
                row.getCell(cellIndex).setCellValue(percentage);
        }
    }

    /**
     * Setzt die Marge als Betrag und in Prozent.
     *
     * @param row Artikel-Zeile
     * @param cellIndex Erste Zelle der Marge in der Tabelle
     * @param margin Kalkulationszeile der Marge
     */
    private void setMarginValue(Row row, int cellIndex, CalculationLine margin) {
        if (margin == null) {
            setCalculationValue(row, cellIndex, BigDecimal.ZERO);
            setCalculationValue(row, cellIndex + 1, BigDecimal.ZERO);
            return;
        }
        // Missing amount or value count as zero. The value goes to the first margin column
        // (currency label) and the amount to the second (percentage label).
        BigDecimal amount = margin.getAmount();
        BigDecimal value = margin.getValue();
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        setCalculationValue(row, cellIndex, value);
        if (!margin.isAmountInfinite()) {
            setCalculationValue(row, cellIndex + 1, amount);
        } else {
            // For an infinite amount, the sign of the amount chooses the text. If the amount is
            // zero, nothing is written and the styled cell stays empty.
            String percentage = null;
            if (margin.isAmountInfinite() && BigDecimal.ZERO.compareTo(amount) > 0) {
                percentage = "-\u221E";
            } else if (margin.isAmountInfinite() && BigDecimal.ZERO.compareTo(amount) < 0) {
                percentage = "\u221E";
            }
            if (percentage != null)
                row.getCell(cellIndex + 1).setCellValue(percentage);
        }
    }

    /**
     * Setzt einen Zahlenwert in eine Kalkulationszelle.
     *
     * @param row  Artikel-Zeile.
     * @param cellIndex Wert der aktuelle Zelle in der Tabelle
     * @param value  zu setzender Wert
     */
    private void setCalculationValue(Row row, int cellIndex, BigDecimal value) {
        // A null value leaves the cell empty. The cell must already have been created, since
        // getCell returns no new cell.
        if (value == null) {
            return;
        }
        row.getCell(cellIndex).setCellValue(value.doubleValue());
    }

    /**
     * Fügt eine Zelle mit einem benutzerdefinierten Stil hinzu.
     *
     * @param row Zeile in der Tabelle
     * @param index Wert der aktuellen Zelle
     * @param style benutzerdefinierter Stil für die Zellen 
     * @return das hinzugefügte Cell-Objekt
     */
    private Cell cellWithStyle(Row row, int index, CellStyle style) {
        // The cell is created on every call, so each index is meant to be styled once per row,
        // before any value is set.
        Cell cell = row.createCell(index);
        cell.setCellStyle(style);
        return cell;
    }

    /**
     * Erzeugt die Summenzeile der Tabelle.
     */
    private void addSummaryCalculation() {
        Prices rootPrices = getRootPrices();
        List<CalculationLine> rootLines = getRootCalculationLines();
        // The total row is written only when a root calculation exists and yields at least one
        // line.
        if (rootPrices == null || rootLines.isEmpty()) {
            return;
        }
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < 9; i++) {
            cellWithStyle(row, i, styles.mgoSummary);
        }
        for (int i = 9; i < 21; i++) {
            cellWithStyle(row, i, styles.mgoSummaryAccounting);
        }
        // Columns 0-8 are merged into one label cell, and the totals fill 9-20 in the same layout
        // as an article row.
        sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 8));
        row.getCell(0).setCellValue(helper.i18n.getText("MGO_SUMMARY_TOTAL"));
        setCalculationValues(row, rootPrices);
        // The summary margin comes from the root calculation's lines, not from an article.
        setMarginValue(row, 19, calculationUtil.findLineByTag(rootLines, "MARGIN_REL").orElse(null));
    }
    
    /**
     * Fülle die Tabelle mit Daten.
     */
    private void initManufacturerSheet() {
        // The order matters: headers must come first because they set rowIndex to the first data
        // row, and the summary row uses whatever row the articles leave free.
        rowIndex = 0;
        createHeaders();
        fillSheetData();
        addSummaryCalculation();
        // Columns 0-7 are auto-sized only now, after all rows exist, so they fit the data. 768
        // adds three characters, since POI widths count 1/256 of a character.
        for (int i = 0; i < 8; i++) {
            sheet.autoSizeColumn(i, true);
            sheet.setColumnWidth(i, sheet.getColumnWidth(i) + 768);
        }
    }

    /**
     * Erzeugt Objekt für die Preiskalkulation des übergeordneten
     * Artikels.
     */
    private Prices getRootPrices() {
        if (rootCalculation == null) {
            return null;
        }
        // rootCalculation is non-null only if helper.getCalculation() was present when it was
        // created, so get() has a value here.
        return new Prices(helper.getCalculation().get(), rootCalculation.get(), helper.sessionLocale, false);
    }

    private List<CalculationLine> getRootCalculationLines() {
        if (rootCalculation == null) {
            return Collections.emptyList();
        }
        return calculationUtil.getAllLines(rootCalculation.get());
    }
    
    private void disposeCalculation() {
        if (rootCalculation != null) {
            rootCalculation.dispose();
        }
    }

    /**
     * Initiiert Kalkulation des übergeordneten Artikels.
     */
    private DispRef<? extends ICalculation> getRootCalculation() {
        // Without a calculation in the helper there is no root calculation, and both the prices
        // and the summary row are skipped.
        if (!helper.getCalculation().isPresent()) {
            return null;
        }
        try {
            // A root id stored in the project settings takes precedence. If there is none or it
            // cannot be read, the basket's top folder is used.
            BItemId rootItemId = getRootProxyId(helper.projectData);
            if (rootItemId == null) {
                rootItemId = helper.basket.getTopFolderId();
            }
            // When the helper has a view, the calculation is initialised from the view item;
            // otherwise it comes from the basket item.
            IBasketView view = helper.getView().orElse(null);
            if (view != null) {
                IBasketViewItem rootViewItem = view.getViewItem(rootItemId);
                return calculationUtil.initViewItemCalculation(rootViewItem);
            } else {
                IBasketItem rootItem = helper.basket.getItem(rootItemId);
                return calculationUtil.initItemCalculation(rootItem);
            }
        } catch (UnknownItemIdException | NameNotFoundException | InconsistentStateException e) {
            // Checked lookup failures become unchecked. Since this runs before the sheet is
            // created, a failure leaves the workbook without this sheet.
            throw new IllegalStateException("Failed to initialize root calculation!", e);
        }
    }

    private BItemId getRootProxyId(IProjectSettings projectSettings) {
        try {
            Element projEl = projectSettings.getAppData("reporter", true);
            AppDataAccess ada = new AppDataAccess();
            String proxyIdString = ada.get(projEl, "rootProxyId");
            // A blank entry counts as no stored root id.
            if (StringUtils.isBlank(proxyIdString)) {
                return null;
            }
            return BItemId.fromString(proxyIdString);
        } catch (IllegalArgumentException | ParseException ex) {
            return null;
        }
    }
}
