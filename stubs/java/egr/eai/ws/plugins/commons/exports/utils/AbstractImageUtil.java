// Stand-in for the maker's commons-export library (not available here): finds article images.
package egr.eai.ws.plugins.commons.exports.utils;

import egr.eai.basket.IArticleItem;
import egr.eai.basket.IBasketItem;
import egr.eai.basket.IBasketViewItem;
import egr.eai.basket.InconsistentStateException;
import egr.eai.ws.plugins.commons.exports.ExportHelper;

import java.net.URI;

public abstract class AbstractImageUtil {

    protected ExportHelper helper;

    protected AbstractImageUtil(ExportHelper helper) {
        this.helper = helper;
    }

    public abstract boolean articleImageDisabled();

    public abstract boolean imageColumnsDisabled();

    /**
     * The absolute file URI of the article's image; null where images are disabled or there is
     * none.
     */
    public URI getImageUri(IBasketViewItem viewItem) {
        if (articleImageDisabled()) {
            return null;
        }
        try {
            IBasketItem item = viewItem.getBasketItem();
            if (item instanceof IArticleItem article && article.getImage() != null) {
                return article.getImage().toUri();
            }
            return null;
        } catch (InconsistentStateException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
