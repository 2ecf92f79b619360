// Stand-in for the host server's folder view item (the server is not available here).
package egr.eai.basket;

public class FolderViewItem extends ViewItem implements IFolderViewItem {

    FolderViewItem(BasketItem item, ViewItem father, String positionNumber) {
        super(item, father, positionNumber);
    }

    @Override
    public boolean getShowSubTotal() {
        return ((FolderItem) item).showSubTotal;
    }
}
