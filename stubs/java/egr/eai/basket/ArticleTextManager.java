// Stand-in for the host server's article text manager (the server is not available here): the
// table texts of each article in the project file.
package egr.eai.basket;

import egr.eai.exceptions.ArgumentException;
import egr.eai.types.PMLText;
import egr.generic.LanguageList;

import java.util.List;

public class ArticleTextManager {

    /**
     * The text table rows of an article; none for other items.
     */
    public List<TMRow> getTableRows(IBasketViewItem viewItem) throws InconsistentStateException {
        return viewItem.getBasketItem() instanceof ArticleItem article ? article.tableTexts : List.of();
    }

    public PMLText getText(IBasketViewItem viewItem, String textId, LanguageList languages, TMProductTextMode mode)
            throws ArgumentException, InconsistentStateException {
        for (TMRow row : getTableRows(viewItem)) {
            if (row.id.equals(textId)) {
                return PMLText.select(row.text, languages);
            }
        }
        throw new ArgumentException("Unknown text " + textId);
    }
}
