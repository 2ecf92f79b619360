// Stand-in for the host server's pricing procedure (the server is not available here): read from
// the project file.
package egr.eai.basket.pricing;

import java.util.List;

public class PricingProcedure {

    public String name;
    public List<PricingProcedureLine> lines = List.of();

    public String getName() {
        return name;
    }

    public List<PricingProcedureLine> getLines() {
        return lines;
    }
}
