// Stand-in for the maker's commons-export library (not available here): the request body every
// export takes.
package egr.eai.ws.plugins.commons.exports;

import java.util.List;
import java.util.UUID;

public class ExportRequestBody {

    public UUID sessionId;
    /**
     * The view to export; null for the default view.
     */
    public UUID viewId;
    /**
     * The selected items; none selects all.
     */
    public List<UUID> items;
    /**
     * Whether items names basket item ids instead of view item ids.
     */
    public Boolean matchBasketItemIds;
}
