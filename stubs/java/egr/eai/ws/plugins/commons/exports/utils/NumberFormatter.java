// Stand-in for the maker's commons-export library (not available here): number formats.
package egr.eai.ws.plugins.commons.exports.utils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class NumberFormatter {

    private NumberFormatter() {
    }

    /**
     * The value with the currency symbol, at least the given decimals and at most the currency's.
     */
    public static String formatCurrency(BigDecimal value, Locale locale, String currencyCode, int decimals) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        Currency currency = Currency.getInstance(currencyCode);
        format.setCurrency(currency);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(Math.max(decimals, currency.getDefaultFractionDigits()));
        return format.format(value);
    }

    public static String formatNumber(BigDecimal value, int minDecimals, int maxDecimals, Locale locale) {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMinimumFractionDigits(minDecimals);
        format.setMaximumFractionDigits(maxDecimals);
        return format.format(value);
    }
}
