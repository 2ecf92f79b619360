// Stand-in for the host server's basket (the server is not available here).
package egr.eai.basket;

import egr.eai.basket.pricing.ICalculation;
import egr.eai.basket.pricing.PricingProcedure;
import egr.eai.exceptions.NameNotFoundException;
import egr.generic.DispRef;

import java.util.Optional;
import java.util.UUID;

public interface IBasket {

    BItemId getTopFolderId();

    IBasketItem getItem(BItemId id) throws UnknownItemIdException;

    /**
     * The view with the id; a null id names the basket's default view.
     */
    Optional<? extends IBasketView> getView(UUID viewId);

    /**
     * The basket's pricing procedure, or null.
     */
    PricingProcedure getPricingProcedure();

    ArticleTextManager getArticleTextManager();

    /**
     * The calculation of an item under the named pricing procedure; null without a pricing
     * procedure or for an item that is neither folder nor article. With pseudoAsActive, a pseudo
     * article is calculated as if it were active.
     */
    DispRef<? extends ICalculation> initCalculation(BItemId id, String ppName, boolean pseudoAsActive)
            throws UnknownItemIdException, NameNotFoundException;
}
