// Stand-in for the host server's pricing procedure line (the server is not available here).
package egr.eai.basket.pricing;

import egr.generic.LanguageList;

import java.util.List;

public interface IPricingProcedureLine {

    int getLevelNumber();

    int getCounter();

    String getDisplayName(LanguageList languages);

    LineType getLineType();

    IConditionType getConditionType();

    ISubtotalType getSubtotalType();

    List<String> getTags();
}
