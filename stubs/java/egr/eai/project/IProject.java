// Stand-in for the host server's project (the server is not available here).
package egr.eai.project;

import egr.eai.basket.IBasket;
import egr.generic.LanguageList;
import egr.generic.ObjectKey;

public interface IProject {

    ObjectKey getProjectKey();

    /**
     * Closes the project; a temporary project leaves its project manager.
     */
    void close();

    IProjectSettings getProjectSettings();

    LanguageList getEffectiveLanguages();

    ProjectState getProjectState();

    IBasket getBasket();
}
