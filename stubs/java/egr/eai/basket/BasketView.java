// Stand-in for the host server's basket view (the server is not available here): a tree of view
// items over the whole basket, numbered "1", "1.2", ... below the top folder.
package egr.eai.basket;

import egr.eai.basket.pricing.IDocumentCalculation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BasketView implements IBasketView {

    private final UUID viewId;
    private final Basket basket;
    private final ViewItem root;
    private final Map<VItemId, ViewItem> items = new HashMap<>();
    private final Map<BItemId, ViewItem> itemsByBasketItem = new HashMap<>();

    BasketView(UUID viewId, Basket basket) {
        this.viewId = viewId;
        this.basket = basket;
        this.root = build(basket.topFolder, null, null);
    }

    private ViewItem build(BasketItem item, ViewItem father, String positionNumber) {
        ViewItem viewItem = ViewItem.of(item, father, positionNumber);
        items.put(viewItem.getItemId(), viewItem);
        itemsByBasketItem.put(item.getItemId(), viewItem);
        for (int i = 0; i < item.children.size(); i++) {
            String childPosition = positionNumber == null ? String.valueOf(i + 1) : positionNumber + "." + (i + 1);
            viewItem.getChildren().add(build(item.children.get(i), viewItem, childPosition));
        }
        return viewItem;
    }

    public UUID getViewId() {
        return viewId;
    }

    @Override
    public VItemId getTopFolderId() {
        return root.getItemId();
    }

    @Override
    public ViewItem getItem(VItemId id) throws UnknownItemIdException {
        ViewItem item = items.get(id);
        if (item == null) {
            throw new UnknownItemIdException("Unknown view item " + id.getId());
        }
        return item;
    }

    @Override
    public ViewItem getViewItem(BItemId id) {
        return itemsByBasketItem.get(id);
    }

    @Override
    public IDocumentCalculation getDocumentCalculation() {
        return basket.calculate(basket.topFolder, false);
    }
}
