// Stand-in for the host server's statistics manager (the server is not available here): it keeps
// the events in memory and logs each one.
package egr.eai.fw.statistics;

import egr.generic.gdr.convert.annotation.GDCElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatsEventManager implements IStatsEventManager {

    private final Set<Class<? extends SessionStatsEvent>> eventTypes = new HashSet<>();
    private final List<SessionStatsEvent> events = new ArrayList<>();

    @Override
    public synchronized void registerEventTypes(Collection<Class<? extends SessionStatsEvent>> types) {
        eventTypes.addAll(types);
    }

    @Override
    public synchronized void postEvent(SessionStatsEvent event) throws StatsManagerException {
        if (!eventTypes.contains(event.getClass())) {
            throw new StatsManagerException("Unregistered event type " + event.getClass().getName());
        }
        events.add(event);
        StringBuilder line = new StringBuilder("[STATS] " + event.getClass().getSimpleName() + " sessionId=" + event.getSessionId());
        for (Method method : event.getClass().getMethods()) {
            GDCElement element = method.getAnnotation(GDCElement.class);
            if (element != null) {
                try {
                    line.append(' ').append(element.name()).append('=').append(method.invoke(event));
                } catch (ReflectiveOperationException ex) {
                    throw new StatsManagerException(ex.getMessage());
                }
            }
        }
        System.out.println(line);
    }

    public synchronized List<SessionStatsEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
