// Stand-in for the host server's money type (the server is not available here).
package egr.eai.types;

import egr.epr.ieee754.Decimal64;

import java.util.Currency;

/**
 * An amount in a currency; INVALID holds NaN and no currency.
 */
public final class Money {

    public static final Money INVALID = new Money(Decimal64.NaN, null);

    private final Decimal64 value;
    private final Currency currency;

    public Money(Decimal64 value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    /**
     * The sum keeps this currency; NaN on either side gives NaN.
     */
    public Money add(Money other) {
        if (value.isNaN() || other.value.isNaN()) {
            return new Money(Decimal64.NaN, currency);
        }
        return new Money(Decimal64.valueOf(value.bigDecimalValue().add(other.value.bigDecimalValue())), currency);
    }

    public Decimal64 getValue() {
        return value;
    }

    public Currency getCurrency() {
        return currency;
    }
}
