/*
 * Builds a fixed set of fonts and cell styles for one POI workbook when constructed, and exposes
 * them as public final fields for sheet-writing code to assign to cells. Most styles are made by
 * cloning an earlier style and then changing its fill, font, number format, borders or alignment,
 * so a base style must be fully set before anything clones it. The helper methods create every
 * font and style through the workbook kept in the private field, so each instance registers all of
 * its objects in that workbook. Fills given as RGB values cast to XSSFCellStyle, so the workbook
 * must be XSSF-based.
 */
package egr.eai.ws.plugins.excel;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class WorkbookStyles {
    /**
     * Widths are in POI column-width units of 1/256 of a character, so 1280 / 256 = 5 characters,
     * and 20480 / 256 = 80.
     */
    public static final int WIDTH_XS = 1280;        // ~ 5 characters
    public static final int WIDTH_S = 2560;         // ~ 10 characters
    public static final int WIDTH_N = 3840;         // ~ 15 characters
    public static final int WIDTH_M = 6400;         // ~ 25 characters
    public static final int WIDTH_L = 12800;        // ~ 50 characters
    public static final int WIDTH_XL = 20480;       // ~ 80 characters


    /**
     * Fonts are built before any style because several styles take them through setFont or
     * withFont.
     */
    public final Font bold;
    public final Font italic;
    public final Font error;
    public final Font inactive;

    public final CellStyle header;

    public final CellStyle defaultCell;
    public final CellStyle emDefaultCell;
    public final CellStyle inactiveCell;

    public final CellStyle text;
    public final CellStyle unitText;
    public final CellStyle emText;
    public final CellStyle textNum;

    public final CellStyle number;
    public final CellStyle intNumber;
    public final CellStyle emNumber;

    public final CellStyle accounting;
    public final CellStyle unitAccounting;
    public final CellStyle emAccounting;
    public final CellStyle emUnitAccounting;
    public final CellStyle inactiveAccounting;
    public final CellStyle emInactiveAccounting;

    public final CellStyle percentage;
    public final CellStyle emPercentage;

    public final CellStyle errorCell;
    public final CellStyle date;

    public final CellStyle mgoDefault;

    public final CellStyle mgoNumber;
    public final CellStyle mgoAccounting;

    public final CellStyle mgoHeader;
    public final CellStyle mgoHeaderBottom;
    public final CellStyle mgoHeaderLeft;
    public final CellStyle mgoHeaderRight;

    public final CellStyle mgoMan;
    public final CellStyle mgoManAccounting;

    public final CellStyle mgoSeries;
    public final CellStyle mgoSeriesAccounting;

    public final CellStyle mgoSummary;
    public final CellStyle mgoSummaryAccounting;

    private final Workbook workbook;

    public WorkbookStyles(Workbook workbook) {
        // Must be assigned before the first createFont call below, since every helper creates its
        // objects through this field.
        this.workbook = workbook;
        // getFormat looks up a format string in this one DataFormat, adds it if it is new, and
        // returns its index.
        DataFormat dataFormat = workbook.createDataFormat();

        // Null name, size and color leave the workbook's default font settings in place.
        bold = createFont(null, null, true, false, Font.U_NONE, null);
        italic = createFont(null, null, false, true, Font.U_NONE, null);
        error = createFont(null, null, false, false, Font.U_NONE, IndexedColors.RED.getIndex());
        inactive = createFont(null, null, false, true, Font.U_NONE, IndexedColors.GREY_50_PERCENT.getIndex());

        // general header style
        header = workbook.createCellStyle();
        header.setFont(bold);
        // The RGB overload of setFill needs an XSSF style; the header gets a light grey fill, bold
        // text and thin borders.
        setFill(header, 231, 230, 230);
        setAllBorders(header);
        setAlignment(header, VerticalAlignment.CENTER, HorizontalAlignment.LEFT);

        // base styles
        defaultCell = workbook.createCellStyle();
        setFill(defaultCell, IndexedColors.WHITE.getIndex());
        setAllBorders(defaultCell);
        setAlignment(defaultCell, VerticalAlignment.TOP, HorizontalAlignment.LEFT);
        // "@" is Excel's text format, and every style cloned from defaultCell keeps it unless it
        // sets its own format.
        defaultCell.setDataFormat(dataFormat.getFormat("@"));
        // The em variants differ from their base only by a pale blue fill; withFill works on a
        // clone, so defaultCell stays white.
        emDefaultCell = withFill(defaultCell, 243, 249, 253);

        text = workbook.createCellStyle();
        // cloneStyleFrom copies format, fill, borders, font and alignment, and later setters
        // change only the new style.
        text.cloneStyleFrom(defaultCell);
        text.setWrapText(true);
        unitText = withFont(text, italic);
        emText = withFill(text, 243, 249, 253);
        // textNum keeps the text format and wrapping of text but is right-aligned.
        textNum = workbook.createCellStyle();
        textNum.cloneStyleFrom(text);
        setAlignment(textNum, VerticalAlignment.TOP, HorizontalAlignment.RIGHT);

        number = workbook.createCellStyle();
        number.cloneStyleFrom(defaultCell);
        // Shows thousands separators and one to three decimals, so 1234.5 shows as 1,234.5 and 2
        // as 2.0; "_-" pads a dash-wide space on the right, and negatives get a leading minus.
        number.setDataFormat(dataFormat.getFormat("#,##0.0##_-;-#,##0.0##_-"));
        setAlignment(number, VerticalAlignment.TOP, HorizontalAlignment.RIGHT);
        emNumber = withFill(number, 243, 249, 253);
        intNumber = workbook.createCellStyle();
        intNumber.cloneStyleFrom(defaultCell);
        // "0" rounds to a whole number with no separators, so 1234.6 shows as 1235.
        intNumber.setDataFormat(dataFormat.getFormat("0"));
        setAlignment(intNumber, VerticalAlignment.TOP, HorizontalAlignment.RIGHT);

        accounting = workbook.createCellStyle();
        accounting.cloneStyleFrom(defaultCell);
        // Always two decimals with dash-wide padding, so 1234.5 shows as " 1,234.50 " and -1234.5
        // as "- 1,234.50 ".
        accounting.setDataFormat(dataFormat.getFormat("_- #,##0.00_-;- #,##0.00_-"));
        setAlignment(accounting, VerticalAlignment.TOP, HorizontalAlignment.RIGHT);
        unitAccounting = withFont(accounting, italic);
        emAccounting = withFill(accounting, 243, 249, 253);
        // Cloned from unitAccounting, so it keeps the italic font and only adds the blue fill.
        emUnitAccounting = withFill(unitAccounting, 243, 249, 253);

        percentage = workbook.createCellStyle();
        percentage.cloneStyleFrom(defaultCell);
        // The % sign multiplies by 100, so 0.125 shows as 12.50 %.
        percentage.setDataFormat(dataFormat.getFormat("_- #,##0.00 %_-;- #,##0.00 %_-"));
        setAlignment(percentage, VerticalAlignment.TOP, HorizontalAlignment.RIGHT);
        emPercentage = withFill(percentage, 243, 249, 253);


        date = workbook.createCellStyle();
        date.cloneStyleFrom(defaultCell);
        // Set by index, so no format string is registered through dataFormat.
        date.setDataFormat((short)0x0e);    // built-in format m/d/yy
        errorCell = workbook.createCellStyle();
        errorCell.cloneStyleFrom(defaultCell);
        errorCell.setFont(error);
        // Keeps the thin borders of defaultCell but colors all four red, along with the red font.
        setAllBorderColors(errorCell, IndexedColors.RED.getIndex());

        // These replace only the font; emInactiveAccounting starts from emAccounting and so keeps
        // its blue fill.
        inactiveCell = withFont(defaultCell, inactive);
        inactiveAccounting = withFont(accounting, inactive);
        emInactiveAccounting = withFont(emAccounting, inactive);

        // borderless mgo styles
        mgoDefault = workbook.createCellStyle();
        // The mgo styles keep the white fill and text format of defaultCell, but drop all borders
        // and align to the bottom.
        mgoDefault.cloneStyleFrom(defaultCell);
        removeBorders(mgoDefault);
        setAlignment(mgoDefault, VerticalAlignment.BOTTOM, HorizontalAlignment.LEFT);

        mgoNumber = workbook.createCellStyle();
        mgoNumber.cloneStyleFrom(mgoDefault);
        // Uses the same "0" format as intNumber, but has no borders and is bottom-aligned.
        mgoNumber.setDataFormat(dataFormat.getFormat("0"));
        setAlignment(mgoNumber, VerticalAlignment.BOTTOM, HorizontalAlignment.RIGHT);
        mgoAccounting = workbook.createCellStyle();
        mgoAccounting.cloneStyleFrom(mgoDefault);
        mgoAccounting.setDataFormat(dataFormat.getFormat("_- #,##0.00_-;- #,##0.00_-"));
        setAlignment(mgoAccounting, VerticalAlignment.BOTTOM, HorizontalAlignment.RIGHT);

        mgoHeader = workbook.createCellStyle();
        mgoHeader.cloneStyleFrom(mgoDefault);
        mgoHeader.setFont(bold);
        setAlignment(mgoHeader, VerticalAlignment.BOTTOM, HorizontalAlignment.CENTER);
        mgoHeaderBottom = workbook.createCellStyle();
        // mgoHeaderBottom adds a thin bottom border to mgoHeader; mgoHeaderLeft and mgoHeaderRight
        // clone it, so they keep that border and the bold font and change only the horizontal
        // alignment.
        mgoHeaderBottom.cloneStyleFrom(mgoHeader);
        mgoHeaderBottom.setBorderBottom(BorderStyle.THIN);
        mgoHeaderLeft = workbook.createCellStyle();
        mgoHeaderLeft.cloneStyleFrom(mgoHeaderBottom);
        setAlignment(mgoHeaderLeft, VerticalAlignment.BOTTOM, HorizontalAlignment.LEFT);
        mgoHeaderRight = workbook.createCellStyle();
        mgoHeaderRight.cloneStyleFrom(mgoHeaderBottom);
        setAlignment(mgoHeaderRight, VerticalAlignment.BOTTOM, HorizontalAlignment.RIGHT);

        mgoSeries = workbook.createCellStyle();
        mgoSeries.cloneStyleFrom(mgoDefault);
        mgoSeries.setFont(bold);
        mgoSeriesAccounting = workbook.createCellStyle();
        // Inherits the bold font from mgoSeries, then adds the two-decimal accounting format.
        mgoSeriesAccounting.cloneStyleFrom(mgoSeries);
        mgoSeriesAccounting.setDataFormat(dataFormat.getFormat("_- #,##0.00_-;- #,##0.00_-"));
        setAlignment(mgoSeriesAccounting, VerticalAlignment.BOTTOM, HorizontalAlignment.RIGHT);

        mgoMan = workbook.createCellStyle();
        mgoMan.cloneStyleFrom(mgoSeries);
        // mgoMan is mgoSeries, bold and borderless, with a grey fill of 230, 230, 230.
        setFill(mgoMan, 230, 230, 230);
        mgoManAccounting = workbook.createCellStyle();
        mgoManAccounting.cloneStyleFrom(mgoMan);
        mgoManAccounting.setDataFormat(dataFormat.getFormat("_- #,##0.00_-;- #,##0.00_-"));
        setAlignment(mgoManAccounting, VerticalAlignment.BOTTOM, HorizontalAlignment.RIGHT);

        mgoSummary = workbook.createCellStyle();
        mgoSummary.cloneStyleFrom(mgoDefault);
        mgoSummary.setFont(bold);
        // A thin top border and a double bottom border mark a summary row.
        mgoSummary.setBorderTop(BorderStyle.THIN);
        mgoSummary.setBorderBottom(BorderStyle.DOUBLE);
        mgoSummaryAccounting = workbook.createCellStyle();
        mgoSummaryAccounting.cloneStyleFrom(mgoSummary);
        mgoSummaryAccounting.setDataFormat(dataFormat.getFormat("_- #,##0.00_-;- #,##0.00_-"));
        setAlignment(mgoSummaryAccounting, VerticalAlignment.BOTTOM, HorizontalAlignment.RIGHT);
    }

    /**
     * Each call adds a new font to the workbook. Bold, italic and underline are always set, while
     * a blank name or a null size or color keeps the default.
     */
    public final Font createFont(String fontName, Short size, boolean bold, boolean italic, byte underline, Short color) {
        Font font = workbook.createFont();
        if (StringUtils.isNotBlank(fontName)) {
            font.setFontName(fontName);
        }
        if (size != null) {
            font.setFontHeightInPoints(size);
        }
        font.setBold(bold);
        font.setItalic(italic);
        font.setUnderline(underline);
        if (color != null) {
            font.setColor(color);
        }
        return font;
    }

    /**
     * Sets border colors only; a side without a border style shows no line, whatever its color.
     */
    public final void setAllBorderColors(CellStyle style, short colorIndex) {
        style.setTopBorderColor(colorIndex);
        style.setRightBorderColor(colorIndex);
        style.setBottomBorderColor(colorIndex);
        style.setLeftBorderColor(colorIndex);
    }

    public final void setAllBorders(CellStyle style) {
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
    }

    public final void removeBorders(CellStyle style) {
        style.setBorderTop(BorderStyle.NONE);
        style.setBorderRight(BorderStyle.NONE);
        style.setBorderBottom(BorderStyle.NONE);
        style.setBorderLeft(BorderStyle.NONE);
    }

    /**
     * Takes vertical before horizontal alignment, so mixing up the two arguments still compiles
     * only if the enum types are kept apart.
     */
    public final void setAlignment(CellStyle style, VerticalAlignment vAlign, HorizontalAlignment hAlign) {
        style.setAlignment(hAlign);
        style.setVerticalAlignment(vAlign);
    }

    /**
     * SOLID_FOREGROUND is needed for the foreground color to show as the cell fill; the index
     * refers to the indexed color palette.
     */
    public final void setFill(CellStyle style, short index) {
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setFillForegroundColor(index);
    }

    /**
     * Throws ClassCastException for a style that is not an XSSFCellStyle. Each int is cast to a
     * byte, so 231 becomes -25, the unsigned byte XSSFColor reads back as 231; values above 255
     * keep only their low 8 bits.
     */
    public final void setFill(CellStyle style, int r, int g, int b) {
        XSSFCellStyle cellStyle = (XSSFCellStyle)style;
        byte[] rgb = new byte[]{(byte) r, (byte) g, (byte) b};
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cellStyle.setFillForegroundColor(new XSSFColor(rgb, new DefaultIndexedColorMap()));
    }

    /**
     * Leaves the source style unchanged and returns a new one; each call adds another style to the
     * workbook.
     */
    public final CellStyle withFill(CellStyle style, int r, int g, int b) {
        CellStyle newStyle = workbook.createCellStyle();
        newStyle.cloneStyleFrom(style);
        setFill(newStyle, r, g, b);
        return newStyle;
    }

    /**
     * Same as the RGB version, but fills with an indexed palette color, so it also works outside
     * XSSF.
     */
    public final CellStyle withFill(CellStyle style, short index) {
        CellStyle newStyle = workbook.createCellStyle();
        newStyle.cloneStyleFrom(style);
        setFill(newStyle, index);
        return newStyle;
    }

    /**
     * The font object is shared with the new style, not copied, so changing it affects every style
     * that uses it.
     */
    public final CellStyle withFont(CellStyle style, Font font) {
        CellStyle newStyle = workbook.createCellStyle();
        newStyle.cloneStyleFrom(style);
        newStyle.setFont(font);
        return newStyle;
    }
}
