// Stand-in for the host server's locked session (the server is not available here).
package egr.eai.server;

/**
 * A session held locked until closed.
 */
public class LockedSession implements AutoCloseable {

    private final Session session;

    LockedSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public ISessionContext getSessionContext() {
        return session.getContext();
    }

    @Override
    public void close() {
        session.unlock();
    }
}
