// Stand-in for the host server's view item (the server is not available here): one basket item in
// the view tree.
package egr.eai.basket;

import egr.eai.types.PMLText;
import egr.generic.LanguageList;

import java.util.ArrayList;
import java.util.List;

public class ViewItem implements IBasketViewItem {

    final BasketItem item;
    private final ViewItem father;
    private final List<ViewItem> children = new ArrayList<>();
    private String positionNumber;

    ViewItem(BasketItem item, ViewItem father, String positionNumber) {
        this.item = item;
        this.father = father;
        this.positionNumber = positionNumber;
    }

    static ViewItem of(BasketItem item, ViewItem father, String positionNumber) {
        if (item instanceof FolderItem) {
            return new FolderViewItem(item, father, positionNumber);
        }
        if (item instanceof ArticleItem) {
            return new ArticleViewItem(item, father, positionNumber);
        }
        return new ViewItem(item, father, positionNumber);
    }

    @Override
    public ViewItem getFather() {
        return father;
    }

    @Override
    public List<ViewItem> getChildren() {
        return children;
    }

    @Override
    public VItemId getItemId() {
        return new VItemId(item.viewItemId);
    }

    @Override
    public List<BItemId> getBasketItemIds() {
        return List.of(item.getItemId());
    }

    @Override
    public BasketItem getBasketItem() {
        return item;
    }

    @Override
    public PMLText getLabel(LanguageList languages) {
        return item.getLabel(languages);
    }

    /**
     * The position in the view, such as "1" or "1.2".
     */
    @Override
    public String getPositionNumber() {
        return positionNumber;
    }

    public void setPositionNumber(String positionNumber) {
        this.positionNumber = positionNumber;
    }
}
