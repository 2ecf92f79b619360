// Stand-in for the host server's units of measure (the server is not available here).
package egr.eai.types;

import java.math.BigDecimal;

/**
 * Units with their dimension and their factor to the dimension's base unit (metre, cubic metre,
 * kilogram). ZZ is a unit without dimension.
 */
public enum UnitOfMeasure {
    ZZ(null, "1", "ZZ"),
    MMT("length", "0.001", "mm"),
    CMT("length", "0.01", "cm"),
    MTR("length", "1", "m"),
    LTR("volume", "0.001", "l"),
    MTQ("volume", "1", "m3"),
    GRM("weight", "0.001", "g"),
    KGM("weight", "1", "kg");

    private final String dimension;
    private final BigDecimal factor;
    private final String symbol;

    UnitOfMeasure(String dimension, String factor, String symbol) {
        this.dimension = dimension;
        this.factor = new BigDecimal(factor);
        this.symbol = symbol;
    }

    /**
     * The value, given in this unit, expressed in the target unit of the same dimension.
     */
    BigDecimal convert(BigDecimal value, UnitOfMeasure target) {
        if (this == target) {
            return value;
        }
        if (dimension == null || !dimension.equals(target.dimension)) {
            throw new IllegalArgumentException("Cannot convert " + name() + " to " + target.name());
        }
        return value.multiply(factor).divide(target.factor);
    }

    @Override
    public String toString() {
        return symbol;
    }
}
