// Stand-in for the maker's commons-export library (not available here): the plug-in log, written
// to standard error.
package egr.eai.ws.plugins.commons.exports;

public class PluginLogger {

    private volatile String prefix = "";

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void info(String format, Object... args) {
        System.err.println(prefix + String.format(format, args));
    }

    public void err(Throwable ex, String message) {
        System.err.println(prefix + message);
        ex.printStackTrace();
    }
}
