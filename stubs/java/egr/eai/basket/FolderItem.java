// Stand-in for the host server's folder item (the server is not available here).
package egr.eai.basket;

import egr.eai.types.PMLText;
import egr.generic.LanguageList;

import java.util.Map;

public class FolderItem extends BasketItem implements IFolderItem {

    public Map<String, String> longText = Map.of();
    public boolean showSubTotal;

    public FolderItem() {
        itemType = ItemType.Folder;
    }

    public FolderItem(Map<String, String> label) {
        this();
        this.label = label;
    }

    @Override
    public PMLText getLongText(LanguageList languages) {
        return PMLText.select(longText, languages);
    }
}
