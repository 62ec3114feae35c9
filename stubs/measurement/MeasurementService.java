// Stand-in for the measurement SDK behind AnalyticsImpl (not served here): its service.
package measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the measurement SDK's service behind AnalyticsImpl: there is no measurement server,
 * so it keeps the events and user properties it is sent while data collection is enabled.
 */
public class MeasurementService {
    public final List<Event> events = new ArrayList<>();
    public final Map<String, Object> userProperties = new HashMap<>();
    public boolean collectionEnabled;

    public MeasurementService(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    public synchronized void logEvent(String origin, String name, Bundle params) {
        if (collectionEnabled) {
            events.add(new Event(origin, name, new Bundle(params)));
        }
    }

    public synchronized void setUserProperty(String origin, String name, Object value) {
        if (collectionEnabled) {
            userProperties.put(name, value);
        }
    }

    public synchronized void setDataCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public static final class Event {
        public final String origin;
        public final String name;
        public final Bundle params;

        public Event(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }
}
