// Stand-in for the host server's calculation line data (the server is not available here).
package egr.eai.basket.pricing;

import egr.eai.types.Money;
import egr.eai.types.PMLText;
import egr.epr.ieee754.Decimal64;
import egr.generic.LanguageList;

import java.util.Currency;

/**
 * The result of a calculation line, or of one split of it (e.g. one VAT rate).
 */
public interface ICalculationLineData {

    /**
     * NaN where the line has no amount; for an infinite amount only its sign counts.
     */
    Decimal64 getAmount();

    /**
     * The currency of a money amount; null for a percentage.
     */
    Currency getAmountCurrency();

    boolean isAmountInfinite();

    Money getValue();

    Money getUnitValue();

    /**
     * The unit a money amount relates to (e.g. an eco-tax per piece), or null.
     */
    String getRelatedUnit();

    /**
     * The split's own text, e.g. the name of a variable price; null where it has none.
     */
    PMLText getText(LanguageList languages);
}
