/*
 * Models one spreadsheet cell: a value, its CellType, and an identity. The identity is an IColumn,
 * a column id and name, or a pricing line's level, counter and part. Static factories build cells
 * from plain text, fixed columns, pricing procedure lines and their calculation lines.
 * fromVATLines and fromVarPrices fold several calculation lines into one multi-line text cell.
 * Break cells point back through breakBefore to the cell they follow. equals and toHeader share
 * the identity, so a header built from a cell compares equal to it, and getWidth picks a width
 * from the column, the description type or the cell type.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.basket.DescrType;
import egr.eai.basket.pricing.CalculationRule;
import egr.eai.basket.pricing.IConditionType;
import egr.eai.basket.pricing.IPricingProcedureLine;
import egr.eai.basket.pricing.ISubtotalType;
import egr.eai.basket.pricing.LineType;
import egr.eai.types.UnitOfMeasure;
import egr.eai.ws.plugins.commons.exports.CommonSettings;
import egr.eai.ws.plugins.commons.exports.calc.CalculationLine;
import egr.eai.ws.plugins.commons.exports.utils.NumberFormatter;
import egr.eai.ws.plugins.excel.I18nHelper;
import egr.eai.ws.plugins.excel.WorkbookStyles;
import egr.eai.ws.plugins.excel.WorkbookHelper;
import egr.generic.LanguageList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class CellValue<T> {

    /**
     * The no-argument constructor builds only this instance, and its empty flag makes equals
     * return false whenever it is on either side.
     */
    public static final CellValue<String> EMPTY = new CellValue<>();
    /**
     * Part codes stored in the part field and accepted by fromPart and fromCurrency, which throw
     * IllegalArgumentException on any other value; BREAK_PART is set only by the pricing-line
     * break factory.
     */
    public static final int AMOUNT_PART = 0;
    public static final int VALUE_PART = 1;
    public static final int BREAK_PART = 2;
    
    /**
     * Keys looked up through helper.i18n, whose text is appended in parentheses after the pricing
     * line name to form the column label.
     */
    private static final String AMOUNT_LABEL = "Amount";
    private static final String VALUE_LABEL = "Value";

    private final T value;
    private final CellType type;
    private final IColumn column;
    /**
     * Counter, level and part stay null for plain text and fixed-column cells and are filled from
     * the pricing line for pricing cells; equals falls back to them when neither column nor
     * columnId is set.
     */
    private final Integer counter;
    private final Integer level;
    private final Integer part;
    private final String columnId;
    private final String columnName;
    private final DescrType descrType;
    /**
     * The cell this break cell follows; only the break factories set it, all other cells keep
     * null.
     */
    private final CellValue breakBefore;
    private final boolean emphasized;
    /**
     * True only for EMPTY; every other constructor path sets false.
     */
    private final boolean empty;

    private CellValue() {
        value = null;
        type = CellType.DEFAULT;
        column = null;
        // The chained assignment sets all three identity fields to null at once.
        counter = level = part = null;
        columnId = null;
        // An empty string rather than null, so getColumnName on EMPTY gives "".
        columnName = "";
        descrType = null;
        breakBefore = null;
        emphasized = false;
        empty = true;
    }

    private CellValue(T value, CellType valueType, IColumn column, Integer level, Integer counter, Integer part, String columnId, String columnName, DescrType descrType, CellValue breakBefore, boolean emphasized) {
        this.value = value;
        this.type = valueType;
        this.column = column;
        this.counter = counter;
        this.level = level;
        this.part = part;
        this.columnId = columnId;
        this.columnName = columnName;
        this.descrType = descrType;
        this.breakBefore = breakBefore;
        this.emphasized = emphasized;
        this.empty = false;
    }
    
    /**
     * Builds a text cell identified by column id and name and throws when either is null. A null
     * value becomes "", so getValue never returns null for these cells.
     */
    public static CellValue<String> from(String value, String columnId, String columnName, DescrType descrType) throws IllegalArgumentException {
        if (columnId == null || columnName == null) {
            throw new IllegalArgumentException("Invalid cell value!");
        }
        if (value == null) {
            value = "";
        }
        return new CellValue<>(value, CellType.TEXT, null, null, null, null, columnId, columnName, descrType, null, false);
    }
    
    /**
     * Builds a break cell for a pricing line that is a calculation break or a text line, and
     * rejects any other line type. The display name serves as both the value and the column name,
     * the part is BREAK_PART, and level and counter come from the line.
     */
    public static CellValue<String> from(IPricingProcedureLine lineBreak, CellValue<String> breakBefore, LanguageList lang) throws IllegalArgumentException {
        if (lineBreak == null || breakBefore == null) {
            throw new IllegalArgumentException("Invalid column break!");
        }
        boolean isLineBreak = (LineType.CalculationBreak == lineBreak.getLineType()) || (LineType.Text == lineBreak.getLineType());
        if (!isLineBreak) {
            throw new IllegalArgumentException("Invalid column break!");
        }
        String name = lineBreak.getDisplayName(lang);
        return new CellValue<>(name, CellType.DEFAULT, null, lineBreak.getLevelNumber(), lineBreak.getCounter(), BREAK_PART, null, name, null, breakBefore, false);
    }

    /**
     * Builds the currency cell for the amount or value side of a calculation line. A null line
     * gives a null value, and the header name is the translated "Currency" text.
     */
    public static CellValue<String> fromCurrency(IPricingProcedureLine ppLine, CalculationLine line, int part, WorkbookHelper helper) throws IllegalArgumentException {
        String value;
        switch(part) {
            case AMOUNT_PART: value = (line != null) ? line.getAmountCurrencyCode() : null; break;
            case VALUE_PART:  value = (line != null) ? line.getValueCurrencyCode() : null; break;
            default: throw new IllegalArgumentException("Invalid calculation part");
        }
        // "XXX" stands for "no currency"
        if ("XXX".equals(value)) {
            value = "";
        }
        return new CellValue<>(value, CellType.CURRENCY, null, ppLine.getLevelNumber(), ppLine.getCounter(), part, null, helper.i18n.getText("Currency"), null, null, false);
    }

    /**
     * Each calculation line adds "\ndescription: price", using the amount when it is valid and
     * otherwise the value. Lines with neither are skipped, so an empty list yields "".
     */
    public static CellValue<String> fromVarPrices(IPricingProcedureLine ppLine, List<CalculationLine> varPrices, WorkbookHelper helper) throws IllegalArgumentException {
        String varPriceDescr = "";
        for (CalculationLine line : varPrices) {
            if (line.isValidAmount()) {
                String value = NumberFormatter.formatCurrency(line.getAmount(), helper.sessionLocale, line.getAmountCurrencyCode(), 1);
                varPriceDescr = varPriceDescr + String.format("\n%s: %s", line.getDescription(), value);
            } else if (line.isValidValue()) {
                String value = NumberFormatter.formatCurrency(line.getValue(), helper.sessionLocale, line.getValueCurrencyCode(), 1);
                varPriceDescr = varPriceDescr + String.format("\n%s: %s", line.getDescription(), value);
            }
        }
        // Every entry starts with a newline, so removing the first newline strips only the leading
        // one; two lines A and B give "A: x\nB: y".
        varPriceDescr = varPriceDescr.replaceFirst("\n", "");
        return new CellValue<>(varPriceDescr, CellType.TEXT, null, ppLine.getLevelNumber(), ppLine.getCounter(), VALUE_PART, null, ppLine.getDisplayName(helper.labelLanguage), null, null, false);
    }

    /**
     * Runs each VAT line through fromPart and joins the Double results into one amount text and
     * one value text, each entry on its own line. Percentage strings and eco-tax text are not
     * Double, so they are left out. An empty list gives no cells; otherwise the result is amount,
     * value, then currency, all for the same pricing line.
     */
    public static List<CellValue<String>> fromVATLines(IPricingProcedureLine ppLine, List<CalculationLine> vatLines, WorkbookHelper helper) {
        CellValue<String> currencyCol = null;
        CellValue<?> amountCol = null;
        CellValue<?> valueCol = null;
        String amount = "";
        String value = "";
        for (CalculationLine line : vatLines) {
            amountCol = fromPart(ppLine, line, AMOUNT_PART, helper);
            Object amountObj = amountCol.getValue();
            if (amountObj instanceof Double amountValue) {
                amount = amount + "\n" + NumberFormatter.formatNumber(BigDecimal.valueOf(amountValue), 2, 2, helper.sessionLocale);
            }
            valueCol = fromPart(ppLine, line, VALUE_PART, helper);
            Object valueObj = valueCol.getValue();
            if (valueObj instanceof Double valueNumber) {
                value = value + "\n" + NumberFormatter.formatCurrency(BigDecimal.valueOf(valueNumber), helper.sessionLocale, line.getValueCurrencyCode(), 3);
            }
            // The currency cell is taken from the first VAT line only, so later lines with another
            // currency do not change it.
            if (currencyCol == null) {
                currencyCol = fromCurrency(ppLine, line, VALUE_PART, helper);
            }
        }
        amount = amount.replaceFirst("\n", "");
        value = value.replaceFirst("\n", "");
        List<CellValue<String>> columns = new ArrayList<>();
        // The column names are those fromPart builds for the pricing line and part, so they match
        // the labels of single amount and value cells.
        if (amountCol != null) columns.add(new CellValue<>(amount, CellType.TEXT_NUM, null, ppLine.getLevelNumber(), ppLine.getCounter(), AMOUNT_PART, null, amountCol.getColumnName(), null, null, false));
        if (valueCol  != null) { 
            columns.add(new CellValue<>(value, CellType.TEXT_NUM, null, ppLine.getLevelNumber(), ppLine.getCounter(), VALUE_PART, null, valueCol.getColumnName(), null, null, false));
            columns.add(currencyCol);
        }
        return columns;
    }

    /**
     * Builds a cell for a fixed column with any value, including null; the type and the column
     * must be non-null.
     */
    public static <T> CellValue<T> from(T value, CellType valueType, IColumn column) throws IllegalArgumentException {
        if (valueType == null || column == null) {
            throw new IllegalArgumentException("Invalid cell value!");
        }
        return new CellValue<>(value, valueType, column, null, null, null, null, null, null, null, false);
    }
    
    /**
     * Builds a column break cell whose value is the column name, translated when an i18n is given.
     * The break column itself becomes the cell's column.
     */
    public static CellValue<String> from(IColumn columnBreak, CellValue<String> breakBefore, I18nHelper.I18n i18n) throws IllegalArgumentException {
        if (columnBreak == null || breakBefore == null) {
            throw new IllegalArgumentException("Invalid column break!");
        }
        String name = columnBreak.name();
        if (i18n != null) {
            name = i18n.getText(name);
        }
        return new CellValue<>(name, CellType.DEFAULT, columnBreak, null, null, null, null, null, null, breakBefore, false);
    }

    /**
     * Builds a filler break cell with an empty value that takes breakBefore's column, so the two
     * compare equal whenever that column is set.
     */
    public static CellValue<String> from(CellValue breakBefore) {
        if (breakBefore == null) {
            throw new IllegalArgumentException("Invalid column break!");
        }
        return new CellValue<>("", CellType.DEFAULT, breakBefore.getColumn(), null, null, null, null, null, null, breakBefore, false);
    }

    /**
     * Builds the amount or value cell of a pricing line, labelled "name (Amount)" or "name
     * (Value)". The value is a Double when the line has a valid number and null otherwise. Percent
     * rules and eco-tax lines switch the type and value as below. Subtotal lines are emphasized.
     */
    public static CellValue<?> fromPart(IPricingProcedureLine ppLine, CalculationLine line, int part, WorkbookHelper helper) throws IllegalArgumentException {
        String label = ppLine.getDisplayName(helper.labelLanguage);
        CellType cellType = CellType.ACCOUNTING;
        Object value;
        switch(part) {
            case AMOUNT_PART: 
                label = String.format("%s (%s)", label, helper.i18n.getText(AMOUNT_LABEL));
                Optional<IConditionType> condType = Optional.ofNullable(ppLine.getConditionType());
                Optional<ISubtotalType>  subTotalType = Optional.ofNullable(ppLine.getSubtotalType());
                // The calculation rule comes from the condition type. The subtotal type is used
                // when there is no condition type or its rule is null.
                CalculationRule calculationRule= condType.map(
                        (cType) -> cType.getCalculationRule()
                ).orElse(
                    subTotalType.map(
                            (subType) -> subType.getCalculationRule()
                    ).orElse(null)
                );
                // For percent rules the label gains " - %". An infinite amount is replaced by the
                // percentage string without its "%" sign, for example "15%" becomes "15", so the
                // value can be a String rather than a Double.
                if (CalculationRule.Percent.equals(calculationRule)) {
                    label = String.format("%s - %%", label);
                    cellType = CellType.PERCENTAGE;
                    if (line != null && line.isAmountInfinite()) {
                        String percentValue = line.getPercentage();
                        if (StringUtils.isNotBlank(percentValue)) {
                            percentValue = percentValue.replaceAll("%", "");
                        }
                        value = percentValue;
                    } else {
                        value = (line != null && line.isValidAmount()) ? line.getAmount().doubleValue() : null;
                    }
                } else {
                    value = (line != null && line.isValidAmount()) ? line.getAmount().doubleValue() : null;
                }
                // A line counts as eco tax only when it has a value and its condition type's
                // access method name is in ECOTAX_ACCESS_METHODS. Such a cell becomes text of the
                // form "description formatted-amount".
                boolean isEcoTax = line != null && value != null && condType
                .map(
                    (cType) -> cType.getAccessMethod()
                )
                .map( 
                    (aMethod) -> CommonSettings.ECOTAX_ACCESS_METHODS.contains(aMethod.getName())
                )
                .orElse(false);
                if (isEcoTax) {
                    cellType = CellType.TEXT;
                    value = NumberFormatter.formatCurrency(line.getAmount(), helper.sessionLocale, line.getAmountCurrencyCode(), 3);
                    value = String.format("%s %s", line.getDescription(), value);
                }
                break;
            case VALUE_PART:  
                label = String.format("%s (%s)", label, helper.i18n.getText(VALUE_LABEL));
                value = (line != null && line.isValidValue()) ? line.getValue().doubleValue() : null;
                break;
            default: throw new IllegalArgumentException("Invalid calculation part");
        }
        boolean emphasized = LineType.Subtotal.equals(ppLine.getLineType());
        return new CellValue<>(value, cellType, null, ppLine.getLevelNumber(), ppLine.getCounter(), part, null, label, null, null, emphasized);
    }

    /**
     * Identity is checked in order: the column if set, then columnId, then counter, level and
     * part, plus columnName when this cell has one. For example, two cells with counter 3, level 1
     * and part 0 but names "A" and "B" differ, while a cell without a name ignores names. Empty
     * cells never match.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CellValue)) {
            return false;
        }
        final CellValue cellValue = (CellValue) obj;
        if (isEmpty() || cellValue.isEmpty()) {
            return false;
        }
        if (column != null) {
            return column.equals(cellValue.getColumn());
        }
        if (columnId != null) {
            return columnId.equals(cellValue.columnId);
        }
        if (counter != null && level != null && part != null && columnName != null) {
            return counter.equals(cellValue.getCounter()) 
                && level.equals(cellValue.getLevel())
                && part.equals(cellValue.getPart()) 
                && columnName.equals(cellValue.getColumnName());
        }
        if (counter != null && level != null && part != null) {
            return counter.equals(cellValue.getCounter())
                && level.equals(cellValue.getLevel())
                && part.equals(cellValue.getPart());
        }
        return false;
    }

    public CellValue getBreakBefore() {
        return breakBefore;
    }

    public IColumn getColumn() {
        return column;
    }
    
    public String getColumnId() {
        return columnId;
    }
    
    public String getColumnName() {
        return columnName;
    }

    public Integer getCounter() {
        return counter;
    }

    public Integer getLevel() {
        return level;
    }
    
    public Integer getPart() {
        return part;
    }
    
    public DescrType getDescrType() {
        return descrType;
    }

    public CellType getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    /**
     * The column width wins, then the description type's width, then the cell type. For example, a
     * CURRENCY cell without column or description type gets WIDTH_S, and ACCOUNTING falls to
     * WIDTH_N.
     */
    public int getWidth() {
        int width;
        if (column != null) {
            width = column.getWidth();
        } else if (descrType != null) {
            width = getTextTypeWidth(descrType);
        } else {
            switch(type) {
                case TEXT:
                case IMAGE:
                    width = WorkbookStyles.WIDTH_M; break;
                case NUMBER:
                case CURRENCY:
                    width = WorkbookStyles.WIDTH_S; break;
                default:
                    width = WorkbookStyles.WIDTH_N;
            }
        }
        return width;
    }

    /**
     * Mixes column, columnId, counter, level and part with seed 7 and multiplier 59; the value and
     * columnName do not affect the hash.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.column);
        hash = 59 * hash + Objects.hashCode(this.columnId);
        hash = 59 * hash + Objects.hashCode(this.counter);
        hash = 59 * hash + Objects.hashCode(this.level);
        hash = 59 * hash + Objects.hashCode(this.part);
        return hash;
    }

    public boolean isEmphasized() {
        return emphasized;
    }

    public boolean isEmpty() {
        return empty;
    }
    
    /**
     * False when part is null, so text and fixed-column cells never match a part code.
     */
    public boolean isPart(int part) {
        return this.part != null && this.part.equals(part);
    }
    
    public CellValue<String> toHeader() {
        return toHeader(null);
    }
    
    /**
     * The header text is the column name for fixed columns and columnName otherwise. Without an
     * i18n the raw enum name is used; with one, the translation gets the unit as argument unless
     * the unit is ZZ. A level and counter prefix is added, so level 2, counter 5 and "Net" give
     * "2_5-Net", and level 2 alone gives "2-Net". All identity fields are copied, so the header
     * equals its source cell.
     */
    public CellValue<String> toHeader(I18nHelper.I18n i18n) {
        String headerName = columnName;
        if (column != null) {
            UnitOfMeasure unit = column.getUnit();
            if (i18n == null) {
                headerName = column.name();
            } else if (!UnitOfMeasure.ZZ.equals(unit)) {
                headerName = i18n.getText(column.name(), unit.toString());
            } else {
                headerName = i18n.getText(column.name());
            }
        }
        String prefix = null;
        if (level != null) {
            prefix = level.toString();
            if (counter != null) {
                prefix = prefix + "_" + counter.toString();
            }
        }
        if (StringUtils.isNotBlank(prefix)) {
            headerName = prefix + "-" + headerName;
        }
        return new CellValue<>(
            headerName,
            getType(),
            getColumn(),
            getLevel(),
            getCounter(),
            getPart(),
            getColumnId(),
            getColumnName(),
            getDescrType(),
            getBreakBefore(),
            isEmphasized()
        );
    }
    
    /**
     * Long descriptions get WIDTH_L, feature descriptions get WIDTH_XL, and every other
     * description type gets WIDTH_M.
     */
    private int getTextTypeWidth(DescrType type) {
        if (type == null) {
            return WorkbookStyles.WIDTH_M;
        }
        int width;
        switch (type) {
            case Long: width = WorkbookStyles.WIDTH_L; break;
            case Features: width = WorkbookStyles.WIDTH_XL; break;
            default:  width = WorkbookStyles.WIDTH_M;
        }
        return width;
    }
    
    public enum CellType {
        DEFAULT, TEXT, TEXT_NUM, NUMBER, ACCOUNTING, PERCENTAGE, IMAGE, DATE, CURRENCY;
    }
}
