// Stand-in for the maker's commons-export library (not available here): export folders and file
// names in a session's temporary folder.
package egr.eai.ws.plugins.commons.exports.utils;

import egr.eai.server.IHttpExchange;
import egr.eai.server.LockedSession;
import egr.eai.server.ServerBase;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class PathManager {

    private PathManager() {
    }

    /**
     * A new folder with a unique name of word characters and hyphens.
     */
    public static Path createTemporaryDir(LockedSession session) throws IOException {
        return Files.createTempDirectory(session.getSession().getTempDir(), "export-");
    }

    /**
     * Scheme and Host of the request; forceHttps answers https whatever the request used.
     */
    public static ServerBase getServerBase(IHttpExchange exchange, boolean forceHttps) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return new ServerBase(forceHttps || exchange.isSecure() ? "https" : "http", host);
    }

    /**
     * The file with the extension in the export folder of the session; null where there is none or
     * the folder is not inside the session's temporary folder.
     */
    public static Path resolveFilePath(LockedSession session, String folder, String extension) {
        Path tempDir = session.getSession().getTempDir();
        Path dir = tempDir.resolve(folder).normalize();
        if (!dir.startsWith(tempDir) || dir.equals(tempDir) || !Files.isDirectory(dir)) {
            return null;
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(file -> file.getFileName().toString().endsWith("." + extension)).findFirst().orElse(null);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Characters that file names may not hold become "_".
     */
    public static String cleanFilename(String filename) {
        return filename.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
