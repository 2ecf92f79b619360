// Stand-in for the host server's condition type (the server is not available here).
package egr.eai.basket.pricing;

public interface IConditionType {

    String getName();

    IAccessMethod getAccessMethod();

    CalculationRule getCalculationRule();
}
