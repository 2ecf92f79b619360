// Stand-in for the maker's commons-export library (not available here): one row of a project
// sorted by manufacturer: a manufacturer folder (below the top folder), a series folder (below
// that) or an article, with its prices.
package egr.eai.ws.plugins.commons.exports.model;

import egr.eai.basket.DescrType;
import egr.eai.basket.IArticleItem;
import egr.eai.basket.IArticleViewItem;
import egr.eai.basket.IBasketItem;
import egr.eai.basket.IBasketViewItem;
import egr.eai.basket.IFolderItem;
import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.UnknownItemIdException;
import egr.eai.basket.pricing.ICalculation;
import egr.eai.basket.pricing.IDocumentCalculation;
import egr.eai.exceptions.FeatureNotEnabledException;
import egr.eai.exceptions.NameNotFoundException;
import egr.eai.types.PMLText;
import egr.eai.ws.plugins.commons.exports.ExportHelper;
import egr.eai.ws.plugins.commons.exports.calc.CalculationLine;
import egr.eai.ws.plugins.commons.exports.calc.CalculationUtil;
import egr.generic.DispRef;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

public class BaseExportArticle {

    private final boolean isSubTotal;
    private final boolean isManufacturerFolder;
    private final boolean isSeriesFolder;
    private final String manufacturer;
    private final String manufacturerName;
    private final String series;
    private final String seriesName;
    private final String originalProjectPosition;
    private final String articleNo;
    private final String label;
    private final BigDecimal quantityValue;
    private final PriceInfo priceInfo;
    private final List<CalculationLine> lines;
    private final CalculationUtil calculationUtil;

    public BaseExportArticle(IBasketViewItem viewItem, ExportHelper helper, boolean isSubTotal)
            throws InconsistentStateException, FeatureNotEnabledException {
        this.isSubTotal = isSubTotal;
        this.calculationUtil = new CalculationUtil(helper);
        IBasketItem item = viewItem.getBasketItem();
        boolean isFolder = item instanceof IFolderItem;
        isManufacturerFolder = isFolder && viewItem.getFather().getFather() == null;
        isSeriesFolder = isFolder && !isManufacturerFolder;

        // A folder takes manufacturer and series from the first article beneath it.
        IArticleItem article = firstArticle(viewItem);
        ArticleTextData textData = new ArticleTextData(viewItem, helper);
        manufacturer = article != null ? article.getManufacturerId() : null;
        manufacturerName = article != null ? article.getManufacturerName() : null;
        series = article != null && !isManufacturerFolder ? article.getSeriesId() : null;
        seriesName = article != null && !isManufacturerFolder ? article.getSeriesName() : null;
        originalProjectPosition = viewItem.getPositionNumber();
        articleNo = textData.getArticleNumber();
        String userLabel = textData.getText(DescrType.Short, true);
        if (userLabel != null) {
            label = userLabel;
        } else if (isFolder) {
            PMLText folderLabel = ((IFolderItem) item).getLabel(helper.productDataLanguages);
            label = folderLabel != null ? folderLabel.toPlainString() : null;
        } else {
            label = textData.getText(DescrType.Short, false);
        }
        quantityValue = viewItem instanceof IArticleViewItem articleViewItem
                ? articleViewItem.getQuantity().bigDecimalValue() : BigDecimal.ZERO;

        ICalculation calculation = null;
        try {
            DispRef<? extends ICalculation> calculationRef = calculationUtil.initViewItemCalculation(viewItem);
            calculation = calculationRef != null ? calculationRef.get() : null;
        } catch (UnknownItemIdException | NameNotFoundException ex) {
            throw new InconsistentStateException(ex, "Failed to initialize calculation!");
        }
        Optional<IDocumentCalculation> documentCalculation = helper.getCalculation();
        if (calculation != null && documentCalculation.isPresent()) {
            priceInfo = new PriceInfo(new Prices(documentCalculation.get(), calculation, helper.sessionLocale, true),
                    new Prices(documentCalculation.get(), calculation, helper.sessionLocale, false));
            lines = calculationUtil.getAllLines(calculation);
        } else {
            priceInfo = null;
            lines = List.of();
        }
    }

    private static IArticleItem firstArticle(IBasketViewItem viewItem) throws InconsistentStateException {
        if (viewItem.getBasketItem() instanceof IArticleItem article) {
            return article;
        }
        for (IBasketViewItem child : viewItem.getChildren()) {
            IArticleItem article = firstArticle(child);
            if (article != null) {
                return article;
            }
        }
        return null;
    }

    public boolean getIsSubTotal() {
        return isSubTotal;
    }

    public boolean getIsManufacturerFolder() {
        return isManufacturerFolder;
    }

    public boolean getIsSeriesFolder() {
        return isSeriesFolder;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getSeries() {
        return series;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getOriginalProjectPosition() {
        return originalProjectPosition;
    }

    public String getArticleNo() {
        return articleNo;
    }

    public String getLabel() {
        return label;
    }

    public BigDecimal getQuantityValue() {
        return quantityValue;
    }

    public Optional<PriceInfo> getPriceInfo() {
        return Optional.ofNullable(priceInfo);
    }

    public Optional<CalculationLine> getLineByTag(String tag) {
        return calculationUtil.findLineByTag(lines, tag);
    }
}
