package com.alvoro.pipcameraphotocollage.cropping;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Base activity that passes onCreate, onStart, onStop and onDestroy on to registered listeners, in
 * registration order.
 */
public abstract class LifecycleListenerActivity extends Activity {

    /**
     * Empty defaults, so a subclass overrides only the callbacks it needs.
     */
    public static class LifecycleListenerAdapter implements ActivityLifecycleListener {
        @Override
        public void onCreate2(final LifecycleListenerActivity event) {
        }

        @Override
        public void onDestroy2(final LifecycleListenerActivity event) {
        }

        @Override
        public void onStart2(final LifecycleListenerActivity event) {
        }

        @Override
        public void onStop2(final LifecycleListenerActivity event) {
        }
    }

    public interface ActivityLifecycleListener {
        void onCreate2(LifecycleListenerActivity activity);

        void onDestroy2(LifecycleListenerActivity activity);

        void onStart2(LifecycleListenerActivity activity);

        void onStop2(LifecycleListenerActivity activity);
    }

    public final ArrayList<ActivityLifecycleListener> listeners = new ArrayList<>();

    /**
     * Duplicates (judged by equals) are ignored, so each listener gets each callback once.
     */
    public void addLifecycleListener(final ActivityLifecycleListener listener) {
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
        super.onCreate(savedInstanceState);
        // Listeners run after the superclass call. Adding or removing a listener inside a callback
        // throws ConcurrentModificationException, because the list is iterated directly.
        for (final ActivityLifecycleListener listener : listeners) {
            listener.onCreate2(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (final ActivityLifecycleListener listener : listeners) {
            listener.onDestroy2(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (final ActivityLifecycleListener listener : listeners) {
            listener.onStart2(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (final ActivityLifecycleListener listener : listeners) {
            listener.onStop2(this);
        }
    }

}
