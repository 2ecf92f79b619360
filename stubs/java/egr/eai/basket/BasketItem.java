// Stand-in for the host server's basket item (the server is not available here): read from the
// project file, where the item type names the kind of item.
package egr.eai.basket;

import egr.eai.types.PMLText;
import egr.generic.LanguageList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "itemType",
        visible = true, defaultImpl = BasketItem.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = FolderItem.class, names = {"Folder", "Group", "BasketFolder"}),
    @JsonSubTypes.Type(value = ArticleItem.class, names = {"Article", "Aggregate", "PartialPlanning", "BasketArticle",
        "BasketAggregate", "BasketPartialPlanning", "OCDArticle", "UserArticle"}),
    @JsonSubTypes.Type(value = SetArticleItem.class, name = "SetArticle")
})
public class BasketItem implements IBasketItem, Cloneable {

    public ItemType itemType;
    public UUID id = UUID.randomUUID();
    /**
     * The id of the item in the basket's view.
     */
    public UUID viewItemId = UUID.randomUUID();
    public Map<String, String> label = Map.of();
    public List<BasketItem> children = new ArrayList<>();

    BasketItem father;
    Basket basket;

    /**
     * A copy with new ids and without father and children.
     */
    public BasketItem copy() {
        try {
            BasketItem copy = (BasketItem) clone();
            copy.id = UUID.randomUUID();
            copy.viewItemId = UUID.randomUUID();
            copy.children = new ArrayList<>();
            copy.father = null;
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void add(BasketItem child) {
        children.add(child);
    }

    public PMLText getLabel(LanguageList languages) {
        return PMLText.select(label, languages);
    }

    @Override
    public BasketItem getFather() {
        return father;
    }

    @Override
    public BItemId getItemId() {
        return new BItemId(id);
    }

    @Override
    public ItemType getItemType() {
        return itemType;
    }
}
