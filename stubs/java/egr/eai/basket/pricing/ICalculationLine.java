// Stand-in for the host server's calculation line (the server is not available here).
package egr.eai.basket.pricing;

import java.util.List;

public interface ICalculationLine extends ICalculationLineData {

    IPricingProcedureLine getPricingProcedureLine();

    /**
     * One entry per split of the line; empty where it is not split.
     */
    List<? extends ICalculationLineData> getDetailedData();

    boolean isInactive();
}
