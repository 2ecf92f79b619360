// Stand-in for the host server's article packaging info (the server is not available here): read
// from the project file; missing values are invalid, missing counts -1.
package egr.eai.product;

import egr.eai.types.Quantity;
import egr.eai.types.UnitOfMeasure;
import egr.epr.ieee754.Decimal64;

import java.math.BigDecimal;

public class ArticlePackagingInfo implements IArticlePackagingInfo {

    public Measure width;
    public Measure height;
    public Measure depth;
    public Measure volume;
    public Measure tareWeight;
    public Measure netWeight;
    public int itemsPerPackUnit = -1;
    public int packUnitsPerArticle = -1;

    /**
     * A value with its unit as the project file gives it.
     */
    public static class Measure {
        public BigDecimal value;
        public UnitOfMeasure unit;
    }

    private static Quantity quantity(Measure measure) {
        return measure == null ? Quantity.INVALID : new Quantity(Decimal64.valueOf(measure.value), measure.unit);
    }

    @Override
    public Quantity getWidth() {
        return quantity(width);
    }

    @Override
    public Quantity getHeight() {
        return quantity(height);
    }

    @Override
    public Quantity getDepth() {
        return quantity(depth);
    }

    @Override
    public Quantity getVolume() {
        return quantity(volume);
    }

    @Override
    public Quantity getTareWeight() {
        return quantity(tareWeight);
    }

    @Override
    public Quantity getNetWeight() {
        return quantity(netWeight);
    }

    @Override
    public int getItemsPerPackUnit() {
        return itemsPerPackUnit;
    }

    @Override
    public int getPackUnitsPerArticle() {
        return packUnitsPerArticle;
    }
}
