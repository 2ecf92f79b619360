// Stand-in for the host server's session context (the server is not available here).
package egr.eai.server;

import egr.generic.ObjectKey;

public interface ISessionContext {

    /**
     * The project the context works on; null for the session's current project.
     */
    ObjectKey getProjectKey();
}
