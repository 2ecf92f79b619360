// Stand-in for the host server's decimal type (the server is not available here): a BigDecimal with NaN.
package egr.epr.ieee754;

import java.math.BigDecimal;

/**
 * Decimal number that may be NaN; NaN holds no BigDecimal.
 */
public final class Decimal64 {

    public static final Decimal64 ZERO = new Decimal64(BigDecimal.ZERO);
    public static final Decimal64 NaN = new Decimal64(null);

    private final BigDecimal value;

    private Decimal64(BigDecimal value) {
        this.value = value;
    }

    /**
     * A null value gives NaN.
     */
    public static Decimal64 valueOf(BigDecimal value) {
        return value == null ? NaN : new Decimal64(value);
    }

    /**
     * Null for NaN.
     */
    public BigDecimal bigDecimalValue() {
        return value;
    }

    public double doubleValue() {
        return value == null ? Double.NaN : value.doubleValue();
    }

    public boolean isNaN() {
        return value == null;
    }
}
