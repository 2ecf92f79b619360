// Stand-in for the host server's set article item (the server is not available here).
package egr.eai.basket;

import java.util.Set;

public interface ISetArticleItem extends IArticleItem {

    Set<BItemId> getAllSetArticlePartIds() throws InconsistentStateException;
}
