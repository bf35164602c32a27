// Stand-in for the Airbridge tracker (co.ab180.airbridge), whose servers these machines lack. It keeps
// the events it is given, in order.
package co.ab180.airbridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Airbridge {
    private static final List<Event> sEvents = new ArrayList<>();

    public static synchronized void trackEvent(String category, Map<String, Object> semanticAttributes) {
        sEvents.add(new Event(category, semanticAttributes));
    }

    /** The events tracked in this process, read by tests. */
    public static synchronized List<Event> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(sEvents));
    }

    public static final class Event {
        public final String category;
        public final Map<String, Object> attributes;

        Event(String category, Map<String, Object> attributes) {
            this.category = category;
            this.attributes = attributes == null ? null : new HashMap<>(attributes);
        }
    }
}
