/*
 * Robolectric tests of AnalyticsImpl backed by an anonymous AppMeasurementSdk that turns each call
 * it receives into a string in sent, so each test compares the exact sequence that got through.
 * start() gives getInstance settings built from its two flags and an EventBus whose subscribe
 * stores the handler in the consent field, run through the executor it was given. reset() nulls
 * the static instance after every test, and the second test also sets that instance directly.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import app.CollectionSettings;
import app.ConsentEvent;
import events.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsImplTest {
    private EventBus.EventHandler<ConsentEvent> consent;
    /** What reaches the measurement SDK, as "event name origin/_o", "property name=value" or "enabled". */
    private final List<String> sent = new ArrayList<>();
    private final AppMeasurementSdk recorder = new AppMeasurementSdk(null) {
        public void logEvent(String origin, String name, Bundle params) {
            // "p24" is present only in a bundle from params() with at least 25 entries, so the
            // record shows whether a full-size bundle arrived intact.
            sent.add("event " + name + " " + origin + "/" + params.getString("_o") + " " + params.getString("p24"));
        }
        public void setUserProperty(String origin, String name, Object value) {
            sent.add("property " + name + "=" + value);
        }
        public void setMeasurementEnabled(boolean enabled) {
            sent.add(String.valueOf(enabled));
        }
    };

    @After
    public void reset() {
        AnalyticsImpl.instance = null;
    }

    @SuppressWarnings("unchecked")
    private Analytics start(boolean configurable, boolean defaultEnabled) {
        CollectionSettings settings = new CollectionSettings() {
            public boolean isDataCollectionConfigurable() { return configurable; }
            public boolean isDataCollectionDefaultEnabled() { return defaultEnabled; }
        };
        EventBus bus = new EventBus() {
            public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
                // Only the latest subscription is kept. Each later consent.handle call hands the
                // event to the subscriber's executor instead of calling the handler directly.
                consent = e -> executor.execute(() -> ((EventHandler<ConsentEvent>) handler).handle(e));
            }
        };
        return AnalyticsImpl.getInstance(settings, RuntimeEnvironment.getApplication(), bus);
    }

    private static Bundle params(int count, String value) {
        Bundle b = new Bundle();
        for (int i = 0; i < count; i++) {
            b.putString("p" + i, value);
        }
        return b;
    }

    @Test
    public void passesValidEventsAndDropsTheRest() {
        start(false, false);
        // With collection not configurable, the test requires getInstance to make no consent
        // subscription.
        assertNull(consent);
        Analytics analytics = new AnalyticsImpl(recorder);
        // This is "e" plus 40 digits, 41 characters, which is one past the event-name limit of 40.
        String longName = "e1234567890123456789012345678901234567890";
        // Each name is rejected for a different reason: it is empty, starts with a digit, has a
        // hyphen, uses a reserved prefix, is too long, or is a reserved event name.
        for (String name : new String[]{"", "1st", "bad-name", "firebase_x", "google_x", "ga_x", longName,
                "first_open", "session_start", "app_remove"}) {
            analytics.logEvent("app", name, null);
        }
        // The calls that follow fail in turn on an unknown origin, 26 parameters, a 101-character
        // value, and a key that starts with an underscore.
        analytics.logEvent("nobody", "ok", null);
        analytics.logEvent("app", "ok", params(26, "v"));
        analytics.logEvent("app", "ok", params(1, new String(new char[101]).replace('\0', 'x')));
        Bundle badParam = new Bundle();
        badParam.putString("_p", "v");
        analytics.logEvent("app", "ok", badParam);
        assertEquals(0, sent.size());

        // 25 parameters is exactly the limit. "fcm" shows up twice in the record, as the origin
        // argument and as the "_o" parameter.
        analytics.logEvent("fcm", "select_item", params(25, "v"));
        // 24 characters passes, 25 is dropped, and the test expects the unknown origin "nobody" to
        // drop the third call as well.
        analytics.setUserProperty("app", "favorite_food_of_the_yea", "pizza");
        analytics.setUserProperty("app", "favorite_food_of_the_year", "soup");
        analytics.setUserProperty("nobody", "food", "soup");
        assertEquals(Arrays.asList("event select_item fcm/fcm v", "property favorite_food_of_the_yea=pizza"), sent);
    }

    @Test
    public void consentEventTurnsCollectionOnAndOff() {
        start(true, false);
        // Replacing the instance after start has subscribed lets the test expect the consent
        // events to reach the recorder as setMeasurementEnabled calls, in the order they were
        // sent.
        AnalyticsImpl.instance = new AnalyticsImpl(recorder);
        consent.handle(new ConsentEvent(true));
        consent.handle(new ConsentEvent(false));
        assertEquals(Arrays.asList("true", "false"), sent);
    }
}
