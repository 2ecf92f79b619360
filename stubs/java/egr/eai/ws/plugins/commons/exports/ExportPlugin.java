// Stand-in for the maker's commons-export library (not available here): base class of the export
// plug-ins, reaching the host through its proxy.
package egr.eai.ws.plugins.commons.exports;

import egr.asotils.http.handler.RouteHandler;
import egr.eai.fw.App;
import egr.eai.fw.IPluginProxy;
import egr.eai.fw.ServiceNotSupportedException;
import egr.eai.fw.statistics.IStatsEventManager;
import egr.eai.server.SessionManager;

public class ExportPlugin {

    public static final PluginLogger LOG = new PluginLogger();

    private final IPluginProxy proxy;

    public ExportPlugin(IPluginProxy proxy) {
        this.proxy = proxy;
    }

    public App getApp() {
        return proxy.getApp();
    }

    /**
     * Null where the host has no statistics manager.
     */
    public IStatsEventManager getStatsEventManager() {
        return getApp().getStatsEventManager();
    }

    public SessionManager getSessionManager() throws ServiceNotSupportedException {
        return getApp().getSessionManager();
    }

    public void addService(String path, RouteHandler<?> handler) {
        getApp().getHttpService().addService(path, handler);
    }
}
