// Stand-in for the host server's statistics manager (the server is not available here).
package egr.eai.fw.statistics;

import java.util.Collection;

public interface IStatsEventManager {

    void registerEventTypes(Collection<Class<? extends SessionStatsEvent>> eventTypes) throws StatsManagerException;

    /**
     * Takes an event of a registered type.
     */
    void postEvent(SessionStatsEvent event) throws StatsManagerException;
}
