// Stand-in for the host server's subtotal type (the server is not available here).
package egr.eai.basket.pricing;

public interface ISubtotalType {

    CalculationRule getCalculationRule();
}
