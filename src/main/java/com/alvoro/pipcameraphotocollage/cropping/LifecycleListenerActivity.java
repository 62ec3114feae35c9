/*
 * Abstract Activity base that lets other objects observe its create, start, stop and destroy
 * callbacks. Observers register through addLifecycleListener, which skips any listener already in
 * the public list, and are notified in registration order, each time after the framework's own
 * super call has returned.
 */
package com.alvoro.pipcameraphotocollage.cropping;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class LifecycleListenerActivity extends Activity {

    /**
     * No-op implementation of every callback, so a subscriber can extend it and override only the
     * events it cares about.
     */
    public static class LifecycleListenerAdapter implements ActivityLifecycleListener {
        @Override
        public void onActivityCreated(final LifecycleListenerActivity event) {
        }

        @Override
        public void onActivityDestroyed(final LifecycleListenerActivity event) {
        }

        @Override
        public void onActivityStarted(final LifecycleListenerActivity event) {
        }

        @Override
        public void onActivityStopped(final LifecycleListenerActivity event) {
        }
    }

    public interface ActivityLifecycleListener {
        void onActivityCreated(LifecycleListenerActivity activity);

        void onActivityDestroyed(LifecycleListenerActivity activity);

        void onActivityStarted(LifecycleListenerActivity activity);

        void onActivityStopped(LifecycleListenerActivity activity);
    }

    /**
     * Each lifecycle callback walks this list with a for-each loop, so a listener must not add or
     * remove listeners while it is being notified, or the iterator throws
     * ConcurrentModificationException.
     */
    public final ArrayList<ActivityLifecycleListener> listeners = new ArrayList<>();

    public void addLifecycleListener(final ActivityLifecycleListener listener) {
        // contains compares with equals, so registering the same listener twice still yields a
        // single notification per event.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeLifecycleListener(final ActivityLifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs before the loop, so listeners always see an activity whose framework-side
        // creation has already completed.
        super.onCreate(savedInstanceState);
        for (final ActivityLifecycleListener listener : listeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are told of destruction only after the framework's onDestroy has finished.
        super.onDestroy();
        for (final ActivityLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (final ActivityLifecycleListener listener : listeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (final ActivityLifecycleListener listener : listeners) {
            listener.onActivityStopped(this);
        }
    }

}
