// Stand-in for the host server's article item (the server is not available here).
package egr.eai.basket;

import egr.eai.exceptions.OperationNotSupportedException;
import egr.eai.product.IArticlePackagingInfo;
import egr.eai.types.PMLText;
import egr.eai.types.PMLTextMap;
import egr.epr.ieee754.Decimal64;
import egr.generic.LanguageList;

import java.nio.file.Path;

public interface IArticleItem extends IBasketItem {

    /**
     * The texts the user entered, by language.
     */
    PMLTextMap getUserDescription(DescrType type) throws InconsistentStateException;

    /**
     * The product data text in the first of the languages that has one.
     */
    PMLText getDescription(DescrType type, LanguageList languages) throws InconsistentStateException;

    boolean isInactivePosition(String ppName);

    Decimal64 getQuantity();

    IArticlePackagingInfo getArticlePackagingInfo() throws OperationNotSupportedException;

    String getArticleNumber();

    String getManufacturerId();

    String getManufacturerName();

    String getSeriesId();

    String getSeriesName();

    String getOFMLVariantCode();

    String getExternalReference();

    String getInternalNotes();

    String getSpecialModelInfo();

    String getAdditionalText();

    /**
     * The absolute path of the article's image, or null.
     */
    Path getImage();
}
