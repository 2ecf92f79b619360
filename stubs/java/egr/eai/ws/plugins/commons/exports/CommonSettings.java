// Stand-in for the maker's commons-export library (not available here): settings shared by the
// export plug-ins.
package egr.eai.ws.plugins.commons.exports;

import egr.eai.types.UnitOfMeasure;

import java.util.Collection;
import java.util.Collections;

public final class CommonSettings {

    private CommonSettings() {
    }

    public static final UnitOfMeasure DEFAULT_LENGTH_UNIT = UnitOfMeasure.MMT;
    public static final UnitOfMeasure DEFAULT_VOLUME_UNIT = UnitOfMeasure.MTQ;
    public static final UnitOfMeasure DEFAULT_WEIGHT_UNIT = UnitOfMeasure.KGM;

    /**
     * Access methods of eco-tax conditions.
     */
    public static final Collection<String> ECOTAX_ACCESS_METHODS = Collections.singletonList("ECO01");

    /**
     * Access methods of the additional (variable) prices that make up a sales price.
     */
    public static final Collection<String> ADDPRICES_ACCESS_METHODS = Collections.singletonList("VAPR00");
}
