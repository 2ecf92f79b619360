// Stand-in for the host server's basket view (the server is not available here).
package egr.eai.basket;

import egr.eai.basket.pricing.IDocumentCalculation;

public interface IBasketView {

    VItemId getTopFolderId();

    IBasketViewItem getItem(VItemId id) throws UnknownItemIdException;

    /**
     * The view item of the basket item, or null.
     */
    IBasketViewItem getViewItem(BItemId id);

    /**
     * The calculation of the whole view; null without a pricing procedure.
     */
    IDocumentCalculation getDocumentCalculation();
}
