/*
 * Sets up the Excel export plugin: it prefixes its log output, registers the ExcelStatsEvent type
 * with the statistics event manager when one is available, and binds a RequestHandler to the
 * /EAIWS/plugins/excel/ service path.
 */
package egr.eai.ws.plugins;

import egr.asotils.helper.DebugConfigFactory;
import egr.eai.fw.IPluginProxy;
import egr.eai.fw.ServiceNotSupportedException;
import egr.eai.fw.statistics.IStatsEventManager;
import egr.eai.fw.statistics.StatsManagerException;
import egr.eai.ws.plugins.commons.exports.ExportPlugin;
import egr.eai.ws.plugins.excel.Settings;
import egr.eai.ws.plugins.excel.http.RequestHandler;
import egr.eai.ws.plugins.excel.model.ExcelStatsEvent;

import java.util.Arrays;

public class ExcelPlugin extends ExportPlugin {

    /**
     * Plugin settings
     */
    public final static Settings PLUGIN_SETTINGS = DebugConfigFactory.create(Settings.class);

    public ExcelPlugin(IPluginProxy proxy) throws ServiceNotSupportedException, Exception {
        super(proxy);

        LOG.setPrefix("[EXCEL] ");
        final IStatsEventManager eventManager = getStatsEventManager();
        // The statistics manager can be absent, in which case event registration is skipped and
        // the plugin still starts.
        if (eventManager != null) {
            try {
                //register all known event types
                eventManager.registerEventTypes(Arrays.asList(ExcelStatsEvent.class));
            } catch (RuntimeException | StatsManagerException ex) {
                // A registration failure is only logged, so the service below is still added.
                LOG.err(ex, "Failed to register ReporterStatsEvent");
            }
        }
        addService("/EAIWS/plugins/excel/", new RequestHandler(this));
    }
}
