// Stand-in for the host server's app data reader (the server is not available here).
package egr.eai.util.xml;

import java.text.ParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads texts from a project's app data element.
 */
public class AppDataAccess {

    /**
     * The text at the child path ("a/b"), or null where the element or a step is missing. An
     * element there that holds elements instead of text is bad data.
     */
    public String get(Element element, String path) throws ParseException {
        Element current = element;
        for (String step : path.split("/")) {
            current = current == null ? null : child(current, step);
        }
        if (current == null) {
            return null;
        }
        for (Node node = current.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                throw new ParseException("App data " + path + " holds elements, not text", 0);
            }
        }
        return current.getTextContent();
    }

    private Element child(Element element, String name) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }
}
