// Stand-in for the host server's HTTP exchange (the server is not available here).
package egr.eai.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * One HTTP request and its answer, over the JDK's HttpExchange.
 */
public interface IHttpExchange {

    String getRequestMethod();

    URI getRequestURI();

    /**
     * The path under which the handler was registered.
     */
    String getServicePath();

    Headers getRequestHeaders();

    InputStream getRequestBody();

    Headers getResponseHeaders();

    void sendResponseHeaders(int status, long length) throws IOException;

    OutputStream getResponseBody();

    boolean isSecure();

    static IHttpExchange of(HttpExchange exchange) {
        return new IHttpExchange() {
            @Override
            public String getRequestMethod() {
                return exchange.getRequestMethod();
            }

            @Override
            public URI getRequestURI() {
                return exchange.getRequestURI();
            }

            @Override
            public String getServicePath() {
                return exchange.getHttpContext().getPath();
            }

            @Override
            public Headers getRequestHeaders() {
                return exchange.getRequestHeaders();
            }

            @Override
            public InputStream getRequestBody() {
                return exchange.getRequestBody();
            }

            @Override
            public Headers getResponseHeaders() {
                return exchange.getResponseHeaders();
            }

            @Override
            public void sendResponseHeaders(int status, long length) throws IOException {
                exchange.sendResponseHeaders(status, length);
            }

            @Override
            public OutputStream getResponseBody() {
                return exchange.getResponseBody();
            }

            @Override
            public boolean isSecure() {
                return exchange instanceof com.sun.net.httpserver.HttpsExchange;
            }
        };
    }
}
