// Stand-in for the host server's plug-in proxy (the server is not available here).
package egr.eai.fw;

/**
 * What the host hands a plug-in: its way to the application.
 */
public interface IPluginProxy {

    App getApp();
}
