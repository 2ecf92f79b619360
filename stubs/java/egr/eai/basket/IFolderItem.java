// Stand-in for the host server's folder item (the server is not available here).
package egr.eai.basket;

import egr.eai.types.PMLText;
import egr.generic.LanguageList;

public interface IFolderItem extends IBasketItem {

    PMLText getLabel(LanguageList languages);

    PMLText getLongText(LanguageList languages);
}
