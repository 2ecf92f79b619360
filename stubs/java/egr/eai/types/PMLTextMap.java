// Stand-in for the host server's text-per-language map (the server is not available here).
package egr.eai.types;

import java.util.Map;
import java.util.TreeMap;

/**
 * Texts by language code, in the order of the codes.
 */
public class PMLTextMap extends TreeMap<String, PMLText> {

    public PMLTextMap(Map<String, String> texts) {
        if (texts != null) {
            texts.forEach((language, text) -> put(language, new PMLText(text)));
        }
    }
}
