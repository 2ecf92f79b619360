// Stand-in for the maker's commons-export library (not available here): one row of a calculation
// line, i.e. one split (detailed data entry) of it.
package egr.eai.ws.plugins.commons.exports.calc;

import egr.eai.basket.pricing.IAccessMethod;
import egr.eai.basket.pricing.ICalculationLine;
import egr.eai.basket.pricing.ICalculationLineData;
import egr.eai.basket.pricing.IConditionType;
import egr.eai.basket.pricing.IPricingProcedureLine;
import egr.eai.basket.pricing.LineType;
import egr.eai.types.Money;
import egr.eai.types.PMLText;
import egr.eai.ws.plugins.commons.exports.CommonSettings;
import egr.eai.ws.plugins.commons.exports.ExportHelper;
import egr.generic.LanguageList;

import java.math.BigDecimal;
import java.util.List;

public class CalculationLine {

    private final ICalculationLine line;
    private final ICalculationLineData data;
    private final IPricingProcedureLine ppLine;
    private final String description;

    public CalculationLine(ICalculationLine line, ICalculationLineData data, ExportHelper helper, LanguageList languages) {
        this.line = line;
        this.data = data;
        this.ppLine = line.getPricingProcedureLine();
        PMLText text = data.getText(languages);
        this.description = text != null ? text.toPlainString() : ppLine.getDisplayName(languages);
    }

    public LineType getLineType() {
        return ppLine.getLineType();
    }

    /**
     * The text of the split where it has one, else the name of the pricing line.
     */
    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return ppLine.getLevelNumber();
    }

    public int getCounter() {
        return ppLine.getCounter();
    }

    public List<String> getTags() {
        return ppLine.getTags();
    }

    /**
     * The name of the line's condition type, or null.
     */
    public String getConditionTypeName() {
        IConditionType conditionType = ppLine.getConditionType();
        return conditionType != null ? conditionType.getName() : null;
    }

    public String getAccessMethod() {
        IConditionType conditionType = ppLine.getConditionType();
        IAccessMethod accessMethod = conditionType != null ? conditionType.getAccessMethod() : null;
        return accessMethod != null ? accessMethod.getName() : null;
    }

    /**
     * A finite amount; an infinite one is not valid.
     */
    public boolean isValidAmount() {
        return !data.getAmount().isNaN() && !data.isAmountInfinite();
    }

    /**
     * The amount; for an infinite amount a number with its sign. Null where there is none.
     */
    public BigDecimal getAmount() {
        return data.getAmount().bigDecimalValue();
    }

    public boolean isAmountPercentage() {
        return !data.getAmount().isNaN() && data.getAmountCurrency() == null;
    }

    public boolean isAmountMoney() {
        return !data.getAmount().isNaN() && data.getAmountCurrency() != null;
    }

    public boolean isAmountInfinite() {
        return !data.getAmount().isNaN() && data.isAmountInfinite();
    }

    /**
     * "XXX" where the amount has no currency.
     */
    public String getAmountCurrencyCode() {
        return data.getAmountCurrency() != null ? data.getAmountCurrency().getCurrencyCode() : "XXX";
    }

    /**
     * The amount as a percentage text, e.g. "12.5%", "-∞%" or "+∞%"; null where there is none.
     */
    public String getPercentage() {
        if (data.getAmount().isNaN()) {
            return null;
        }
        if (data.isAmountInfinite()) {
            return (getAmount().signum() < 0 ? "-" : "+") + "\u221e%";
        }
        return getAmount().stripTrailingZeros().toPlainString() + "%";
    }

    public boolean isValidValue() {
        return isValid(data.getValue());
    }

    public BigDecimal getValue() {
        return data.getValue().getValue().bigDecimalValue();
    }

    public String getValueCurrencyCode() {
        return currencyCode(data.getValue());
    }

    public boolean isValidUnitValue() {
        return isValid(data.getUnitValue());
    }

    public BigDecimal getUnitValue() {
        return data.getUnitValue().getValue().bigDecimalValue();
    }

    public boolean isEcoTax() {
        return CommonSettings.ECOTAX_ACCESS_METHODS.contains(getAccessMethod());
    }

    public String getRelatedUnit() {
        return data.getRelatedUnit();
    }

    public boolean isInactive() {
        return line.isInactive();
    }

    public boolean isInvisible() {
        return getTags().contains("INVISIBLE");
    }

    /**
     * A valid value of zero.
     */
    public boolean isZero() {
        return isValidValue() && getValue().signum() == 0;
    }

    private static boolean isValid(Money money) {
        return money != null && !money.getValue().isNaN();
    }

    private static String currencyCode(Money money) {
        return money != null && money.getCurrency() != null ? money.getCurrency().getCurrencyCode() : "XXX";
    }
}
