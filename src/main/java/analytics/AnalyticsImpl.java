/*
 * Wraps a measurement SDK object behind the Analytics interface and keeps one shared instance per
 * process. getInstance creates that instance lazily under a lock on the class. When data
 * collection is configurable, getInstance first subscribes to consent events so that later changes
 * switch measurement on or off, and it passes the default collection flag to the SDK. Events and
 * user properties pass the EventValidator checks in a fixed order before they reach the SDK, and
 * input that fails a check is dropped without any signal to the caller.
 */
package analytics;

import app.CollectionSettings;
import app.ConsentEvent;

import android.content.Context;
import android.os.Bundle;

import com.bumptech.glide.util.Preconditions;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import events.EventBus;

import validation.EventValidator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsImpl implements Analytics {

    /**
     * This field is volatile so that a thread reading it outside the lock sees a fully constructed
     * object, which the double-checked creation in getInstance relies on.
     */
    public static volatile Analytics instance;

    public final AppMeasurementSdk measurement;
    public final Map listeners;

    public AnalyticsImpl(AppMeasurementSdk analytics) {
        Preconditions.checkNotNull(analytics);
        measurement = analytics;
        listeners = new ConcurrentHashMap<>();
    }

    public static Analytics getInstance(
            CollectionSettings application,
            Context context,
            EventBus subscriber) {
        Preconditions.checkNotNull(application);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // The first check avoids taking the lock once the instance exists. The second check, made
        // inside the lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (AnalyticsImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (application.isDataCollectionConfigurable()) {
                        // Forward later consent changes to the measurement service
                        subscriber.subscribe(
                                ConsentEvent.class,
                                Runnable::run,
                                event -> {
                                    boolean enabled = event.getPayload().enabled;
                                    // The handler runs on the publishing thread, because the
                                    // executor is Runnable::run. It takes the same class lock as
                                    // creation, so a consent event that arrives while another
                                    // thread is still inside the creation block waits until
                                    // instance has been assigned.
                                    synchronized (AnalyticsImpl.class) {
                                        ((AnalyticsImpl) Preconditions.checkNotNull(instance)).measurement.setMeasurementEnabled(enabled);
                                    }
                                });
                        // This flag is put in the bundle only in the configurable case; otherwise
                        // the SDK receives an empty bundle.
                        bundle.putBoolean("dataCollectionDefaultEnabled", application.isDataCollectionDefaultEnabled());
                    }
                    instance =
                            new AnalyticsImpl(AppMeasurementSdk.getInstance(context, null, null, null, bundle));
                }
            }
        }
        return instance;
    }

    @Override
    public void logEvent(String origin, String name,
                         Bundle bundle) {
        // A null bundle is replaced with an empty one so that the validators and the SDK always
        // receive a non-null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!EventValidator.isValidOrigin(origin)) {
            return;
        }
        if (!EventValidator.isValidEvent(name, bundle)) {
            return;
        }
        if (!EventValidator.isAllowedForOrigin(origin, name, bundle)) {
            return;
        }
        // Parameter preparation runs only after the origin, the event and the origin permission
        // have all passed.
        EventValidator.prepareParams(origin, name, bundle);
        measurement.logEvent(origin, name, bundle);
    }

    @Override
    public void setUserProperty(String origin, String name,
                                Object value) {
        // The checks are the same as for events, minus the parameter checks; a failure returns
        // silently.
        if (!EventValidator.isValidOrigin(origin)) {
            return;
        }
        if (!EventValidator.isValidUserProperty(origin, name)) {
            return;
        }
        measurement.setUserProperty(origin, name, value);
    }
}
