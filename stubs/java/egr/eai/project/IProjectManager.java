// Stand-in for the host server's project manager (the server is not available here).
package egr.eai.project;

import egr.eai.exceptions.ArgumentException;
import egr.generic.ObjectKey;

public interface IProjectManager {

    IProject getCurrentProject();

    IProject getProject(ObjectKey key) throws ArgumentException;
}
