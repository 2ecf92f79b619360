// Stand-in for the host server's application object (the server is not available here).
package egr.eai.fw;

import egr.eai.fw.statistics.IStatsEventManager;
import egr.eai.server.HttpService;
import egr.eai.server.SessionManager;

/**
 * The services of the host that a plug-in reaches. The statistics manager may be absent.
 */
public class App {

    private final SessionManager sessionManager;
    private final IStatsEventManager statsEventManager;
    private final HttpService httpService;

    public App(SessionManager sessionManager, IStatsEventManager statsEventManager, HttpService httpService) {
        this.sessionManager = sessionManager;
        this.statsEventManager = statsEventManager;
        this.httpService = httpService;
    }

    public SessionManager getSessionManager() throws ServiceNotSupportedException {
        if (sessionManager == null) {
            throw new ServiceNotSupportedException("No session manager");
        }
        return sessionManager;
    }

    public IStatsEventManager getStatsEventManager() {
        return statsEventManager;
    }

    public HttpService getHttpService() {
        return httpService;
    }
}
