package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import app.CollectionSettings;
import app.ConsentEvent;
import events.EventBus;
import measurement.MeasurementService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsImplTest {
    private EventBus.EventHandler<ConsentEvent> consent;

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
        Analytics analytics = start(false, false);
        MeasurementService service = ((AnalyticsImpl) analytics).measurement;
        assertNull(consent);
        String longName = "e1234567890123456789012345678901234567890";
        for (String name : new String[]{"", "1st", "bad-name", "firebase_x", "google_x", "ga_x", longName,
                "first_open", "session_start", "app_remove"}) {
            analytics.logEvent("app", name, null);
        }
        analytics.logEvent("nobody", "ok", null);
        analytics.logEvent("app", "ok", params(26, "v"));
        analytics.logEvent("app", "ok", params(1, new String(new char[101]).replace('\0', 'x')));
        Bundle badParam = new Bundle();
        badParam.putString("_p", "v");
        analytics.logEvent("app", "ok", badParam);
        assertEquals(0, service.events.size());

        analytics.logEvent("fcm", "select_item", params(25, "v"));
        assertEquals(1, service.events.size());
        MeasurementService.Event event = service.events.get(0);
        assertEquals("select_item", event.name);
        assertEquals("fcm", event.params.getString("_o"));
        assertEquals("v", event.params.getString("p24"));

        analytics.setUserProperty("app", "favorite_food_of_the_yea", "pizza");
        analytics.setUserProperty("app", "favorite_food_of_the_year", "soup");
        analytics.setUserProperty("nobody", "food", "soup");
        assertEquals(1, service.userProperties.size());
        assertEquals("pizza", service.userProperties.get("favorite_food_of_the_yea"));
    }

    @Test
    public void consentEventTurnsCollectionOnAndOff() {
        Analytics analytics = start(true, false);
        MeasurementService service = ((AnalyticsImpl) analytics).measurement;
        analytics.logEvent("app", "one", null);
        consent.handle(new ConsentEvent(true));
        analytics.logEvent("app", "two", null);
        consent.handle(new ConsentEvent(false));
        analytics.logEvent("app", "three", null);
        assertEquals(1, service.events.size());
        assertEquals("two", service.events.get(0).name);
    }
}
