// Stand-in for the host server's view item (the server is not available here).
package egr.eai.basket;

import egr.eai.types.PMLText;
import egr.generic.LanguageList;

import java.util.List;

public interface IBasketViewItem {

    IBasketViewItem getFather();

    List<? extends IBasketViewItem> getChildren();

    VItemId getItemId();

    List<BItemId> getBasketItemIds();

    IBasketItem getBasketItem() throws InconsistentStateException;

    PMLText getLabel(LanguageList languages);

    String getPositionNumber();
}
