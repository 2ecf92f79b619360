// Stand-in for the host server's quantity type (the server is not available here).
package egr.eai.types;

import egr.epr.ieee754.Decimal64;

/**
 * A value with its unit; INVALID holds NaN.
 */
public final class Quantity {

    public static final Quantity INVALID = new Quantity(Decimal64.NaN, UnitOfMeasure.ZZ);

    private final Decimal64 value;
    private final UnitOfMeasure unit;

    public Quantity(Decimal64 value, UnitOfMeasure unit) {
        this.value = value;
        this.unit = unit;
    }

    public boolean isValid() {
        return !value.isNaN();
    }

    public boolean isInvalid() {
        return value.isNaN();
    }

    /**
     * True for a valid zero.
     */
    public boolean isNull() {
        return isValid() && value.bigDecimalValue().signum() == 0;
    }

    public Quantity multiply(Decimal64 factor) {
        if (isInvalid() || factor.isNaN()) {
            return new Quantity(Decimal64.NaN, unit);
        }
        return new Quantity(Decimal64.valueOf(value.bigDecimalValue().multiply(factor.bigDecimalValue())), unit);
    }

    public Quantity convertTo(UnitOfMeasure target) {
        if (isInvalid()) {
            return new Quantity(Decimal64.NaN, target);
        }
        return new Quantity(Decimal64.valueOf(unit.convert(value.bigDecimalValue(), target)), target);
    }

    public Decimal64 getValue() {
        return value;
    }
}
