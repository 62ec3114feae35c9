/*
 * Runs the live wallpaper engine against a surface backed by a bitmap and checks that it draws
 * collage_bg1 stretched to the surface, keeps posting frames as the main looper's clock advances,
 * follows a size change and stops after the surface is destroyed. BitmapSurface hands the engine a
 * canvas over its own bitmap and counts posts, so the test reads pixels and frame counts directly.
 * The engine is attached by setting the holder's surface and the drawing flag, then calling
 * onCreate and onSurfaceCreated in that order.
 */
package com.alvoro.pipcameraphotocollage.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;

import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.TestSupport;
import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipWallpaperTest {
    /** The device's surface: a canvas over a bitmap, counting the frames posted to it. */
    static class BitmapSurface extends Surface {
        final Bitmap pixels;
        /**
         * Incremented on every unlockCanvasAndPost, which is how the test counts frames.
         */
        int posted;

        BitmapSurface(int width, int height) {
            pixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Each lock gives a new canvas over the same bitmap and ignores the dirty rectangle,
            // so every drawing lands in pixels.
            return new Canvas(pixels);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted++;
        }
    }

    @Test
    public void engineDrawsTheBackgroundUntilTheSurfaceGoes() throws Exception {
        PipWallpaper service = Robolectric.buildService(PipWallpaper.class).create().get();
        PipWallpaper.MainEngine engine = (PipWallpaper.MainEngine) service.onCreateEngine();
        BitmapSurface surface = new BitmapSurface(120, 200);
        // White lets assertStretched tell pixels the engine never drew.
        surface.pixels.eraseColor(Color.WHITE);
        // What the system does when it attaches the engine to its window.
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        holder.mSurface = surface;
        // The flag is private on the engine's superclass, so it is set by reflection on
        // getSuperclass().
        Field allowed = engine.getClass().getSuperclass().getDeclaredField("mDrawingAllowed");
        allowed.setAccessible(true);
        allowed.setBoolean(engine, true);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // Runs the work the engine posted, including its first drawing.
        TestSupport.idle();

        assertStretched(service, surface);
        int frames = surface.posted;
        // The test expects exactly one more posted frame after 30 ms of looper time.
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        assertEquals(frames + 1, surface.posted);
        // A rotation: the surface changes size and the background is stretched to the new one.
        surface = new BitmapSurface(200, 120);
        holder.mSurface = surface;
        // Width and height swap from 120 x 200 to 200 x 120, and the engine is told the new size.
        engine.onSurfaceChanged(holder, 0, 200, 120);
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        assertStretched(service, surface);
        engine.onSurfaceDestroyed(holder);
        frames = surface.posted;
        // After onSurfaceDestroyed, 300 ms of looper time must post nothing, so the redraw loop
        // has stopped.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(frames, surface.posted);
    }

    static void assertStretched(PipWallpaper service, BitmapSurface surface) {
        int w = surface.pixels.getWidth(), h = surface.pixels.getHeight();
        // Scaled with filtering to the surface's exact size, the picture the engine is expected to
        // draw.
        Bitmap expected = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(service.getResources(), R.drawable.collage_bg1), w, h, true);
        // Samples near the top-left, the centre and near the bottom-right; each must be drawn and
        // match the expected pixel exactly.
        for (int[] p : new int[][]{{3, 3}, {w / 2, h / 2}, {w - 10, h - 10}}) {
            assertNotEquals(Color.WHITE, surface.pixels.getPixel(p[0], p[1]));
            assertEquals(expected.getPixel(p[0], p[1]), surface.pixels.getPixel(p[0], p[1]));
        }
    }
}
