// Stand-in for the host server's pricing procedure line (the server is not available here): read
// from the project file.
package egr.eai.basket.pricing;

import egr.eai.types.PMLText;
import egr.generic.LanguageList;

import java.util.List;
import java.util.Map;

public class PricingProcedureLine implements IPricingProcedureLine {

    public int level;
    public int counter;
    public LineType type;
    public Map<String, String> name = Map.of();
    public List<String> tags = List.of();
    public ConditionType conditionType;
    public SubtotalType subtotalType;

    public static class AccessMethod implements IAccessMethod {
        public String name;

        @Override
        public String getName() {
            return name;
        }
    }

    public static class ConditionType implements IConditionType {
        public String name;
        public AccessMethod accessMethod;
        public CalculationRule calculationRule;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public IAccessMethod getAccessMethod() {
            return accessMethod;
        }

        @Override
        public CalculationRule getCalculationRule() {
            return calculationRule;
        }
    }

    public static class SubtotalType implements ISubtotalType {
        public CalculationRule calculationRule;

        @Override
        public CalculationRule getCalculationRule() {
            return calculationRule;
        }
    }

    /**
     * The key of the line's results in the project file, e.g. "100/0".
     */
    public String getKey() {
        return level + "/" + counter;
    }

    /**
     * The rule of the condition type, else of the subtotal type, else null.
     */
    CalculationRule getRule() {
        if (conditionType != null) {
            return conditionType.calculationRule;
        }
        return subtotalType != null ? subtotalType.calculationRule : null;
    }

    @Override
    public int getLevelNumber() {
        return level;
    }

    @Override
    public int getCounter() {
        return counter;
    }

    @Override
    public String getDisplayName(LanguageList languages) {
        PMLText text = PMLText.select(name, languages);
        return text != null ? text.toPlainString() : "";
    }

    @Override
    public LineType getLineType() {
        return type;
    }

    @Override
    public IConditionType getConditionType() {
        return conditionType;
    }

    @Override
    public ISubtotalType getSubtotalType() {
        return subtotalType;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }
}
