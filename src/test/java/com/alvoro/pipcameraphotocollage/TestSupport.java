package com.alvoro.pipcameraphotocollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Shared by the tests: start a screen, run the main looper, wait for Glide, write a screenshot. */
public final class TestSupport {

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    private TestSupport() {
    }

    /** Creates, starts and resumes the activity with the intent, as the system does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Destroys an activity that start() started, as the system does (on a rotation, say). */
    public static void destroy(Activity activity) {
        controllers.get(activity).destroy();
    }

    /** Taps save, destroys the screen while the file is written, then runs what the save posts back. */
    public static void destroyWhileSaving(Activity activity, int saveButton) throws InterruptedException {
        activity.findViewById(saveButton).performClick();
        destroy(activity);
        long end = System.currentTimeMillis() + 5_000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        idle();
    }

    /** Adds a small view to the group that notes the threads it is drawn on; a capture of the group draws it. */
    public static Set<Thread> drawThreads(ViewGroup group) {
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        View probe = new View(group.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                threads.add(Thread.currentThread());
            }
        };
        probe.setWillNotDraw(false);
        group.addView(probe, 4, 4);
        probe.layout(0, 0, 4, 4);
        return threads;
    }

    /** The main thread alone, as drawThreads gives it after a capture done right. */
    public static Set<Thread> mainThreadOnly() {
        return Collections.singleton(Looper.getMainLooper().getThread());
    }

    /** Starts the activity that {@code from} started last, with the intent it was given. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return start(type, next);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Glide posts its results there), or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the view into a bitmap of its size (native graphics mode gives real pixels). */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes a PNG of the activity's window to target/screens/NAME.png and returns the bitmap. */
    public static Bitmap screenshot(Activity activity, String name) {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        File dir = new File("target/screens");
        dir.mkdirs();
        writePng(bitmap, new File(dir, name + ".png").getPath());
        return bitmap;
    }

    /** Writes the bitmap as a PNG file at the path (a photo the device's side hands the app) and returns the path. */
    public static String writePng(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return path;
    }

    /** Clears Glide between tests; call from an @After method of a test that loads images. */
    public static void tearDownGlide() {
        Glide.tearDown();
    }
}
