// Stand-in for the host server's article text modes (the server is not available here).
package egr.eai.basket;

public enum TMProductTextMode {
    ProductDataText
}
