// Stand-in for the maker's utility library (not available here): configuration factory.
package egr.asotils.helper;

import org.aeonbits.owner.Config;
import org.aeonbits.owner.ConfigFactory;

public final class DebugConfigFactory {

    private DebugConfigFactory() {
    }

    /**
     * Hands on to owner's ConfigFactory.
     */
    public static <T extends Config> T create(Class<? extends T> type) {
        return ConfigFactory.create(type);
    }
}
