// Stand-in for the host server's project manager (the server is not available here): the
// session's project and the temporary projects added beside it.
package egr.eai.project;

import egr.eai.basket.Basket;
import egr.eai.basket.FolderItem;
import egr.eai.exceptions.ArgumentException;
import egr.generic.ObjectKey;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectManager implements IProjectManager {

    private final Project currentProject;
    private final Map<ObjectKey, Project> projects = new ConcurrentHashMap<>();

    public ProjectManager(Project currentProject) {
        this.currentProject = currentProject;
        add(currentProject);
    }

    @Override
    public Project getCurrentProject() {
        return currentProject;
    }

    @Override
    public Project getProject(ObjectKey key) throws ArgumentException {
        Project project = projects.get(key);
        if (project == null) {
            throw new ArgumentException("Unknown project " + key);
        }
        return project;
    }

    /**
     * A temporary project with the template's settings, languages and pricing, whose basket holds
     * the given top folder and one view under the view id (a new one where it is null).
     */
    public Project createTemporaryProject(Project template, FolderItem topFolder, UUID viewId) {
        Basket basket = template.getBasket().copyWith(topFolder, viewId != null ? viewId : UUID.randomUUID());
        Project project = new Project(template, basket);
        add(project);
        return project;
    }

    private void add(Project project) {
        project.manager = this;
        projects.put(project.getProjectKey(), project);
    }

    void remove(Project project) {
        projects.remove(project.getProjectKey());
    }
}
