// Stand-in for the host server's document calculation (the server is not available here).
package egr.eai.basket.pricing;

public interface IDocumentCalculation extends ICalculation {
}
