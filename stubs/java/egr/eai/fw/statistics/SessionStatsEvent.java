// Stand-in for the host server's statistics event base class (the server is not available here).
package egr.eai.fw.statistics;

import java.util.UUID;

/**
 * A statistics event of a session.
 */
public class SessionStatsEvent {

    private final UUID sessionId;

    protected SessionStatsEvent(UUID sessionId) {
        this.sessionId = sessionId;
    }

    protected SessionStatsEvent(AbstractGDCFactory factory) {
        this.sessionId = factory.sessionId;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    /**
     * Rebuilds an event from its converted fields.
     */
    public abstract static class AbstractGDCFactory {

        public UUID sessionId;

        public abstract SessionStatsEvent createInstance();
    }
}
