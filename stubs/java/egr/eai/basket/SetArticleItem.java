// Stand-in for the host server's set article item (the server is not available here): its parts
// are its children.
package egr.eai.basket;

import java.util.LinkedHashSet;
import java.util.Set;

public class SetArticleItem extends ArticleItem implements ISetArticleItem {

    @Override
    public Set<BItemId> getAllSetArticlePartIds() {
        Set<BItemId> ids = new LinkedHashSet<>();
        children.forEach(part -> ids.add(part.getItemId()));
        return ids;
    }
}
