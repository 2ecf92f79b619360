// Stand-in for the host server's article text table row (the server is not available here): read
// from the project file.
package egr.eai.basket;

import egr.eai.types.PMLText;
import egr.generic.LanguageList;

import java.util.Map;

public class TMRow {

    public String id;
    public Map<String, String> name;
    public TMTextType type = TMTextType.UserText;
    public Map<String, String> text;

    public TMTextType getTextType() {
        return type;
    }

    public String getTextId() {
        return id;
    }

    public String getDisplayName(LanguageList languages) {
        PMLText displayName = PMLText.select(name, languages);
        return displayName != null ? displayName.toPlainString() : id;
    }
}
