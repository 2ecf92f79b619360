// Stand-in for the host server's formatted text type (the server is not available here).
package egr.eai.types;

import egr.generic.LanguageList;

import java.util.Map;

/**
 * A text in one language. The stand-in holds plain text only.
 */
public final class PMLText {

    private final String text;

    public PMLText(String text) {
        this.text = text;
    }

    /**
     * The text of the first language in the list that has one, or null.
     */
    public static PMLText select(Map<String, String> texts, LanguageList languages) {
        if (texts == null) {
            return null;
        }
        for (String language : languages) {
            if (texts.containsKey(language)) {
                return new PMLText(texts.get(language));
            }
        }
        return null;
    }

    public String toPlainString() {
        return text;
    }
}
