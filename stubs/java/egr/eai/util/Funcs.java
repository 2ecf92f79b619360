// Stand-in for the host server's utility functions (the server is not available here).
package egr.eai.util;

import egr.eai.fw.App;
import egr.eai.fw.statistics.IStatsEventManager;
import egr.eai.fw.statistics.SessionStatsEvent;
import egr.eai.fw.statistics.StatsManagerException;

import java.util.function.Supplier;

public final class Funcs {

    private Funcs() {
    }

    /**
     * Hands the event to the app's statistics manager; without one nothing is posted.
     */
    public static void postStatisticsEvent(App app, Supplier<? extends SessionStatsEvent> event) throws StatsManagerException {
        IStatsEventManager manager = app.getStatsEventManager();
        if (manager != null) {
            manager.postEvent(event.get());
        }
    }
}
