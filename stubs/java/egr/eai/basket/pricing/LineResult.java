// Stand-in for the host server's pricing results (the server is not available here): the result
// of one pricing line of an article as the project file holds it.
package egr.eai.basket.pricing;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Amount (a rate for Percent lines, else money), value of the whole position, and the splits of
 * the line (e.g. one per VAT rate). An infinite amount keeps only its sign.
 */
public class LineResult {

    public BigDecimal amount;
    public boolean infinite;
    public BigDecimal value;
    public String relatedUnit;
    /**
     * The split's own text by language, e.g. the name of a variable price.
     */
    public Map<String, String> text;
    public List<LineResult> details = List.of();
}
