// Stand-in for the host server's project (the server is not available here): loaded from a JSON
// project file.
package egr.eai.project;

import egr.eai.basket.Basket;
import egr.generic.LanguageList;
import egr.generic.ObjectKey;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;

import tools.jackson.databind.cfg.EnumFeature;
import tools.jackson.databind.json.JsonMapper;

public class Project implements IProject {

    private static final JsonMapper MAPPER = JsonMapper.builder()
            .changeDefaultVisibility(checker -> checker
                    .withVisibility(PropertyAccessor.ALL, Visibility.NONE)
                    .withVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
                    .withVisibility(PropertyAccessor.CREATOR, Visibility.ANY))
            .disable(EnumFeature.READ_ENUMS_USING_TO_STRING)
            .build();

    public ProjectSettings settings = new ProjectSettings();
    public ProjectState state;
    public List<String> languages = List.of();
    public Basket basket;

    private final ObjectKey key = new ObjectKey();
    ProjectManager manager;

    public Project() {
    }

    Project(Project template, Basket basket) {
        this.settings = template.settings;
        this.state = template.state;
        this.languages = template.languages;
        this.basket = basket;
    }

    /**
     * Reads a project file; relative image paths in it are taken from the file's folder.
     */
    public static Project load(Path file) throws IOException {
        Project project = MAPPER.readValue(file.toFile(), Project.class);
        project.basket.link(file.toAbsolutePath().getParent());
        return project;
    }

    @Override
    public ObjectKey getProjectKey() {
        return key;
    }

    @Override
    public void close() {
        manager.remove(this);
    }

    @Override
    public ProjectSettings getProjectSettings() {
        return settings;
    }

    @Override
    public LanguageList getEffectiveLanguages() {
        return new LanguageList(languages);
    }

    @Override
    public ProjectState getProjectState() {
        return state;
    }

    @Override
    public Basket getBasket() {
        return basket;
    }
}
