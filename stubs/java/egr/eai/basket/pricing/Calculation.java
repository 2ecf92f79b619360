// Stand-in for the host server's calculation (the server is not available here). It does not
// price: an article's lines are the results in the project file, and a sum adds the values of
// its parts line by line; a percentage line whose parts' rates differ gets the rate of the summed
// values to the summed bases.
package egr.eai.basket.pricing;

import egr.eai.types.Money;
import egr.eai.types.Quantity;
import egr.eai.types.UnitOfMeasure;
import egr.epr.ieee754.Decimal64;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Calculation implements IDocumentCalculation {

    private final PricingProcedure procedure;
    private final Currency currency;
    private final Decimal64 quantity;
    private final List<CalculationLineResult> lines;

    private Calculation(PricingProcedure procedure, Currency currency, Decimal64 quantity, List<CalculationLineResult> lines) {
        this.procedure = procedure;
        this.currency = currency;
        this.quantity = quantity;
        this.lines = lines;
    }

    /**
     * An article's calculation from its line results; lines without a result are invalid. Unit
     * values are the values divided by the quantity.
     */
    public static Calculation ofArticle(PricingProcedure procedure, Currency currency, Map<String, LineResult> results,
            BigDecimal quantity, boolean inactive) {
        List<CalculationLineResult> lines = new ArrayList<>();
        for (PricingProcedureLine ppLine : procedure.lines) {
            lines.add(line(ppLine, results.get(ppLine.getKey()), currency, quantity, inactive));
        }
        return new Calculation(procedure, currency, Decimal64.valueOf(quantity), lines);
    }

    private static CalculationLineResult line(PricingProcedureLine ppLine, LineResult result, Currency currency,
            BigDecimal quantity, boolean inactive) {
        Currency amountCurrency = ppLine.getRule() == CalculationRule.Percent ? null : currency;
        if (result == null) {
            Money invalid = new Money(Decimal64.NaN, currency);
            return new CalculationLineResult(ppLine, Decimal64.NaN, amountCurrency, false, invalid, invalid, null, null, inactive,
                    List.of());
        }
        Money value = new Money(Decimal64.valueOf(result.value), currency);
        Money unitValue = new Money(result.value == null || quantity.signum() == 0 ? Decimal64.NaN
                : Decimal64.valueOf(result.value.divide(quantity, MathContext.DECIMAL64)), currency);
        List<CalculationLineResult> details = new ArrayList<>();
        for (LineResult detail : result.details) {
            details.add(line(ppLine, detail, currency, quantity, inactive));
        }
        return new CalculationLineResult(ppLine, Decimal64.valueOf(result.amount), amountCurrency, result.infinite,
                value, unitValue, result.relatedUnit, result.text, inactive, details);
    }

    /**
     * The sum of the parts, line by line, with quantity 1. An amount stays where all parts share
     * it; where they differ, a percentage line gets the rate of the summed values to the summed
     * bases. Splits with the same amount and text are added together.
     */
    public static Calculation sum(PricingProcedure procedure, Currency currency, List<Calculation> parts) {
        List<CalculationLineResult> lines = new ArrayList<>();
        for (int i = 0; i < procedure.lines.size(); i++) {
            List<CalculationLineResult> summands = new ArrayList<>();
            for (Calculation part : parts) {
                summands.add(part.lines.get(i));
            }
            lines.add(sumLine(procedure.lines.get(i), summands, currency, true));
        }
        return new Calculation(procedure, currency, Decimal64.valueOf(BigDecimal.ONE), lines);
    }

    private static CalculationLineResult sumLine(PricingProcedureLine ppLine, List<CalculationLineResult> summands,
            Currency currency, boolean withDetails) {
        BigDecimal total = null;
        for (CalculationLineResult summand : summands) {
            if (!summand.getValue().getValue().isNaN()) {
                BigDecimal value = summand.getValue().getValue().bigDecimalValue();
                total = total == null ? value : total.add(value);
            }
        }
        CalculationLineResult first = summands.isEmpty() ? null : summands.get(0);
        boolean shared = first != null && summands.stream().allMatch(first::hasAmountOf);
        String relatedUnit = first != null && summands.stream().allMatch(s -> Objects.equals(s.getRelatedUnit(), first.getRelatedUnit()))
                ? first.getRelatedUnit() : null;
        List<CalculationLineResult> details = new ArrayList<>();
        if (withDetails) {
            Map<String, List<CalculationLineResult>> splits = new LinkedHashMap<>();
            for (CalculationLineResult summand : summands) {
                for (CalculationLineResult detail : summand.getDetailedData()) {
                    splits.computeIfAbsent(amountKey(detail), key -> new ArrayList<>()).add(detail);
                }
            }
            splits.values().forEach(split -> details.add(sumLine(ppLine, split, currency, false)));
        }
        Money value = new Money(Decimal64.valueOf(total), currency);
        Currency amountCurrency = ppLine.getRule() == CalculationRule.Percent ? null : currency;
        Decimal64 amount = shared ? first.getAmount() : ppLine.getRule() == CalculationRule.Percent ? rate(summands, total) : Decimal64.NaN;
        return new CalculationLineResult(ppLine, amount, amountCurrency,
                shared && first.isAmountInfinite(), value, value, relatedUnit, first != null ? first.getText() : null, false, details);
    }

    /**
     * The rate of the summed values (total) to the summed bases, a part's base being its value x
     * 100 / its amount; NaN where a part's base is unknown (its amount zero, infinite or not a
     * number).
     */
    private static Decimal64 rate(List<CalculationLineResult> summands, BigDecimal total) {
        BigDecimal hundred = BigDecimal.valueOf(100);
        BigDecimal bases = BigDecimal.ZERO;
        for (CalculationLineResult summand : summands) {
            Decimal64 amount = summand.getAmount();
            Decimal64 value = summand.getValue().getValue();
            if (amount.isNaN() || summand.isAmountInfinite() || value.isNaN() || amount.bigDecimalValue().signum() == 0) {
                return Decimal64.NaN;
            }
            bases = bases.add(value.bigDecimalValue().multiply(hundred).divide(amount.bigDecimalValue(), MathContext.DECIMAL64));
        }
        return bases.signum() == 0 ? Decimal64.NaN : Decimal64.valueOf(total.multiply(hundred).divide(bases, MathContext.DECIMAL64));
    }

    private static String amountKey(CalculationLineResult line) {
        Decimal64 amount = line.getAmount();
        return (amount.isNaN() ? "NaN" : amount.bigDecimalValue().stripTrailingZeros().toPlainString()) + "/" + line.isAmountInfinite()
                + "/" + line.getText();
    }

    @Override
    public Quantity getSalesUnitSize() {
        return new Quantity(Decimal64.valueOf(BigDecimal.ONE), UnitOfMeasure.ZZ);
    }

    @Override
    public Decimal64 getQuantity() {
        return quantity;
    }

    @Override
    public Currency getDocumentCurrency() {
        return currency;
    }

    @Override
    public CalculationLineResult getLineByTag(String tag) {
        return lines.stream().filter(line -> line.getPricingProcedureLine().getTags().contains(tag)).findFirst().orElse(null);
    }

    @Override
    public List<CalculationLineResult> getLinesByTag(String tag) {
        return lines.stream().filter(line -> line.getPricingProcedureLine().getTags().contains(tag)).toList();
    }

    @Override
    public Iterator<CalculationLineResult> getLineIterator() {
        return lines.iterator();
    }

    @Override
    public PricingProcedure getPricingProcedure() {
        return procedure;
    }
}
