/*
 * Checks how LifecycleListenerActivity forwards create, start, stop and destroy to its listeners.
 * Listeners added twice are called once, removed ones are not called, and each event reaches
 * listeners in the order they were first added.
 */
package com.alvoro.pipcameraphotocollage.cropping;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleListenerActivityTest {
    /** The base class is abstract: a screen using it is any subclass. */
    public static class Screen extends LifecycleListenerActivity {
    }

    /**
     * Every callback appends "<name> <event>" here, recording the exact order of calls.
     */
    private final List<String> calls = new ArrayList<>();

    private LifecycleListenerActivity.ActivityLifecycleListener listener(String name) {
        return new LifecycleListenerActivity.ActivityLifecycleListener() {
            public void onActivityCreated(LifecycleListenerActivity a) { calls.add(name + " create"); }
            public void onActivityDestroyed(LifecycleListenerActivity a) { calls.add(name + " destroy"); }
            public void onActivityStarted(LifecycleListenerActivity a) { calls.add(name + " start"); }
            public void onActivityStopped(LifecycleListenerActivity a) { calls.add(name + " stop"); }
        };
    }

    @Test
    public void callsListenersInOrderAndOnce() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class);
        Screen screen = controller.get();
        LifecycleListenerActivity.ActivityLifecycleListener a = listener("a"), b = listener("b"), c = listener("c");
        screen.addLifecycleListener(a);
        screen.addLifecycleListener(b);
        // Adding a second time must not register a duplicate.
        screen.addLifecycleListener(a);
        screen.addLifecycleListener(c);
        // c is removed before any event, so it must never appear in calls.
        screen.removeLifecycleListener(c);
        // Runs the full lifecycle. Resume and pause have no listener callback, so only four events
        // per listener are expected.
        controller.create().start().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("a create", "b create", "a start", "b start", "a stop", "b stop",
                "a destroy", "b destroy"), calls);
    }
}
