/*
 * Records a session statistics event for an export, holding the view id, format, type and position
 * count. Each getter is mapped by @GDCElement to a numbered element. To rebuild an event, the
 * nested GDCFactory's public fields are filled and createInstance passes the factory to the
 * private constructor, which copies them.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.fw.statistics.SessionStatsEvent;
import egr.generic.gdr.convert.annotation.GDCElement;
import egr.generic.gdr.convert.annotation.GDCType;

import java.util.UUID;

@GDCType(uuid = "0cc6f3c6-f64d-4220-803f-cd3a818c97eb", factoryClass = ExcelStatsEvent.GDCFactory.class)
public class ExcelStatsEvent extends SessionStatsEvent {

    private final String viewId;
    private final String format;
    private final String type;
    private final int posCount;

    public ExcelStatsEvent(UUID sessionId, String viewId, String format, String type, int posCount) {
        super(sessionId);
        this.viewId = viewId;
        this.format = format;
        this.type = type;
        this.posCount = posCount;
    }

    private ExcelStatsEvent(GDCFactory factory) {
        super(factory);
        this.viewId = factory.viewId;
        this.format = factory.format;
        this.type = factory.type;
        this.posCount = factory.posCount;
    }

    /**
     * Factory fields left unset reach the event as null strings or a zero count.
     */
    static final class GDCFactory extends AbstractGDCFactory {

        public String viewId;
        public String format;
        public String type;
        public int posCount;

        public ExcelStatsEvent createInstance() {
            return new ExcelStatsEvent(this);
        }

    }

    @GDCElement(id = 100, name = "viewId")
    public String getViewId() {
        return viewId;
    }

    @GDCElement(id = 101, name = "format")
    public String getFormat() {
        return format;
    }

    @GDCElement(id = 102, name = "type")
    public String getType() {
        return type;
    }
    
    @GDCElement(id = 103, name = "posCount")
    public int getPosCount() {
        return posCount;
    }
    
}
