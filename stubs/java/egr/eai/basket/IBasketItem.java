// Stand-in for the host server's basket item (the server is not available here).
package egr.eai.basket;

public interface IBasketItem {

    IBasketItem getFather();

    BItemId getItemId();

    ItemType getItemType();
}
