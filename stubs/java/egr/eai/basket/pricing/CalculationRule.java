// Stand-in for the host server's calculation rules (the server is not available here).
package egr.eai.basket.pricing;

/**
 * Percent amounts are rates; Absolute amounts are money in the document currency.
 */
public enum CalculationRule {
    Percent, Absolute
}
