// Example host (a stand-in for the quotation server, which is not available here): it does the
// host's part for the plug-in and no more. It serves HTTP on 127.0.0.1, opens one session on a
// project file, starts the plug-in through its proxy and serves the session's files.
package egr.eai.server;

import egr.eai.fw.App;
import egr.eai.fw.statistics.StatsEventManager;
import egr.eai.ws.plugins.ExcelPlugin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class ExampleHost {

    public final HttpService http;
    public final App app;
    public final StatsEventManager statistics = new StatsEventManager();
    public final Session session;

    private ExampleHost(int port, Path projectFile) throws Exception {
        http = new HttpService(new InetSocketAddress("127.0.0.1", port));
        SessionManager sessions = new SessionManager();
        session = sessions.openSession(projectFile);
        app = new App(sessions, statistics, http);
        new ExcelPlugin(() -> app);
        http.addService(Session.FILES_PATH, exchange -> serveFile(sessions, exchange));
        http.start();
    }

    /**
     * Starts the host on the port (0: a free one) with a session on the project file.
     */
    public static ExampleHost start(int port, Path projectFile) throws Exception {
        return new ExampleHost(port, projectFile);
    }

    /**
     * GET /EAIWS/files/{session id}/{path in the session's temporary folder}.
     */
    private static void serveFile(SessionManager sessions, IHttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(Session.FILES_PATH.length()).split("/", 2);
        Session session = null;
        try {
            session = parts.length == 2 ? sessions.getSession(UUID.fromString(parts[0])) : null;
        } catch (IllegalArgumentException ex) {
            // not a session id
        }
        Path file = session != null ? session.getTempDir().resolve(parts[1]).normalize() : null;
        if (file == null || !file.startsWith(session.getTempDir()) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: ExampleHost <port> <project file>");
            System.exit(2);
        }
        ExampleHost host = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Listening on http://127.0.0.1:" + host.http.getPort() + "/EAIWS/plugins/excel/");
        System.out.println("sessionId: " + host.session.getSessionId());
        System.out.println("viewId: " + host.session.getProjectManager().getCurrentProject().getBasket().viewId);
    }
}
