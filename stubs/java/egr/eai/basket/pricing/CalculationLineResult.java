// Stand-in for the host server's calculation line (the server is not available here).
package egr.eai.basket.pricing;

import egr.eai.types.Money;
import egr.eai.types.PMLText;
import egr.epr.ieee754.Decimal64;
import egr.generic.LanguageList;

import java.util.Currency;
import java.util.List;
import java.util.Map;

public class CalculationLineResult implements ICalculationLine {

    private final PricingProcedureLine ppLine;
    private final Decimal64 amount;
    private final Currency amountCurrency;
    private final boolean infinite;
    private final Money value;
    private final Money unitValue;
    private final String relatedUnit;
    private final Map<String, String> text;
    private final boolean inactive;
    private final List<CalculationLineResult> details;

    CalculationLineResult(PricingProcedureLine ppLine, Decimal64 amount, Currency amountCurrency, boolean infinite,
            Money value, Money unitValue, String relatedUnit, Map<String, String> text, boolean inactive,
            List<CalculationLineResult> details) {
        this.ppLine = ppLine;
        this.amount = amount;
        this.amountCurrency = amountCurrency;
        this.infinite = infinite;
        this.value = value;
        this.unitValue = unitValue;
        this.relatedUnit = relatedUnit;
        this.text = text;
        this.inactive = inactive;
        this.details = details;
    }

    @Override
    public PricingProcedureLine getPricingProcedureLine() {
        return ppLine;
    }

    @Override
    public List<CalculationLineResult> getDetailedData() {
        return details;
    }

    @Override
    public boolean isInactive() {
        return inactive;
    }

    @Override
    public Decimal64 getAmount() {
        return amount;
    }

    @Override
    public Currency getAmountCurrency() {
        return amountCurrency;
    }

    @Override
    public boolean isAmountInfinite() {
        return infinite;
    }

    @Override
    public Money getValue() {
        return value;
    }

    @Override
    public Money getUnitValue() {
        return unitValue;
    }

    @Override
    public String getRelatedUnit() {
        return relatedUnit;
    }

    @Override
    public PMLText getText(LanguageList languages) {
        return PMLText.select(text, languages);
    }

    Map<String, String> getText() {
        return text;
    }

    /**
     * Same amount, both NaN or both the same number, and the same infinity.
     */
    boolean hasAmountOf(CalculationLineResult other) {
        if (amount.isNaN() || other.amount.isNaN()) {
            return amount.isNaN() && other.amount.isNaN();
        }
        return infinite == other.infinite && amount.bigDecimalValue().compareTo(other.amount.bigDecimalValue()) == 0;
    }
}
