package com.alvoro.pipcameraphotocollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared by the tests: start a screen, run the main looper, wait for Glide, write a screenshot. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Creates, starts and resumes the activity with the intent, as the system does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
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
