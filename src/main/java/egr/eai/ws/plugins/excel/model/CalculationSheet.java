/*
 * Turns one pricing calculation into the rows and totals an Excel export shows. The constructor
 * walks the calculation's lines once and drops those the export request hides. It expands each
 * kept line into rows and derives the order quantity, net value, tax sum, currency code and three
 * access-method subsets. forEach then replays the helper's pricing procedure in order, pairing
 * each shown procedure line with the next shown one and with its row, matched through the
 * level/counter key from getLineId. Both passes use includeLine to decide which lines are hidden.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.basket.IBasketConfig;
import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.pricing.IAccessMethod;
import egr.eai.basket.pricing.ICalculation;
import egr.eai.basket.pricing.ICalculationLine;
import egr.eai.basket.pricing.ICalculationLineData;
import egr.eai.basket.pricing.IConditionType;
import egr.eai.basket.pricing.IPricingProcedureLine;
import egr.eai.basket.tax.ITaxScheme;
import egr.eai.types.Money;
import egr.eai.types.Quantity;
import egr.eai.ws.plugins.commons.exports.calc.CalculationLine;
import egr.eai.ws.plugins.commons.exports.calc.CalculationUtil;
import egr.eai.ws.plugins.excel.WorkbookHelper;
import egr.eai.ws.plugins.excel.http.ExportRequest;
import egr.epr.ieee754.Decimal64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CalculationSheet {
    /**
     * Tag names and access-method names matched against pricing procedure lines; the VAPR and
     * TAX01 values pick the access-method subsets built in the constructor.
     */
    public static final String PURCHASE_DISCOUNT = "PURCHASE_DISCOUNT";
    public static final String PURCHASE_EXTRA_CHARGE = "PURCHASE_EXTRA_CHARGE";
    public static final String PURCHASE_VAR_PRICE = "VAPR01";
    public static final String SALES_VAR_PRICE = "VAPR00";
    public static final String VAT_ACCESS_METHOD = "TAX01_VAT";

    /**
     * Currency code of the document currency, or an empty string when the calculation has no
     * document currency.
     */
    private final String currency;
    /**
     * Rows keyed by the level/counter id from getLineId; forEach uses it to find the row of each
     * procedure line.
     */
    private final Map<String, CalculationLine> lineMap;
    private final List<CalculationLine> lineList;
    private final List<CalculationLine> purchaseVarPrices;
    private final List<CalculationLine> salesVarPrices;
    private final List<CalculationLine> vatLines;
    /**
     * Value of the NET_VALUE-tagged line, or Money.INVALID when the calculation has no such line.
     */
    private final Money netValue;
    private final Quantity quantity;
    /**
     * Sum of every TAX-tagged line value, expressed in the document currency.
     */
    private final Money tax;
    private final WorkbookHelper helper;

    /**
     * Regroupe la liste des lignes de calcul et leur donnée.
     *
     * @param calc Le calcul.
     * @param helper Le workbook helper.
     * @throws InconsistentStateException
     */
    public CalculationSheet(ICalculation calc, WorkbookHelper helper) throws InconsistentStateException {
        this.helper = helper;

        // Order quantity is the sales unit size times the calculated quantity, e.g. a unit size of
        // 6 and a quantity of 4 give 24.
        Quantity orderQuantity = calc.getSalesUnitSize().multiply(calc.getQuantity());
        Currency documentCurrency = calc.getDocumentCurrency();
        Money netValueResult = Money.INVALID;
        ICalculationLine netValueLine = calc.getLineByTag(PricingTags.NET_VALUE);
        if (netValueLine != null) {
            netValueResult = netValueLine.getValue();
        }
        // Starting from zero in the document currency keeps the sum defined when no TAX line
        // exists; null entries returned by the tag lookup are skipped.
        Money taxTotal = new Money(Decimal64.ZERO, documentCurrency);
        for (ICalculationLine taxLine : calc.getLinesByTag("TAX")) {
            if (taxLine != null) {
                taxTotal = taxTotal.add(taxLine.getValue());
            }
        }

        // A line is kept only if includeLine accepts it and it is not a hidden ECO subtotal. It
        // yields one row per detailed data entry, or a single row built from the line itself when
        // it has no detail, so a line with three entries gives three rows with the same level and
        // counter.
        final ArrayList<CalculationLine> lines = new ArrayList<>();
        Iterator<? extends ICalculationLine> it = calc.getLineIterator();
        while (it.hasNext()) {
            ICalculationLine line = it.next();
            IPricingProcedureLine ppLine = line.getPricingProcedureLine();
            if (includeLine(ppLine) && !isInvisibleEcoSubTotal(ppLine)) {
                List<? extends ICalculationLineData> data = line.getDetailedData();
                if (data.isEmpty()) {
                    lines.add(new CalculationLine(line, line, helper, helper.labelLanguage));
                    continue;
                }
                data.forEach(lineData -> lines.add(new CalculationLine(line, lineData, helper, helper.labelLanguage)));
            }
        }

        quantity = orderQuantity;
        currency = documentCurrency != null ? documentCurrency.getCurrencyCode() : "";
        netValue = netValueResult;
        tax = taxTotal;
        lineList = lines;
        // Rows split from one line share a key; only the first row per key is kept.
        lineMap = lineList.stream().collect(Collectors.toMap(this::getLineId, Function.identity(), (line1, conflict) -> line1));

        // The subsets are taken from the already filtered rows, so a line hidden by the request
        // never appears in them.
        CalculationUtil calcUtil = new CalculationUtil(helper);
        purchaseVarPrices = calcUtil.findLinesByAccessMethod(lineList, PURCHASE_VAR_PRICE);
        salesVarPrices = calcUtil.findLinesByAccessMethod(lineList, SALES_VAR_PRICE);
        vatLines = calcUtil.findLinesByAccessMethod(lineList, VAT_ACCESS_METHOD);
    }

    public String getCurrency() {
        return currency;
    }

    public List<CalculationLine> getLines() {
        return lineList;
    }

    public Money getNetValue() {
        return netValue;
    }

    public Quantity getQuantity() {
        return quantity;
    }

    public Money getTax() {
        return tax;
    }

    public List<CalculationLine> getPurchaseVarPrices() {
        return purchaseVarPrices;
    }

    public List<CalculationLine> getSalesVarPrices() {
        return salesVarPrices;
    }

    public List<CalculationLine> getVatLines() {
        return vatLines;
    }

    /**
     * Visits the helper's pricing procedure lines in order, skipping null and excluded ones. Each
     * line goes to the processor with the next included line (null at the end) and its row from
     * lineMap. The row can be null when no calculation row has the same level/counter, as for an
     * ECO subtotal the constructor left out.
     */
    public void forEach(LineProcessor processor) {
        List<? extends IPricingProcedureLine> ppLines = helper.getPricingProcedureLines();
        for (int i = 0; i < ppLines.size(); ++i) {
            IPricingProcedureLine ppLine = ppLines.get(i);

            // Ignore invalid line:
            if (ppLine == null) {
                continue;
            }

            // Ignore excluded line:
            if (!includeLine(ppLine)) {
                continue;
            }

            // Find next line:
            int nextIndex = i + 1;
            IPricingProcedureLine nextLine = nextIndex < ppLines.size() ? ppLines.get(nextIndex) : null;
            // Excluded and null lines are skipped when looking for the successor.
            while (nextIndex < ppLines.size() && (nextLine == null || !includeLine(nextLine))) {
                // Example: for the sequence A, null, B (excluded), C, the successor of A is C;
                // when nothing valid follows, the index runs past the end and nextLine ends as
                // null.
                nextLine = ++nextIndex < ppLines.size() ? ppLines.get(nextIndex) : null;
            }

            processor.process(ppLine, nextLine, lineMap.get(getLineId(ppLine)));
        }
    }

    /**
     * Builds the same key as the procedure-line overload, so rows and procedure lines meet in
     * lineMap.
     */
    public String getLineId(CalculationLine line) {
        return getLineId(line.getLevel(), line.getCounter());
    }

    public String getLineId(IPricingProcedureLine line) {
        return getLineId(line.getLevelNumber(), line.getCounter());
    }

    /**
     * Level and counter joined by "/": level 1, counter 23 gives "1/23", and level 12, counter 3
     * gives "12/3".
     */
    public String getLineId(int level, int counter) {
        return String.format("%s/%s", level, counter);
    }

    @FunctionalInterface
    public interface LineProcessor {
        void process(IPricingProcedureLine line, IPricingProcedureLine nextLine, CalculationLine calcLine);
    }

    /**
     * A line is shown only if it is not tagged INVISIBLE and no hide switch of the request matches
     * it. Each flag removes lines carrying its tags, hideLineTags removes any listed tag, and the
     * condition type and access method names are checked against their hide sets only when the
     * line has them. For example, with hideDiscounts set, a line tagged PURCHASE_DISCOUNT is
     * dropped even if hidePurchaseDiscounts is off.
     */
    public final boolean includeLine(IPricingProcedureLine line) {
        ExportRequest req = helper.getExportRequest();
        IConditionType condType = line.getConditionType();
        IAccessMethod method = (condType != null) ? condType.getAccessMethod() : null;

        return !lineHasTag(line, "INVISIBLE")
                        && (!req.hideMargins || !lineHasAnyTags(line, "MARGIN_QTY", "MARGIN_REL"))
                        && (!req.hideTaxes || !lineHasTag(line, "TAX"))
                        && (!req.hideDiscounts || !lineHasAnyTags(line, PricingTags.DISCOUNT, "EXTRA_CHARGE", "HEADER_DISCOUNT", "HEADER_EXTRA_CHARGE", PURCHASE_DISCOUNT, PURCHASE_EXTRA_CHARGE))
                        && (!req.hideHeaderDiscounts || !lineHasAnyTags(line, "HEADER_DISCOUNT", "HEADER_EXTRA_CHARGE"))
                        && (!req.hidePurchaseDiscounts || !lineHasAnyTags(line, PURCHASE_DISCOUNT, PURCHASE_EXTRA_CHARGE))
                        && (!req.hideSalesDiscounts || !lineHasAnyTags(line, PricingTags.DISCOUNT, "EXTRA_CHARGE"))
                        && (!req.hideFinalTotal || !lineHasTag(line, PricingTags.FINAL_VALUE))
                        && !lineHasAnyTags(line, req.hideLineTags.stream().toArray(String[]::new))
                        && (condType == null || !req.hideConditionTypes.contains(condType.getName()))
                        && (method == null || !req.hideAccessMethods.contains(method.getName()));
    }

    /**
     * Only lines tagged NET_VALUE_ECO can be invisible ECO subtotals; such a line is hidden unless
     * the basket's current tax scheme id is exactly FR@ECO.
     */
    public final boolean isInvisibleEcoSubTotal(IPricingProcedureLine line) {
        if (!lineHasTag(line, "NET_VALUE_ECO")) {
            return false;
        }

        // Check if current scheme is ECO:
        IBasketConfig basketConfig = (IBasketConfig) helper.basket;
        ITaxScheme taxScheme = basketConfig.getTaxConfiguration().getCurrentTaxScheme();
        return !"FR@ECO".equals(taxScheme.getId());
    }

    /**
     * Returns false for a null or empty tag array, so an empty hideLineTags set hides nothing;
     * otherwise true when the line carries at least one given tag.
     */
    private boolean lineHasAnyTags(IPricingProcedureLine line, String... tagArray) {
        if ((tagArray == null) || (tagArray.length < 1)) {
            return false;
        }
        List<String> tags = Arrays.asList(tagArray);
        return tags.stream().anyMatch(tag -> lineHasTag(line, tag));
    }

    /**
     * A line whose tag list is null counts as having no tags, so every tag check on it fails.
     */
    private boolean lineHasTag(IPricingProcedureLine line, String tag) {
        List<String> tags = line.getTags();
        if (tags == null) {
            return false;
        }
        return tags.contains(tag);
    }
}
