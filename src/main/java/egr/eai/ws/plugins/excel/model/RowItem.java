/*
 * Turns one basket view item into a spreadsheet row: a list of typed cell values, a parallel list
 * of header cells, and a list of break markers where column groups begin. The constructor gathers
 * the helpers, the image path and the item's calculation sheet, then fills the row in a fixed
 * order: text and flag cells, quantity, packaging figures, price date, standard prices, then one
 * or more cells per calculation line. Headers are derived from the finished cell list, one per
 * cell. Separate accessors serve a report layout: a combined description text, a selected set of
 * calculation lines and the gross sales price line. Most lookup failures are reported through
 * helper.supErrHandler and replaced by an empty, null, zero or false value, so a row can still be
 * built for an incomplete item.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.basket.BItemId;
import egr.eai.basket.DescrType;
import egr.eai.basket.IArticleItem;
import egr.eai.basket.IArticleViewItem;
import egr.eai.basket.IBasket;
import egr.eai.basket.IBasketItem;
import egr.eai.basket.IBasketViewItem;
import egr.eai.basket.IFolderItem;
import egr.eai.basket.IFolderViewItem;
import egr.eai.basket.ISetArticleItem;
import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.ItemType;
import egr.eai.basket.TMProductTextMode;
import egr.eai.basket.TMRow;
import egr.eai.basket.UnknownItemIdException;
import egr.eai.basket.pricing.CalculationRule;
import egr.eai.basket.pricing.ICalculation;
import egr.eai.basket.pricing.IConditionType;
import egr.eai.basket.pricing.ISubtotalType;
import egr.eai.basket.pricing.LineType;
import egr.eai.exceptions.ArgumentException;
import egr.eai.exceptions.DataProcessingException;
import egr.eai.exceptions.DatabaseException;
import egr.eai.exceptions.NameNotFoundException;
import egr.eai.exceptions.OperationNotSupportedException;
import egr.eai.product.IArticlePackagingInfo;
import egr.eai.types.Money;
import egr.eai.types.PMLText;
import egr.eai.types.PMLTextMap;
import egr.eai.types.Quantity;
import egr.eai.types.UnitOfMeasure;
import egr.eai.ws.plugins.commons.exports.CommonSettings;
import egr.eai.ws.plugins.commons.exports.calc.CalculationLine;
import egr.eai.ws.plugins.commons.exports.calc.CalculationUtil;
import egr.eai.ws.plugins.commons.exports.model.ArticleTextData;
import egr.eai.ws.plugins.excel.WorkbookHelper;
import egr.eai.ws.plugins.excel.model.CellValue.CellType;
import egr.epr.ieee754.Decimal64;
import egr.generic.DispRef;

import java.math.BigDecimal;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * One row per view item, built completely in the constructor. The getters return the internal
 * lists themselves, so anything a caller adds to or removes from them changes this row.
 */
public class RowItem {

    /**
     * Fixed-size list from Arrays.asList: set() works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> BASE_PRICE_ACCESS_METHODS
            = Arrays.asList("BPR00", "BPR01");
    
    /**
     * The three description types for which initTextFields emits two cells each: the product text,
     * and the user text whose id has a QUOTE_ prefix.
     */
    public static final List<DescrType> TEXT_FIELDS
          = Arrays.asList(DescrType.Short, 
                          DescrType.Long,
                          DescrType.Features);
    
    /**
     * The same two text ids that initTextFields passes to CellValue.from for the special model
     * info cell and the additional text cell.
     */
    public static final List<String> ADD_TEXT_FIELDS 
        = Arrays.asList("71", "@add");
    
    private final IBasketItem basketItem;
    /**
     * Header cells that mark where a column group starts: the packaging block, the price date, and
     * each calculation text or break line that is followed by a priced line.
     */
    private final List<CellValue<String>> columnBreaks;
    /**
     * Header cells, filled last in initFields by mapping each entry of fields in order, so the
     * index of a header always matches the index of its cell.
     */
    private final List<CellValue<String>> columns;
    /**
     * Raw CellValue because the cells carry different value types (String, Double, LocalDate). The
     * list order is the column order of the sheet.
     */
    private final List<CellValue> fields;
    private final WorkbookHelper helper;
    /**
     * Set from the constructor's isTotal argument and only read back through isSubTotal(); it
     * plays no part in building the cells.
     */
    private final boolean isSubTotal;
    private final IBasketViewItem viewItem;
    /**
     * Null when no calculation could be set up for the item; every method that reads it checks for
     * null first and then adds nothing or returns an empty result.
     */
    private final CalculationSheet calcSheet;
    private final ArticleTextData textData;
    /**
     * Only the path part of an absolute image URI, or null; see getImagePath.
     */
    private final String imagePath;
    private final CalculationUtil calcUtil;

    /**
     * The assignment order matters: helper, viewItem, calcUtil, textData, basketItem and imagePath
     * must be set before initCalculationSheet and initFields, because those read them, and
     * calcSheet must be set before initFields because the calculation cells depend on it. The
     * constructor throws InconsistentStateException when the basket item cannot be read or the
     * text or price cells fail.
     */
    public RowItem(IBasketViewItem viewItem,
                   WorkbookHelper helper,
                   boolean isTotal)
            throws InconsistentStateException {
        this.helper = helper;
        this.isSubTotal = isTotal;
        this.viewItem = viewItem;

        this.calcUtil = new CalculationUtil(helper);
        this.textData = new ArticleTextData(viewItem, helper);
        this.basketItem = viewItem.getBasketItem();
        // Resolved before initFields because initTextFields chooses an IMAGE cell or an empty TEXT
        // cell depending on whether this is null.
        this.imagePath = getImagePath();

        // The three lists start empty and are filled only by initFields.
        this.fields = new ArrayList<>(); 
        this.columns = new ArrayList<>();
        this.columnBreaks = new ArrayList<>();

        // Assigned before initFields so that initStandardCalculationFields and
        // initCalculationFields see the sheet or its absence.
        this.calcSheet = initCalculationSheet();
        initFields();
    }

    public Optional<String> getAbsoluteImagePath() {
        return Optional.ofNullable(imagePath);
    }

    public List<CellValue<String>> getColumnBreaks() {
        return columnBreaks;
    }

    public List<CellValue<String>> getColumns() {
        return columns;
    }

    public List<CellValue> getFields() {
        return fields;
    }

    /**
     * @return the gross sales price calculation line
     */
    public Optional<CalculationLine> getGrossSalesPrice() {
        // Without a calculation sheet there is no price line to return.
        if (calcSheet == null) {
            return Optional.empty();
        }

        // Lines are searched in sheet order, so if several carry the GROSS_SALES_PRICE tag only
        // the first one is returned.
        List<CalculationLine> lines = calcSheet.getLines();
        return lines.stream()
                .filter(l -> l.getTags().contains(PricingTags.GROSS_SALES_PRICE))
                .findFirst();
    }

    public String getPositionNumber() {
        return viewItem.getPositionNumber().toString();
    }

    public String getExternalRef() {
        return textData.getExternalRef();
    }

    public LocalDate getPriceDate() {

        // The price date exists only on article view items; folders and other items give null,
        // which initFields stores in the PRICE_DATE cell as it is.
        IArticleViewItem artViewItem = null;
        if (viewItem instanceof IArticleViewItem) {
            artViewItem = (IArticleViewItem) viewItem;
        }
        if (artViewItem == null) {
            return null;
        }

        try {
            return artViewItem.getPriceDate();
        } catch (InconsistentStateException ex) {
            // A failed lookup is reported and treated like a missing date, so the row is still
            // built.
            helper.supErrHandler.err("item-missing-pricedate", "item",
                    ex, "Failed to get article price date!");
        }
        return null;
    }

    public BigDecimal getQuantity() {
        // Zero, not null, for items that are not articles or whose quantity cannot be read.
        return getItemQuantity(viewItem);
    }

    /**
     * @return lines only relevant when generating reports excel sheet
     */
    public List<CalculationLine> getReportCalculationLines()
            throws InconsistentStateException {
        // No calculation, no report lines.
        if (calcSheet == null) {
            return Collections.emptyList();
        }

        List<CalculationLine> lines = calcSheet.getLines();
        // Lines are collected in a fixed report order: variable prices, discounts, rounding, item
        // net value, then eco tax. The returned list keeps this order.
        List<CalculationLine> reportLines = new ArrayList<>(); 

        // Only variable price lines whose access method is one of the shared additional-price
        // methods and whose value is valid are considered.
        List<CalculationLine> varPriceLines = lines.stream()
                .filter(l -> CommonSettings.ADDPRICES_ACCESS_METHODS
                        .contains(l.getAccessMethod())
                        && l.isValidValue())
                .collect(Collectors.toList()); 
        // A single variable price line is left out; they are listed only when there are two or
        // more. For example, one valid line adds nothing, while three valid lines add all three.
        if (varPriceLines.size() > 1) {
            reportLines.addAll(varPriceLines); 
        }

        // add DISCOUNT line if present:
        lines.stream()
                .filter(l -> l.getTags().contains(PricingTags.DISCOUNT))
                .forEach(reportLines::add);

        // add rounding line if present and visible:
        calcUtil.findLineByType(lines, "RND10").filter(
                l -> !l.isInactive() && !l.isInvisible() && !l.isZero())
                .ifPresent(reportLines::add);
                    
        // add ITEM_NET_VALUE if present
        if (isPseudoArticle()) {

            // For a pseudo article the net value line is taken from a separate pseudo calculation
            // rather than from this row's sheet. A failure here is thrown as IllegalStateException
            // instead of being reported and ignored, so it reaches the caller.
            try {
                DispRef<? extends ICalculation> pseudoItemCalcRef
                        = calcUtil.initPseudoViewItemCalculation(viewItem);
                // A null calculation reference gives an empty line list, so no net value line is
                // added.
                List<CalculationLine> pseudoCalculationLines
                        = pseudoItemCalcRef != null
                        ? calcUtil.getAllLines(pseudoItemCalcRef.get())
                        : Collections.emptyList();

                // Only the first line tagged ITEM_NET_VALUE is used, even if more carry the tag.
                pseudoCalculationLines.stream()
                        .filter(l -> l.getTags().contains(PricingTags.ITEM_NET_VALUE))
                        .findFirst()
                        .ifPresent(reportLines::add);

            } catch (InconsistentStateException
                    | UnknownItemIdException
                    | NameNotFoundException e) {
                throw new IllegalStateException(
                        "Failed to get pseudo article ITEM_NET_VALUE!", e);
            }

        } else {
            // Non-pseudo items take the first ITEM_NET_VALUE line of their own sheet.
            lines.stream().filter(l -> l.getTags().contains(PricingTags.ITEM_NET_VALUE))
                    .findFirst()
                    .ifPresent(reportLines::add);
        }

        // add ecoTax line if present
        lines.stream().filter(line -> line.isEcoTax()).forEach(reportLines::add);

        // remove invalid lines from reportLines
        return reportLines.stream().filter(CalculationLine::isValidValue)
                .collect(Collectors.toList());
    }

    /**
     * Builds a description string containing article number, short-,
     * long- and variant-text if available.
     *
     * @return the description string
     */
    public String getReportDescription() {

        // Both lookups give empty when the basket item cannot be read, so such an item falls into
        // the label branch below.
        Optional<IArticleItem> articleItem = getArticleItem();
        Optional<IFolderItem> folderItem = getFolderItem();

        // Three cases: folders join label and long text, other non-articles return their view
        // label, and articles build a multi-part text. Any failure in the outer try is reported
        // and gives "".
        try {
            // Folder description:
            if (folderItem.isPresent()) {
                // Blank or null parts are dropped before joining with a newline, so a folder with
                // only a label returns just the label and a folder with neither returns "".
                IFolderItem foldItem = folderItem.get();
                PMLText pmlLabel = foldItem.getLabel(helper.productDataLanguages);
                PMLText pmlLongText = foldItem.getLongText(helper.productDataLanguages);
                String label = pmlLabel != null ? pmlLabel.toPlainString() : null;
                String longText = pmlLongText != null ? pmlLongText.toPlainString() : null;

                return Stream.of(label, longText)
                        .filter(StringUtils::isNotBlank)
                        .collect(Collectors.joining("\n"));
            } else if (!articleItem.isPresent()) {
                // Can return null when the view item has no label, unlike the other branches,
                // which return "" when nothing is found.
                PMLText pmlLabel = viewItem.getLabel(helper.productDataLanguages);
                return pmlLabel != null ? pmlLabel.toPlainString() : null;
            }

            // Parts are added in this order: number and short text, manufacturer and series, long
            // text, variant text, then table texts. Each non-blank part becomes its own line.
            IArticleItem artItem = articleItem.get();
            List<String> descrParts = new ArrayList<>();

            // Short Text
            PMLTextMap shortTextMap = artItem.getUserDescription(DescrType.Short);
            String shortText = null;
            // A user-entered text wins: the first entry of the user description map is used, and
            // only if it is missing or blank does the product description in the product data
            // languages fill in.
            if (!shortTextMap.isEmpty()) {
                PMLText pmlShortText = shortTextMap.firstEntry().getValue();
                shortText = pmlShortText != null ? pmlShortText.toPlainString() : null;
            }
            if (StringUtils.isBlank(shortText)) {
                PMLText pmlShortText = artItem.getDescription(DescrType.Short, helper.productDataLanguages);
                shortText = pmlShortText != null ? pmlShortText.toPlainString() : null;
            }
            // joinedLabelPart skips blanks, so article number "A-1" with short text "Desk" gives
            // "A-1 | Desk", a missing number gives "Desk", and both blank give null, which is not
            // added.
            String label = joinedLabelPart(getArticleNo(), shortText);
            if (StringUtils.isNotBlank(label)) {
                descrParts.add(label);
            }

            // Manufacturer | Series
            String series = joinedLabelPart(textData.getManufacturerName(),
                                            textData.getSeriesName());
            // Same rule as the label: "maker | series", or whichever one is present, or nothing.
            if (StringUtils.isNotBlank(series)) {
                descrParts.add(series);
            }

            // Long Text
            PMLTextMap longTextMap = artItem.getUserDescription(DescrType.Long);
            String longText = null;
            // Same user-first, product-fallback choice as for the short text.
            if (!longTextMap.isEmpty()) {
                PMLText pmlLongText = longTextMap.firstEntry().getValue();
                longText = pmlLongText != null ? pmlLongText.toPlainString() : null;
            }
            if (StringUtils.isBlank(longText)) {
                PMLText pmlLongText = artItem.getDescription(DescrType.Long, helper.productDataLanguages);
                longText = pmlLongText != null ? pmlLongText.toPlainString() : null;
            }
            if (StringUtils.isNotBlank(longText)) {
                descrParts.add(longText);
            }

            // Features Text
            if (helper.getExportRequest().showVariantText) {
                // The variant text is included only when the export request asks for variant text,
                // with the same user-first choice.
                PMLTextMap variantTextMap = artItem.getUserDescription(DescrType.Features);
                String variantText = null;
                if (!variantTextMap.isEmpty()) {
                    PMLText pmlVariantText = variantTextMap.firstEntry().getValue();
                    variantText = pmlVariantText != null ? pmlVariantText.toPlainString() : null;
                }
                if (StringUtils.isBlank(variantText)) {
                    PMLText pmlVariantText = artItem.getDescription(DescrType.Features, helper.productDataLanguages);
                    variantText = pmlVariantText != null ? pmlVariantText.toPlainString() : null;
                }
                if (StringUtils.isNotBlank(variantText)) {
                    descrParts.add(variantText);
                }
            }

            // take table values
            try {
                // Extra texts come from the article text manager's table. Rows typed as product
                // data text are skipped; the others are read in ProductDataText mode and added
                // when not blank.
                List<TMRow> rows = helper.articleTextManager.getTableRows(viewItem);
                for (TMRow row : rows) {
                    if (row.getTextType().isProductDataText()) {
                        continue;
                    }
                    PMLText pmlText = helper.articleTextManager.getText(viewItem,
                            row.getTextId(),
                            helper.productDataLanguages,
                            TMProductTextMode.ProductDataText);
                    String value = pmlText != null ? pmlText.toPlainString() : null;
                    if (StringUtils.isNotBlank(value)) {
                        descrParts.add(value);
                    }
                }
            } catch (RuntimeException
                    | InconsistentStateException
                    | ArgumentException ex) {
                // A failure here is reported, but the parts gathered so far are still joined and
                // returned.
                helper.supErrHandler.err("item-text-error", "item",
                        ex, "Failed to get additional texts from articleTextManager");
                // always continue
            }

            // An article with no usable text gives "" rather than null.
            if (descrParts.isEmpty()) {
                return "";
            }

            return String.join("\n", descrParts);

        } catch (RuntimeException
                | InconsistentStateException
                | DataProcessingException
                | DatabaseException ex) {
            // Any failure while building the description is reported and gives "", never an
            // exception.
            helper.supErrHandler.err("item-text-error", "item",
                    ex, "Failed to build report description!");
            return "";
        }
    }

    /**
     * Maps the item type to one of six labels. isFolder and isSetArticle compare against these
     * strings, so changing a label also changes those checks. For example, Group and BasketFolder
     * both count as "Folder", and any type not listed gives "Undefined".
     */
    public String getType() {
        ItemType type = basketItem.getItemType();
        switch (type) {
            case Folder:
            case Group:
            case BasketFolder:
                return "Folder";
            case Article:
            case Aggregate:
            case PartialPlanning:
            case BasketArticle:
            case BasketAggregate:
            case BasketPartialPlanning:
            case OCDArticle:
                return "Article";
            case UserArticle:
                return "CustomArticle";
            case SetArticle:
                return "ArticleSet";
            case AddText:
                return "Text";
            default:
                return "Undefined";
        }
    }

    public boolean isFolder() {
        return "Folder".equals(getType());
    }

    public boolean isSetArticle() {
        return "ArticleSet".equals(getType());
    }

    /**
     * @return true if row is of type subtotal
     */
    public boolean isSubTotal() {
        return isSubTotal;
    }

    /**
     * @return true if 'sub total' should be displayed
     */
    public boolean showTotal() {
        // Only folder view items can show a subtotal; for anything else, or when the flag cannot
        // be read, the answer is false.
        Optional<IFolderViewItem> folderViewItem = getFolderViewItem();

        try {
            return folderViewItem.isPresent() && folderViewItem.get().getShowSubTotal();
        } catch (RuntimeException | InconsistentStateException ex) {
            // return default above
        }
        return false;
    }

    /**
     * Adds, for each article part of a set, its net weight, tare weight and volume times the part
     * quantity to the three accumulators. A part with a missing value adds zero. For example, a
     * part with a net weight of 2 in the default weight unit and quantity 3 adds 6.
     */
    private void collectPackagingInfo(ISetArticleItem setArticle,
                                      Consumer<BigDecimal> weightAccumulator,
                                      Consumer<BigDecimal> tareWeightAccumulator,
                                      Consumer<BigDecimal> volumeAccumulator) {

        try {
            // Set parts are looked up by id in the whole basket held by the helper.
            IBasket basket = helper.basket;
            Set<BItemId> setPartIds = setArticle.getAllSetArticlePartIds();
            // A failure on one part is reported and the loop goes on with the next part; a failure
            // to get the id set is reported and leaves the accumulators empty.
            for (BItemId bItemId : setPartIds) {
                try {
                    IBasketItem bItem = basket.getItem(bItemId);
                    // Parts that are not articles, inactive positions (checked with an empty name)
                    // and parts without packaging info add nothing.
                    if (!(bItem instanceof IArticleItem)) {
                        continue;
                    }
                    IArticleItem articleItem = (IArticleItem) bItem;
                    if (articleItem.isInactivePosition("")) {
                        continue;
                    }
                    BigDecimal quantity = articleItem.getQuantity().bigDecimalValue();
                    IArticlePackagingInfo packInfo = articleItem.getArticlePackagingInfo();
                    if (packInfo == null) {
                        continue;
                    }

                    // Each value is converted to the shared default unit before it is added, so
                    // parts measured in different units can be summed.
                    weightAccumulator.accept(getPackInfoValue(packInfo.getNetWeight(),
                            CommonSettings.DEFAULT_WEIGHT_UNIT,
                            quantity));
                    tareWeightAccumulator.accept(getPackInfoValue(packInfo.getTareWeight(),
                            CommonSettings.DEFAULT_WEIGHT_UNIT,
                            quantity));
                    volumeAccumulator.accept(getPackInfoValue(packInfo.getVolume(),
                            CommonSettings.DEFAULT_VOLUME_UNIT,
                            quantity));

                } catch (UnknownItemIdException | OperationNotSupportedException e) {
                    helper.supErrHandler.err("item-packinfo-error", "item",
                            e, "Failed to collect item packaging information");
                }
            }

        } catch (InconsistentStateException ex) {
            helper.supErrHandler.err("item-packinfo-error", "item", ex,
                    "Failed to get SetArticle part ids!");
        }
    }

    private Optional<IArticleItem> getArticleItem() {
        return getArticleItem(viewItem);
    }
    
    private Optional<IFolderItem> getFolderItem() {
        return getFolderItem(viewItem);
    }
    
    /**
     * A basket item of another kind is mapped to null, which Optional.map turns into empty; an
     * unreadable basket item also gives empty.
     */
    private Optional<IArticleItem> getArticleItem(IBasketViewItem item) {
        try {
            return Optional.ofNullable(item.getBasketItem())
                    .map(bItem -> {
                        if (bItem instanceof IArticleItem) {
                            return (IArticleItem) bItem;
                        }
                        return null;
                    });
        } catch (InconsistentStateException ex) {
            return Optional.empty();
        }
    }
    
    /**
     * Same pattern as getArticleItem, but for folder items.
     */
    private Optional<IFolderItem> getFolderItem(IBasketViewItem item) {
        try {
            return Optional.ofNullable(item.getBasketItem())
                    .map(bItem -> {
                        if (bItem instanceof IFolderItem) {
                            return (IFolderItem) bItem;
                        }
                        return null;
                    });
        } catch (InconsistentStateException ex) {
            return Optional.empty();
        }
    }

    private String getArticleNo() throws DatabaseException, DataProcessingException {
        return textData.getArticleNumber();
    }

    /**
     * Set articles get totals over their parts; plain articles get their own packaging info scaled
     * by their quantity; everything else gets PackagingInfo.INVALID.
     */
    private PackagingInfo getArticlePackagingInfo()
            throws InconsistentStateException {
        if (isSetArticle()) {
            return getSetArticlePackInfo();
        }

        Optional<IArticleItem> articleItem = getArticleItem();
        if (!articleItem.isPresent()) {
            // also for folders
            return PackagingInfo.INVALID;
        }

        try {
            IArticlePackagingInfo packInfo = articleItem.get().getArticlePackagingInfo();
            if (packInfo == null) {
                return PackagingInfo.INVALID;
            }
            // The article's own quantity is passed along with the packaging info.
            return new PackagingInfo(packInfo, articleItem.get().getQuantity().bigDecimalValue());
        } catch (OperationNotSupportedException ex) {
            helper.supErrHandler.err("item-packinfo-error", "item", ex,
                    "Failed to get packaging info");
            return PackagingInfo.INVALID;
        }

    }

    private Optional<IArticleViewItem> getArticleViewItem(IBasketViewItem item) {
        if (item instanceof IArticleViewItem) {
            return Optional.of((IArticleViewItem) item);
        }
        return Optional.empty();
    }

    private Optional<IFolderViewItem> getFolderViewItem() {
        if (viewItem instanceof IFolderViewItem) {
            return Optional.of((IFolderViewItem) viewItem);
        }
        return Optional.empty();
    }

    /**
     * Non-article items give zero. For an article whose quantity throws, the lambda returns null,
     * which makes the Optional empty, so the result is also zero.
     */
    private BigDecimal getItemQuantity(IBasketViewItem item) {
        return getArticleViewItem(item)
                .map(artItem -> {
                    try {
                        return artItem.getQuantity();
                    } catch (InconsistentStateException ex) {
                        return null;
                    }
                })
                .map(qty -> qty.bigDecimalValue())
                .orElse(BigDecimal.ZERO);
    }

    /**
     * Gives zero when the quantity is missing, invalid or null, or when unit or multiplier is
     * missing, so a part without a figure adds nothing to the sums. Otherwise the value is
     * converted to the unit and multiplied by the part quantity.
     */
    private BigDecimal getPackInfoValue(Quantity qty,
                                        UnitOfMeasure unit,
                                        BigDecimal quantity) {
        if (qty == null
                || qty.isInvalid()
                || qty.isNull()
                || unit == null
                || quantity == null) {
            return BigDecimal.ZERO;
        }

        return qty.convertTo(unit).multiply(Decimal64.valueOf(quantity))
                .getValue().bigDecimalValue();

    }

    /**
     * Builds one numeric cell for a packaging column. Measure columns take a Quantity converted to
     * the column unit; the two count columns take a plain count.
     */
    private CellValue<Double> getPackInfoValueFor(PackagingInfo packInfo,
                                                  PackageColumn column) {
        Double value = null;
        Quantity qty = null;
        // Columns not listed leave both value and qty null, which gives an empty number cell.
        switch (column) {
            case WIDTH:
                qty = packInfo.getWidth();
                break;
            case HEIGHT:
                qty = packInfo.getHeight();
                break;
            case DEPTH:
                qty = packInfo.getDepth();
                break;
            case VOLUME:
                qty = packInfo.getVolume();
                break;
            case TARE_WEIGHT:
                qty = packInfo.getTareWeight();
                break;
            case NET_WEIGHT:
                qty = packInfo.getNetWeight();
                break;
            case TOTAL_VOLUME:
                qty = packInfo.getTotalVolume();
                break;
            case TOTAL_TARE_WEIGHT:
                qty = packInfo.getTotalTareWeight();
                break;
            case TOTAL_NET_WEIGHT:
                qty = packInfo.getTotalNetWeight();
                break;
            case ITEMS_PER_PACKUNIT:
                // A count of -1 becomes null, so an unknown count shows as an empty cell instead
                // of -1. For example, 4 gives 4.0 and -1 gives null.
                value = (double) packInfo.getItemsPerPackUnit();
                value = value == -1 ? null : value;
                break;
            case PACKUNITS_PER_ARTICLE:
                value = (double) packInfo.getPackUnitsPerArticle();
                value = value == -1 ? null : value;
                break;
            default:
                // stays null
        }

        final UnitOfMeasure unit = column.getUnit();
        // A column whose unit is ZZ is never converted, so a measure column with that unit stays
        // null; the count columns keep their value because their qty is null.
        if (!UnitOfMeasure.ZZ.equals(unit) && qty != null
                && qty.isValid() && !qty.isNull()) {
            value = qty.convertTo(unit).getValue().doubleValue();
        }

        return CellValue.from(value, CellType.NUMBER, column);
    }

    private Optional<ISetArticleItem> getSetArticleItem(IBasketViewItem item) {
        try {
            // Same pattern as getArticleItem, but for set article items.
            return Optional.ofNullable(item.getBasketItem())
                    .map(bItem -> {
                        if (bItem instanceof ISetArticleItem) {
                            return (ISetArticleItem) bItem;
                        }
                        return null;
                    });
        } catch (InconsistentStateException ex) {
            return Optional.empty();
        }
    }

    private PackagingInfo getSetArticlePackInfo() {

        Optional<ISetArticleItem> optSetArticle = getSetArticleItem(viewItem);
        if (!optSetArticle.isPresent()) {
            return PackagingInfo.INVALID;
        }
        
        ISetArticleItem setArticle = optSetArticle.get();
        // Stream.Builder is also a Consumer, so the builders can be passed straight to
        // collectPackagingInfo and summed afterwards.
        Stream.Builder<BigDecimal> weightAccumulator = Stream.builder();
        Stream.Builder<BigDecimal> tareWeightAccumulator = Stream.builder();
        Stream.Builder<BigDecimal> volumeAccumulator = Stream.builder();
        collectPackagingInfo(setArticle,
                weightAccumulator, tareWeightAccumulator, volumeAccumulator);
        // Each sum starts at ZERO, so a set without usable parts gives zero for all three figures.
        BigDecimal weight = weightAccumulator.build().reduce(
                BigDecimal.ZERO, (a, b) -> a.add(b));
        BigDecimal tareWeight = tareWeightAccumulator.build().reduce(
                BigDecimal.ZERO, (a, b) -> a.add(b));
        BigDecimal volume = volumeAccumulator.build().reduce(
                BigDecimal.ZERO, (a, b) -> a.add(b));
        // The set's own quantity, not the parts' quantities, is stored with the totals.
        BigDecimal quantity = getItemQuantity(viewItem);

        Quantity weightQty = null;
        Quantity tareWeightQty = null;
        Quantity volumeQty = null;
        // A zero sum becomes a null Quantity, meaning no value. BigDecimal.equals also compares
        // scale; sums built only from the ZERO returned for missing values stay at scale 0 and
        // match here.
        if (!BigDecimal.ZERO.equals(weight)) {
            weightQty = new Quantity(Decimal64.valueOf(weight),
                    CommonSettings.DEFAULT_WEIGHT_UNIT);
        }
        if (!BigDecimal.ZERO.equals(tareWeight)) {
            tareWeightQty = new Quantity(Decimal64.valueOf(tareWeight),
                    CommonSettings.DEFAULT_WEIGHT_UNIT);
        }
        if (!BigDecimal.ZERO.equals(volume)) {
            volumeQty = new Quantity(Decimal64.valueOf(volume),
                    CommonSettings.DEFAULT_VOLUME_UNIT);
        }

        return new PackagingInfo(volumeQty, tareWeightQty, weightQty, quantity);
    }

    /**
     * Walks the calculation sheet and sends priced cells to calcFieldConsumer and break headers to
     * calcBreakConsumer. The callback receives the current line, the following line (null for the
     * last one) and a third value that is passed on to CellValue.
     */
    private void initCalculationFields(Consumer<CellValue<?>> calcFieldConsumer,
                                       Consumer<CellValue<String>> calcBreakConsumer) {
        if (calcSheet == null) {
            return;
        }

        // Each line triggers at most one of the branches below; the variable price and multi-VAT
        // branches return early, so those lines get no amount or value cells.
        calcSheet.forEach((ppLine, nextLine, line) -> {

            final Optional<IConditionType> condType
            = Optional.ofNullable(ppLine.getConditionType());
            // Lines without a condition type have a null access method and fall through to the
            // line type switch.
            final String accessMethod = condType.map(cType -> cType.getAccessMethod())
                    .map(aMethod -> aMethod.getName())
                    .orElse(null);

            // handle variable price calculation lines for either sales or purchase price
            List<CalculationLine> varPrices = null;
            if (CalculationSheet.PURCHASE_VAR_PRICE.equals(accessMethod)) { // purchase price
                varPrices = calcSheet.getPurchaseVarPrices();
            } else if (CalculationSheet.SALES_VAR_PRICE.equals(accessMethod)) { // sales price
                varPrices = calcSheet.getSalesVarPrices();
            }
            // All variable price lines of the matching kind are combined into a single cell.
            if (varPrices != null) {
                calcFieldConsumer.accept(CellValue.fromVarPrices(ppLine, varPrices, helper));
                return;
            }

            // handle multiple (> 1) VAT lines (to display multiple tax rates):
            List<CalculationLine> vatLines = null;
            if (CalculationSheet.VAT_ACCESS_METHOD.equals(accessMethod)) {
                vatLines = calcSheet.getVatLines();
            }

            // With one VAT line the normal condition cells are used; with two or more,
            // CellValue.fromVATLines produces the cells so that each rate can be shown.
            if (vatLines != null && vatLines.size() > 1) {
                CellValue.fromVATLines(ppLine, vatLines, helper)
                        .forEach(calcFieldConsumer); 
                return;
            }

            // other lines:
            switch (ppLine.getLineType()) {
                case Text:
                case CalculationBreak: {
                    String text = ppLine.getDisplayName(helper.labelLanguage);
                    // A blank text or a text as the last line adds nothing.
                    if (!StringUtils.isBlank(text) && nextLine != null) {
                        // When two text or break lines follow each other, only the last one before
                        // a priced line produces a break.
                        if (nextLine.getLineType() == LineType.Text
                                || nextLine.getLineType() == LineType.CalculationBreak) {
                            return; 
                        }

                        // map CalculationBreak to header
                        CellValue<String> breakBefore = mapToHeader(
                                CellValue.fromPart(nextLine, null, CellValue.AMOUNT_PART, helper));

                        // The break is placed before the amount column of the following line,
                        // using that cell's header.
                        calcBreakConsumer.accept(CellValue.from(ppLine,
                                breakBefore, helper.labelLanguage));
                    }
                }
                break;
                case Condition:
                case Subtotal: {
                    Optional<ISubtotalType> subTotalType
                    = Optional.ofNullable(ppLine.getSubtotalType());
                    // The rule comes from the condition type, or else from the subtotal type, or
                    // else is null.
                    CalculationRule calculationRule = condType
                            .map(cType -> cType.getCalculationRule())
                            .orElse(subTotalType.map(subType -> subType
                            .getCalculationRule()).orElse(null));

                    // Relevant row:
                    calcFieldConsumer.accept(CellValue.fromPart(ppLine, line, CellValue.AMOUNT_PART, helper));

                    // Rate/factor column: only if the calculation rule isn't percent
                    if (!CalculationRule.Percent.equals(calculationRule)) {
                        calcFieldConsumer.accept(CellValue.fromCurrency(ppLine, line, CellValue.AMOUNT_PART, helper));
                    }

                    // Value column:
                    calcFieldConsumer.accept(CellValue.fromPart(ppLine, line, CellValue.VALUE_PART, helper));
                    calcFieldConsumer.accept(CellValue.fromCurrency(ppLine, line, CellValue.VALUE_PART, helper));
                    break;
                }
            }
        });
    }

    /**
     * Returns null both when the item has no calculation and when building the sheet fails; the
     * failure is reported.
     */
    private CalculationSheet initCalculationSheet() {

        try {
            ICalculation calc = initItemCalculation();
            if (calc == null) {
                return null;
            }
            return new CalculationSheet(calc, helper);
        } catch (RuntimeException | InconsistentStateException ex) {
            helper.supErrHandler.err("calculation-item-error", "calculation", ex,
                    "Failed to get calculation sheet for article");
            return null;
        }
    }

    private ICalculation initItemCalculation() {
        return initItemCalculation(this.basketItem);
    }
    
    /**
     * The argument is only checked for null; the calculation itself is always set up for this
     * row's viewItem.
     */
    private ICalculation initItemCalculation(IBasketItem basketItem) {

        if (basketItem == null) {
            return null;
        }

        try {
            // init calculation:
            DispRef<? extends ICalculation> calcRef
                    = calcUtil.initViewItemCalculation(viewItem);

            // A null reference means no calculation, and the row then gets no calculation cells.
            if (calcRef == null) {
                return null;
            }
            return calcRef.get();

        } catch (RuntimeException
                | UnknownItemIdException
                | NameNotFoundException
                | InconsistentStateException ex) {
            // Setup failures are reported and give null, so the row is built without prices.
            helper.supErrHandler.err("calculation-item-error", "calculation",
                    ex, "Failed to initialize calculation!");
            return null;
        }
    }

    /**
     * Fills fields in fixed column order and records breaks along the way; columns is derived only
     * at the end, so every cell added here, including empty fillers, gets a header.
     */
    private void initFields() throws InconsistentStateException {

        // position, icon, short-, long- and variant-text, active
        initTextFields(fields::add);

        // Quantity:
        if (!isFolder()) {
            // Folders get an empty text cell in the quantity column so that the later columns keep
            // their positions.
            fields.add(CellValue.from(getQuantity().doubleValue(),
                    CellType.NUMBER, ArticleColumn.QUANTITY));
        } else {
            fields.add(CellValue.from("", CellType.TEXT, ArticleColumn.QUANTITY));
        }

        List<CellValue<Double>> packInfoFields = initPackagingInfoFields();
        fields.addAll(packInfoFields);

        // map PackageColumn to CalculationBreak:
        columnBreaks.add(CellValue.from(PackageColumn.PACK_INFO,
                mapToHeader(packInfoFields.get(0)),
                helper.i18nEn));

        // A null price date still produces a DATE cell, which keeps the column count fixed.
        CellValue<LocalDate> priceDateField = CellValue.from(getPriceDate(),
                CellType.DATE, ArticleColumn.PRICE_DATE);
        fields.add(priceDateField);

        // add calculationBreak
        columnBreaks.add(CellValue.from(priceDateField));

        // init standard calculation fields:
        initStandardCalculationFields(fields::add);

        // init calculation fields and calculation text fields:
        initCalculationFields(fields::add, columnBreaks::add);

        // One header per cell, mapped with English texts, in the same order as fields.
        columns.addAll(fields.stream()
                .map(this::mapToHeader)
                .collect(Collectors.toList()));
    }

    /**
     * One cell per packaging column, in the order given by PackageColumn.getPackagingInfoColumns.
     */
    private List<CellValue<Double>> initPackagingInfoFields()
            throws InconsistentStateException {
        // May be PackagingInfo.INVALID for folders or items without data; getPackInfoValueFor
        // still makes one cell per column.
        PackagingInfo packInfo = getArticlePackagingInfo();
        return PackageColumn.getPackagingInfoColumns().stream()
                .map(column -> getPackInfoValueFor(packInfo, column))
                .collect(Collectors.toList());
    }

    /**
     * Emits a fixed sequence of 30 cells: position, image, three product texts, three user texts,
     * two extra texts, five flags, id, type, article number, external reference, four maker and
     * series cells, variant code, internal notes and five empty fillers. Checked data errors and
     * runtime errors are wrapped in InconsistentStateException.
     */
    private void initTextFields(Consumer<CellValue<String>> textFields)
            throws InconsistentStateException {

        try {
            // add position
            textFields.accept(CellValue.from(getPositionNumber(),
                    CellType.DEFAULT, ArticleColumn.POSITION));

            // add image path
            if (imagePath != null) {
                // An empty TEXT cell takes the place of a missing image so that the columns stay
                // aligned.
                textFields.accept(CellValue.from(imagePath,
                        CellType.IMAGE, ArticleColumn.IMAGE));
            } else {
                textFields.accept(CellValue.from("", CellType.TEXT, ArticleColumn.IMAGE));
            }

            // add texts
            helper.articleTextManager.getTableRows(viewItem);
            // These ids are the keys of the product text cells; the user text cells use the same
            // ids with a QUOTE_ prefix.
            String shortId = "10";
            String longId = "20";
            String varId = "30";

            // texts
            textFields.accept(CellValue.from(textData.getText(DescrType.Short,
                            false),
                    shortId,
                    getProductTextLabel(DescrType.Short),
                    DescrType.Short));
            textFields.accept(CellValue.from(textData.getText(DescrType.Long,
                            false),
                    longId,
                    getProductTextLabel(DescrType.Long),
                    DescrType.Long));
            textFields.accept(CellValue.from(textData.getText(DescrType.Features,
                            false),
                    varId,
                    getProductTextLabel(DescrType.Features),
                    DescrType.Features));

            // CustomText:
            textFields.accept(CellValue.from(textData.getText(DescrType.Short,
                            true),
                    "QUOTE_" + shortId,
                    getUserProductTextLabel(DescrType.Short),
                    DescrType.Short));
            textFields.accept(CellValue.from(textData.getText(DescrType.Long,
                            true),
                    "QUOTE_" + longId,
                    getUserProductTextLabel(DescrType.Long),
                    DescrType.Long));
            textFields.accept(CellValue.from(textData.getText(DescrType.Features,
                            true),
                    "QUOTE_" + varId,
                    getUserProductTextLabel(DescrType.Features),
                    DescrType.Features));

            // special model info and additional text
            textFields.accept(CellValue.from(textData.getSpecialModelInfo(),
                    "71",
                    helper.i18nEn.getText("SPECIAL_MODEL_TEXT"),
                    DescrType.Extra));
            textFields.accept(CellValue.from(textData.getAdditionalText(),
                    "@add",
                    helper.i18nEn.getText("ADD_TEXT"),
                    DescrType.Extra));

            // alternative
            textFields.accept(CellValue.from(String.valueOf(isAlternativeArticle()),
                    CellType.TEXT,
                    ArticleColumn.ALTERNATIVE));
            textFields.accept(CellValue.from(String.valueOf(isOptionalArticle()),
                    CellType.TEXT,
                    ArticleColumn.OPTIONAL));

            // pseudo article
            textFields.accept(CellValue.from(String.valueOf(isPseudoArticle()),
                    CellType.TEXT,
                    ArticleColumn.PseudoArticle));

            // non order article
            textFields.accept(CellValue.from(String.valueOf(isNonOrderArticle()),
                    CellType.TEXT,
                    ArticleColumn.NonOrder));

            // non offer article
            textFields.accept(CellValue.from(String.valueOf(isNonOfferArticle()),
                    CellType.TEXT,
                    ArticleColumn.NonOffer));

            // ID
            textFields.accept(CellValue.from(basketItem.getItemId().getId().toString(),
                    CellType.TEXT, ArticleColumn.ID));

            // type
            textFields.accept(CellValue.from(getType(),
                    CellType.TEXT, ArticleColumn.TYPE));

            // article no
            textFields.accept(CellValue.from(getArticleNo(),
                    CellType.TEXT, ArticleColumn.ARTICLE_NO));

            // external ref
            textFields.accept(CellValue.from(getExternalRef(),
                    CellType.TEXT, ArticleColumn.EXTERNAL_REF));

            // manufacturer & series id, names
            textFields.accept(CellValue.from(textData.getManufacturerId(),
                    CellType.TEXT, ArticleColumn.MANUFACTURER_ID));
            textFields.accept(CellValue.from(textData.getManufacturerName(),
                    CellType.TEXT, ArticleColumn.MANUFACTURER_NAME));
            textFields.accept(CellValue.from(textData.getSeriesId(),
                    CellType.TEXT, ArticleColumn.SERIES_ID));
            textFields.accept(CellValue.from(textData.getSeriesName(),
                    CellType.TEXT, ArticleColumn.SERIES_NAME));

            // OFML variant code
            textFields.accept(CellValue.from(textData.getOFMLVariantCode(),
                    CellType.TEXT, ArticleColumn.VARIANT_CODE));

            // internal notes
            textFields.accept(CellValue.from(textData.getInternalNotes(),
                    CellType.TEXT, ArticleColumn.INTERNAL_NOTES));

            // add empty text fields
            for (int i = 0; i < 5; ++i) {
                // Five empty filler cells keep a fixed gap before the quantity column.
                textFields.accept(CellValue.EMPTY);
            }

        } catch (RuntimeException
                | DataProcessingException
                | DatabaseException ex) {
            throw new InconsistentStateException(ex, "Failed to initialize text fields!");
        }
    }

    // adds purchase- and sales-prices, accounting and currency
    private void initStandardCalculationFields(Consumer<CellValue<?>> calcFields)
            throws InconsistentStateException {

        // Without a calculation sheet none of the nine price cells are added, so such rows are
        // shorter than rows with prices.
        if (calcSheet == null) {
            return;
        }
        try {

            double purchaseValue = 0;
            String purCurrency = "";

            double salesValue = 0;
            String salesCurrency = "";

            // Non-article items keep value 0 and currency "", which produces empty price cells
            // below.
            if (viewItem instanceof IArticleViewItem) {
                IArticleViewItem artViewItem = (IArticleViewItem) viewItem;

                // purchase
                Money purchase = artViewItem.getPurchasePrice();
                // A missing or NaN price leaves the defaults in place.
                if (purchase != null && purchase.getValue() != null
                        && !purchase.getValue().isNaN()) {
                    purchaseValue = purchase.getValue().doubleValue();
                    purCurrency = purchase.getCurrency() != null ? purchase
                            .getCurrency().getCurrencyCode() : "";
                }

                // sales
                Money sales = artViewItem.getSalesPrice();
                if (sales != null && sales.getValue() != null
                        && !sales.getValue().isNaN()) {
                    salesValue = sales.getValue().doubleValue();
                    salesCurrency = sales.getCurrency() != null ? sales
                            .getCurrency().getCurrencyCode() : "";
                }
            }

            // purchase price, currency
            calcFields.accept(CellValue.from(purchaseValue == 0 ? null : purchaseValue,
                    CellType.ACCOUNTING, ArticleColumn.PURCHASE_PRICE));
            calcFields.accept(CellValue.from(purCurrency,
                    CellType.CURRENCY, ArticleColumn.PURCHASE_PRICE_CUR));

            // sales price, currency
            calcFields.accept(CellValue.from(salesValue == 0 ? null : salesValue,
                    CellType.ACCOUNTING, ArticleColumn.SALES_PRICE));
            calcFields.accept(CellValue.from(salesCurrency,
                    CellType.CURRENCY, ArticleColumn.SALES_PRICE_CUR));

            // add empty fields
            for (int i = 0; i < 5; ++i) {
                // Five empty filler cells follow the four price cells, for nine cells in all.
                calcFields.accept(CellValue.EMPTY);
            }

        } catch (RuntimeException
                | InconsistentStateException
                | DataProcessingException
                | DatabaseException ex) {
            throw new InconsistentStateException(ex,
                    "Failed to initialize list price fields!");
        }
    }

    /**
     * Labels come from the English texts; any other description type falls back to its enum name.
     */
    private String getProductTextLabel(DescrType type) {
        String text;
        switch (type) {
            case Short:
                text = helper.i18nEn.getText("SHORT_TEXT");
                break;
            case Long:
                text = helper.i18nEn.getText("LONG_TEXT");
                break;
            case Features:
                text = helper.i18nEn.getText("VARIANT_TEXT");
                break;
            default:
                text = type.name();
        }
        return text;
    }

    /**
     * Same as getProductTextLabel, but with the label keys used for the user text columns.
     */
    private String getUserProductTextLabel(DescrType type) {
        String text;
        switch (type) {
            case Short:
                text = helper.i18nEn.getText("QOUTE_SHORT_TEXT");
                break;
            case Long:
                text = helper.i18nEn.getText("QOUTE_LONG_TEXT");
                break;
            case Features:
                text = helper.i18nEn.getText("QOUTE_VARIANT_TEXT");
                break;
            default:
                text = type.name();
        }
        return text;
    }

    /**
     * Alternative means inactive but not optional under the helper's ppName; an optional position
     * counts only as optional. Errors give false.
     */
    private boolean isAlternativeArticle() {
        try {
            return viewItem instanceof IArticleViewItem
                    && ((IArticleViewItem) viewItem).getInactivePositionState()
                    .isInactivePosition(helper.ppName)
                    && !((IArticleViewItem) viewItem).getInactivePositionState()
                    .isOptionalPosition(helper.ppName);
        } catch (RuntimeException
                | InconsistentStateException ex) {
            return false;
        }
    }

    /**
     * Errors and non-article items give false.
     */
    private boolean isOptionalArticle() {
        try {
            return viewItem instanceof IArticleViewItem
                    && ((IArticleViewItem) viewItem).getInactivePositionState()
                    .isOptionalPosition(helper.ppName);
        } catch (RuntimeException
                | InconsistentStateException ex) {
            return false;
        }
    }

    /**
     * Public because report code can check it too; getReportCalculationLines uses it to choose
     * where the net value line comes from.
     */
    public boolean isPseudoArticle() {
        try {
            return viewItem instanceof IArticleViewItem
                    && ((IArticleViewItem) viewItem).isPseudoArticle();
        } catch (RuntimeException
                | InconsistentStateException ex) {
            return false;
        }
    }

    private boolean isNonOrderArticle() {
        try {
            return viewItem instanceof IArticleViewItem
                    && ((IArticleViewItem) viewItem).isNonOrderArticle();
        } catch (RuntimeException
                | InconsistentStateException ex) {
            return false;
        }
    }

    private boolean isNonOfferArticle() {
        try {
            return viewItem instanceof IArticleViewItem
                    && ((IArticleViewItem) viewItem).isNonOfferArticle();
        } catch (RuntimeException
                | InconsistentStateException ex) {
            return false;
        }
    }

    /**
     * Joins the non-blank parts with " | " and returns null when none are left, so callers can
     * skip the part altogether.
     */
    private String joinedLabelPart(String... parts) {
        List<String> labelParts = new ArrayList<>();
        for (String part : parts) {
            if (StringUtils.isNotBlank(part)) {
                labelParts.add(part);
            }
        }
        if (labelParts.isEmpty()) {
            return null;
        }
        return String.join(" | ", labelParts);
    }

    /**
     * Header texts always come from the English i18n set, whatever the label language.
     */
    private CellValue<String> mapToHeader(CellValue<?> cellValue) {
        return cellValue.toHeader(helper.i18nEn);
    }

    /**
     * Returns the display name of the first row with a matching text id, or "" when there is none.
     */
    private String getTextRowLabelById(List<TMRow> rows, String id) {
        return rows.stream()
                .filter(r -> id.equals(r.getTextId()))
                .findFirst()
                .map(r -> r.getDisplayName(helper.labelLanguage))
                .orElse("");
    }

    private String getImagePath() {
        try {
            URI imageUri = helper.getImageUtil().getImageUri(viewItem);
            // Relative or missing URIs give null, so the row gets an empty image cell.
            if (imageUri == null || !imageUri.isAbsolute()) {
                return null;
            }
            // Only the path component is kept; scheme, host and query are dropped.
            return imageUri.getPath();
        } catch (RuntimeException ex) {
            // Failures are reported and treated as "no image", so the row is still built.
            helper.supErrHandler.err("excel-image-error", "excel", ex,
                    "Failed to get image path!");
            return null;
        }
    }
}
