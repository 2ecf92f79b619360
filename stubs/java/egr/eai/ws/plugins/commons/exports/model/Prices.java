// Stand-in for the maker's commons-export library (not available here): the main prices of a
// calculation, read from the lines so tagged.
package egr.eai.ws.plugins.commons.exports.model;

import egr.eai.basket.pricing.ICalculation;
import egr.eai.basket.pricing.ICalculationLine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class Prices {

    public final BigDecimal grossPurchasePrice;
    public final BigDecimal purchaseValue;
    public final BigDecimal grossSalesPrice;
    public final BigDecimal itemNetValue;
    public final BigDecimal netValue;

    private final ICalculation calculation;
    private final int scale;
    private final boolean perUnit;

    /**
     * Values of the calculation, per unit divided by its quantity and rounded to the decimals of
     * the document currency. A missing or invalid line gives null.
     */
    public Prices(ICalculation documentCalculation, ICalculation calculation, Locale locale, boolean perUnit) {
        this.calculation = calculation;
        this.scale = documentCalculation.getDocumentCurrency().getDefaultFractionDigits();
        this.perUnit = perUnit;
        grossPurchasePrice = value("GROSS_PURCHASE_PRICE");
        purchaseValue = value("PURCHASE_VALUE");
        grossSalesPrice = value("GROSS_SALES_PRICE");
        itemNetValue = value("ITEM_NET_VALUE");
        netValue = value("NET_VALUE");
    }

    private BigDecimal value(String tag) {
        ICalculationLine line = calculation.getLineByTag(tag);
        BigDecimal value = line != null ? line.getValue().getValue().bigDecimalValue() : null;
        if (value == null || !perUnit) {
            return value;
        }
        BigDecimal quantity = calculation.getQuantity().bigDecimalValue();
        if (quantity == null || quantity.signum() == 0) {
            return null;
        }
        return value.divide(quantity, scale, RoundingMode.HALF_EVEN);
    }
}
