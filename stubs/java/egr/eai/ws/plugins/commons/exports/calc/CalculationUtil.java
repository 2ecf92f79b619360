// Stand-in for the maker's commons-export library (not available here): calculations of items and
// their lines.
package egr.eai.ws.plugins.commons.exports.calc;

import egr.eai.basket.IBasketItem;
import egr.eai.basket.IBasketViewItem;
import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.UnknownItemIdException;
import egr.eai.basket.pricing.ICalculation;
import egr.eai.basket.pricing.ICalculationLine;
import egr.eai.basket.pricing.ICalculationLineData;
import egr.eai.exceptions.NameNotFoundException;
import egr.eai.ws.plugins.commons.exports.ExportHelper;
import egr.generic.DispRef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class CalculationUtil {

    private final ExportHelper helper;

    public CalculationUtil(ExportHelper helper) {
        this.helper = helper;
    }

    public List<CalculationLine> findLinesByAccessMethod(List<CalculationLine> lines, String accessMethod) {
        return lines.stream().filter(line -> accessMethod.equals(line.getAccessMethod())).toList();
    }

    /**
     * The first line whose condition type has the name, e.g. "RND10".
     */
    public Optional<CalculationLine> findLineByType(List<CalculationLine> lines, String conditionType) {
        return lines.stream().filter(line -> conditionType.equals(line.getConditionTypeName())).findFirst();
    }

    public Optional<CalculationLine> findLineByTag(List<CalculationLine> lines, String tag) {
        return lines.stream().filter(line -> line.getTags().contains(tag)).findFirst();
    }

    /**
     * Every line in procedure order, one row per split of a line.
     */
    public List<CalculationLine> getAllLines(ICalculation calculation) {
        List<CalculationLine> lines = new ArrayList<>();
        Iterator<? extends ICalculationLine> it = calculation.getLineIterator();
        while (it.hasNext()) {
            ICalculationLine line = it.next();
            List<? extends ICalculationLineData> data = line.getDetailedData();
            if (data.isEmpty()) {
                lines.add(new CalculationLine(line, line, helper, helper.productDataLanguages));
            }
            data.forEach(lineData -> lines.add(new CalculationLine(line, lineData, helper, helper.productDataLanguages)));
        }
        return lines;
    }

    public DispRef<? extends ICalculation> initViewItemCalculation(IBasketViewItem viewItem)
            throws UnknownItemIdException, NameNotFoundException, InconsistentStateException {
        return initItemCalculation(viewItem.getBasketItem());
    }

    /**
     * A pseudo article's calculation as if it were active.
     */
    public DispRef<? extends ICalculation> initPseudoViewItemCalculation(IBasketViewItem viewItem)
            throws InconsistentStateException, UnknownItemIdException, NameNotFoundException {
        return helper.basket.initCalculation(viewItem.getBasketItem().getItemId(), helper.ppName, true);
    }

    public DispRef<? extends ICalculation> initItemCalculation(IBasketItem item)
            throws UnknownItemIdException, NameNotFoundException {
        return helper.basket.initCalculation(item.getItemId(), helper.ppName, false);
    }
}
