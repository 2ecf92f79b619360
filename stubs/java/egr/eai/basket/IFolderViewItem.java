// Stand-in for the host server's folder view item (the server is not available here).
package egr.eai.basket;

public interface IFolderViewItem extends IBasketViewItem {

    boolean getShowSubTotal() throws InconsistentStateException;
}
