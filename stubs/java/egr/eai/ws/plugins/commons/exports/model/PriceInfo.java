// Stand-in for the maker's commons-export library (not available here): the prices of a position
// per unit and for the whole position.
package egr.eai.ws.plugins.commons.exports.model;

public class PriceInfo {

    public final Prices unit;
    public final Prices item;

    public PriceInfo(Prices unit, Prices item) {
        this.unit = unit;
        this.item = item;
    }
}
