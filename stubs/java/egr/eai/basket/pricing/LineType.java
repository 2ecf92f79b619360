// Stand-in for the host server's pricing line types (the server is not available here).
package egr.eai.basket.pricing;

public enum LineType {
    Text, CalculationBreak, Condition, Subtotal
}
