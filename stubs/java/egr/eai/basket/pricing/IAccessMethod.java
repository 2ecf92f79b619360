// Stand-in for the host server's access method (the server is not available here).
package egr.eai.basket.pricing;

public interface IAccessMethod {

    String getName();
}
