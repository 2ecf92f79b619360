// Stand-in for the host server's article item (the server is not available here): article data
// and the results of the host's pricing as the project file holds them.
package egr.eai.basket;

import egr.eai.basket.pricing.LineResult;
import egr.eai.product.ArticlePackagingInfo;
import egr.eai.product.IArticlePackagingInfo;
import egr.eai.types.PMLText;
import egr.eai.types.PMLTextMap;
import egr.epr.ieee754.Decimal64;
import egr.generic.LanguageList;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public class ArticleItem extends BasketItem implements IArticleItem {

    public String articleNumber;
    public String manufacturerId;
    public String manufacturerName;
    public String seriesId;
    public String seriesName;
    public String variantCode;
    public String externalReference;
    public String internalNotes;
    public String specialModelInfo;
    public String additionalText;
    public BigDecimal quantity = BigDecimal.ONE;
    public BigDecimal purchasePrice;
    public BigDecimal salesPrice;
    public LocalDate priceDate;
    /**
     * Product data texts by description type, then by language.
     */
    public Map<DescrType, Map<String, String>> description = Map.of();
    public Map<DescrType, Map<String, String>> userDescription = Map.of();
    /**
     * The image file, relative to the project file.
     */
    public String image;
    public boolean pseudo;
    public boolean nonOrder;
    public boolean nonOffer;
    public InactivePositionState inactive = InactivePositionState.Active;
    public ArticlePackagingInfo packaging;
    public List<TMRow> tableTexts = List.of();
    /**
     * The results of the pricing lines by line key ("level/counter").
     */
    public Map<String, LineResult> lines = Map.of();

    Path imagePath;

    /**
     * Active articles count in the sums of their folders.
     */
    public boolean isActive() {
        return !pseudo && inactive == InactivePositionState.Active;
    }

    @Override
    public PMLTextMap getUserDescription(DescrType type) {
        return new PMLTextMap(userDescription.get(type));
    }

    @Override
    public PMLText getDescription(DescrType type, LanguageList languages) {
        return PMLText.select(description.get(type), languages);
    }

    @Override
    public boolean isInactivePosition(String ppName) {
        return inactive.isInactivePosition(ppName);
    }

    @Override
    public Decimal64 getQuantity() {
        return Decimal64.valueOf(quantity);
    }

    @Override
    public IArticlePackagingInfo getArticlePackagingInfo() {
        return packaging;
    }

    @Override
    public String getArticleNumber() {
        return articleNumber;
    }

    @Override
    public String getManufacturerId() {
        return manufacturerId;
    }

    @Override
    public String getManufacturerName() {
        return manufacturerName;
    }

    @Override
    public String getSeriesId() {
        return seriesId;
    }

    @Override
    public String getSeriesName() {
        return seriesName;
    }

    @Override
    public String getOFMLVariantCode() {
        return variantCode;
    }

    @Override
    public String getExternalReference() {
        return externalReference;
    }

    @Override
    public String getInternalNotes() {
        return internalNotes;
    }

    @Override
    public String getSpecialModelInfo() {
        return specialModelInfo;
    }

    @Override
    public String getAdditionalText() {
        return additionalText;
    }

    @Override
    public Path getImage() {
        return imagePath;
    }
}
