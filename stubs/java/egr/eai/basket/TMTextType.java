// Stand-in for the host server's article text table types (the server is not available here).
package egr.eai.basket;

public enum TMTextType {
    ProductDataText, UserText;

    public boolean isProductDataText() {
        return this == ProductDataText;
    }
}
