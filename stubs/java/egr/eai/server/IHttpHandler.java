// Stand-in for the host server's HTTP handler type (the server is not available here).
package egr.eai.server;

import java.io.IOException;

/**
 * Answers every request below the path it was registered under.
 */
public interface IHttpHandler {

    void handle(IHttpExchange exchange) throws IOException;
}
