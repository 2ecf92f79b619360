// Stand-in for the host server's session manager (the server is not available here): sessions
// on project files, kept in memory.
package egr.eai.server;

import egr.eai.project.Project;
import egr.eai.project.ProjectManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    /**
     * Opens a session on the project file, in the project's first language.
     */
    public Session openSession(Path projectFile) throws IOException {
        Project project = Project.load(projectFile);
        String language = project.getEffectiveLanguages().withDefault().get(0);
        Session session = new Session(new ProjectManager(project), language, Files.createTempDirectory("eai-session-"));
        sessions.put(session.getSessionId(), session);
        return session;
    }

    /**
     * The session, locked until the answer is closed.
     */
    public LockedSession acquireSession(UUID sessionId) throws UnknownSessionException, SessionResumeException {
        Session session = sessions.get(sessionId);
        if (session == null) {
            throw new UnknownSessionException("Unknown session " + sessionId);
        }
        try {
            session.lock();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new SessionResumeException("Interrupted while waiting for session " + sessionId);
        }
        return new LockedSession(session);
    }

    public Session getSession(UUID sessionId) {
        return sessions.get(sessionId);
    }
}
