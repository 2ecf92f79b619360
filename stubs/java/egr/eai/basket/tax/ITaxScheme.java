// Stand-in for the host server's tax scheme (the server is not available here).
package egr.eai.basket.tax;

public interface ITaxScheme {

    String getId();
}
