// Stand-in for the maker's utility library (not available here): an HTTP handler that dispatches
// requests to routes by method and path.
package egr.asotils.http.handler;

import egr.asotils.http.exception.ApiException;
import egr.asotils.http.exception.BaseException;
import egr.eai.server.IHttpExchange;
import egr.eai.server.IHttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tools.jackson.databind.json.JsonMapper;

public abstract class RouteHandler<P> implements IHttpHandler {

    private static final JsonMapper MAPPER = JsonMapper.builder().build();

    public enum Method {
        GET, POST
    }

    /**
     * Answers a request whose path matched; the regex groups are the arguments. The bytes are the
     * 200 answer; null means the route has answered itself.
     */
    @FunctionalInterface
    public interface Route {
        byte[] handle(IHttpExchange exchange, List<String> arguments) throws BaseException;
    }

    private record Entry(Method method, Pattern pattern, Route route) {
    }

    private final P plugin;
    private final List<Entry> routes = new ArrayList<>();

    protected RouteHandler(P plugin) {
        this.plugin = plugin;
        setupRoutes();
    }

    protected abstract void setupRoutes();

    protected P getPlugin() {
        return plugin;
    }

    /**
     * The regex must match the whole request path below the path the handler is registered under.
     */
    protected void addRoute(Method method, String pathRegex, Route route) {
        routes.add(new Entry(method, Pattern.compile(pathRegex), route));
    }

    protected void sendContentType(IHttpExchange exchange, String contentType) {
        exchange.getResponseHeaders().set("Content-Type", contentType);
    }

    /**
     * Answers with the file's bytes; a missing file is a 404.
     */
    protected void sendFile(IHttpExchange exchange, Path file) throws ApiException {
        if (file == null || !Files.isRegularFile(file)) {
            throw new ApiException("request-file-not-found", "request", 404, "The requested file does not exist.");
        }
        try {
            byte[] bytes = Files.readAllBytes(file);
            sendContentType(exchange, "application/octet-stream");
            send(exchange, 200, bytes);
        } catch (IOException ex) {
            throw new ApiException("internal-unknown", "internal", 500, ex.getMessage());
        }
    }

    @Override
    public void handle(IHttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getServicePath().length());
        try {
            for (Entry entry : routes) {
                Matcher matcher = entry.pattern().matcher(path);
                if (entry.method().name().equals(exchange.getRequestMethod()) && matcher.matches()) {
                    List<String> arguments = new ArrayList<>();
                    for (int i = 1; i <= matcher.groupCount(); i++) {
                        arguments.add(matcher.group(i));
                    }
                    byte[] answer = entry.route().handle(exchange, arguments);
                    if (answer != null) {
                        send(exchange, 200, answer);
                    }
                    return;
                }
            }
            throw new ApiException("request-not-found", "request", 404, "No route for " + exchange.getRequestMethod() + " " + path);
        } catch (ApiException ex) {
            sendError(exchange, ex);
        } catch (BaseException | RuntimeException ex) {
            sendError(exchange, new ApiException("internal-unknown", "internal", 500, ex.getMessage()));
        }
    }

    private void sendError(IHttpExchange exchange, ApiException ex) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", ex.getCode());
        body.put("category", ex.getCategory());
        body.put("message", ex.getMessage());
        if (ex.getResponseCause() != null) {
            body.put("cause", ex.getResponseCause());
        }
        sendContentType(exchange, "application/json");
        send(exchange, ex.getStatus(), MAPPER.writeValueAsBytes(body));
    }

    private void send(IHttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
