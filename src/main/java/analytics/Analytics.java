package analytics;

import android.os.Bundle;

/**
 * Logs events and sets user properties for an origin.
 */
public interface Analytics {
    void logEvent(String origin, String name, Bundle bundle);

    void setUserProperty(String origin, String name, Object value);
}
