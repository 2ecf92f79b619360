// Stand-in for the host server's exception of this name (the server is not available here).
package egr.eai.fw.statistics;

public class StatsManagerException extends Exception {

    public StatsManagerException(String message) {
        super(message);
    }
}
