// Stand-in for the maker's commons-export library (not available here): the texts and ids of the
// article behind a view item; null for other items.
package egr.eai.ws.plugins.commons.exports.model;

import egr.eai.basket.DescrType;
import egr.eai.basket.IArticleItem;
import egr.eai.basket.IBasketViewItem;
import egr.eai.basket.InconsistentStateException;
import egr.eai.types.PMLText;
import egr.eai.types.PMLTextMap;
import egr.eai.ws.plugins.commons.exports.ExportHelper;
import egr.generic.LanguageList;

public class ArticleTextData {

    private final IArticleItem article;
    private final LanguageList languages;

    public ArticleTextData(IBasketViewItem viewItem, ExportHelper helper) throws InconsistentStateException {
        this.article = viewItem.getBasketItem() instanceof IArticleItem item ? item : null;
        this.languages = helper.productDataLanguages;
    }

    /**
     * The user's text (in the first of the product data languages that has one) or the product
     * data text.
     */
    public String getText(DescrType type, boolean userText) throws InconsistentStateException {
        if (article == null) {
            return null;
        }
        if (!userText) {
            PMLText text = article.getDescription(type, languages);
            return text != null ? text.toPlainString() : null;
        }
        PMLTextMap texts = article.getUserDescription(type);
        for (String language : languages) {
            if (texts.containsKey(language)) {
                return texts.get(language).toPlainString();
            }
        }
        return null;
    }

    public String getArticleNumber() {
        return article != null ? article.getArticleNumber() : null;
    }

    public String getExternalRef() {
        return article != null ? article.getExternalReference() : null;
    }

    public String getManufacturerId() {
        return article != null ? article.getManufacturerId() : null;
    }

    public String getManufacturerName() {
        return article != null ? article.getManufacturerName() : null;
    }

    public String getSeriesId() {
        return article != null ? article.getSeriesId() : null;
    }

    public String getSeriesName() {
        return article != null ? article.getSeriesName() : null;
    }

    public String getOFMLVariantCode() {
        return article != null ? article.getOFMLVariantCode() : null;
    }

    public String getInternalNotes() {
        return article != null ? article.getInternalNotes() : null;
    }

    public String getSpecialModelInfo() {
        return article != null ? article.getSpecialModelInfo() : null;
    }

    public String getAdditionalText() {
        return article != null ? article.getAdditionalText() : null;
    }
}
