// Stand-in for the host server's session (the server is not available here): one project file
// loaded into memory, a language and a temporary folder.
package egr.eai.server;

import egr.eai.project.ProjectManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class Session {

    /**
     * The path under which the host serves the files of its sessions.
     */
    public static final String FILES_PATH = "/EAIWS/files/";

    private final UUID sessionId = UUID.randomUUID();
    private final ReentrantLock lock = new ReentrantLock();
    private final ProjectManager projectManager;
    private final String language;
    private final Path tempDir;
    private final ISessionContext context = () -> null;

    Session(ProjectManager projectManager, String language, Path tempDir) {
        this.projectManager = projectManager;
        this.language = language;
        this.tempDir = tempDir;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public ProjectManager getProjectManager() {
        return projectManager;
    }

    public String getLanguage() {
        return language;
    }

    public Path getTempDir() {
        return tempDir;
    }

    ISessionContext getContext() {
        return context;
    }

    /**
     * The URL under which the host serves a file of this session's temporary folder.
     */
    public URI getClientAccessibleURL(ServerBase serverBase, URI fileUri) throws URISyntaxException {
        Path relative = tempDir.relativize(Path.of(fileUri).normalize());
        if (relative.startsWith("..")) {
            throw new URISyntaxException(fileUri.toString(), "Not a file of the session");
        }
        String path = FILES_PATH + sessionId + "/" + relative.toString().replace('\\', '/');
        return new URI(serverBase.getScheme(), serverBase.getAuthority(), path, null, null);
    }

    void lock() throws InterruptedException {
        lock.lockInterruptibly();
    }

    void unlock() {
        lock.unlock();
    }
}
