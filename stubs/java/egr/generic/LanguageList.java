// Stand-in for the host server's language list (the server is not available here).
package egr.generic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Language codes in order of preference.
 */
public class LanguageList implements Iterable<String> {

    /**
     * The host's default language, appended by withDefault().
     */
    public static final String DEFAULT_LANGUAGE = "en";

    private final List<String> languages;

    public LanguageList(String language) {
        this(List.of(language));
    }

    public LanguageList(List<String> languages) {
        this.languages = List.copyOf(languages);
    }

    /**
     * This list with the default language added at the end where it is missing.
     */
    public LanguageList withDefault() {
        if (languages.contains(DEFAULT_LANGUAGE)) {
            return this;
        }
        List<String> list = new ArrayList<>(languages);
        list.add(DEFAULT_LANGUAGE);
        return new LanguageList(list);
    }

    public String get(int index) {
        return languages.get(index);
    }

    @Override
    public Iterator<String> iterator() {
        return languages.iterator();
    }
}
