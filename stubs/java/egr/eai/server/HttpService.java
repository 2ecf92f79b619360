// Stand-in for the host server's HTTP service (the server is not available here): the JDK's
// HttpServer.
package egr.eai.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class HttpService {

    private final HttpServer server;

    public HttpService(InetSocketAddress address) throws IOException {
        server = HttpServer.create(address, 0);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Registers the handler for every request below the path.
     */
    public void addService(String path, IHttpHandler handler) {
        server.createContext(path, exchange -> {
            try (exchange) {
                handler.handle(IHttpExchange.of(exchange));
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
