// Stand-in for the host server's calculation (the server is not available here).
package egr.eai.basket.pricing;

import egr.eai.types.Quantity;
import egr.epr.ieee754.Decimal64;

import java.util.Currency;
import java.util.Iterator;

public interface ICalculation {

    Quantity getSalesUnitSize();

    Decimal64 getQuantity();

    Currency getDocumentCurrency();

    /**
     * The first line with the tag, or null.
     */
    ICalculationLine getLineByTag(String tag);

    Iterable<? extends ICalculationLine> getLinesByTag(String tag);

    /**
     * The lines in the order of the pricing procedure.
     */
    Iterator<? extends ICalculationLine> getLineIterator();

    PricingProcedure getPricingProcedure();
}
