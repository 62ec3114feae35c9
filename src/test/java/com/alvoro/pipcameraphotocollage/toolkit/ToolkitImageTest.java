package com.alvoro.pipcameraphotocollage.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import sticker.TextStickerBuilder;
import utils.ImageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitImageTest {

    static Bitmap fill(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void blurScalesAndSoftensAnEdgeEvenAtRadiusZero() {
        Bitmap half = fill(100, 40, Color.BLACK);
        for (int x = 50; x < 100; x++) for (int y = 0; y < 40; y++) half.setPixel(x, y, Color.WHITE);
        for (int radius : new int[]{0, 3}) {
            Bitmap out = ImageUtils.blur(half, 0.5f, radius);
            assertEquals(50, out.getWidth());
            assertEquals(20, out.getHeight());
            assertEquals(Color.BLACK, out.getPixel(2, 10));
            assertEquals(Color.WHITE, out.getPixel(47, 10));
            int edge = Color.red(out.getPixel(24, 10));
            assertTrue("edge " + edge, edge > 10 && edge < 245);
        }
    }

    @Test
    public void maskCutsAWindowInThePhotoUnderTheOverlay() {
        Bitmap mask = fill(10, 10, Color.TRANSPARENT);
        for (int x = 3; x < 7; x++) for (int y = 3; y < 7; y++) mask.setPixel(x, y, Color.BLACK);
        Bitmap overlay = fill(40, 40, Color.TRANSPARENT);
        for (int x = 0; x < 40; x++) overlay.setPixel(x, 0, Color.BLUE);
        Bitmap out = ImageUtils.applyMask(fill(20, 20, Color.RED), mask, overlay);
        assertEquals(40, out.getWidth());
        assertEquals(40, out.getHeight());
        assertEquals(0, Color.alpha(out.getPixel(20, 20)));
        assertEquals(Color.RED, out.getPixel(4, 30));
        assertEquals(Color.RED, out.getPixel(35, 35));
        assertEquals(Color.BLUE, out.getPixel(20, 0));
    }

    @Test
    public void saveBitmapWritesNewDecodableFilesToTheGalleryFolder() {
        Bitmap bmp = fill(30, 20, Color.GREEN);
        String first = ImageUtils.saveBitmap(RuntimeEnvironment.getApplication(), bmp);
        String second = ImageUtils.saveBitmap(RuntimeEnvironment.getApplication(), bmp);
        assertNotEquals(first, second);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + ImageUtils.folderName);
        assertEquals(dir.getAbsolutePath(), new File(first).getParent());
        Bitmap back = BitmapFactory.decodeFile(first);
        assertEquals(30, back.getWidth());
        assertEquals(20, back.getHeight());
    }

    /** Ink bounds of the sticker drawn with a margin of 50 px: {left, top, right, bottom}. */
    static int[] ink(TextStickerBuilder s) {
        Bitmap b = fill(s.getWidth() + 100, s.getHeight() + 100, Color.TRANSPARENT);
        Canvas c = new Canvas(b);
        c.translate(50, 50);
        s.draw(c);
        int[] r = {b.getWidth(), b.getHeight(), -1, -1};
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) {
            if (Color.alpha(b.getPixel(x, y)) > 0) {
                r[0] = Math.min(r[0], x - 50); r[1] = Math.min(r[1], y - 50);
                r[2] = Math.max(r[2], x - 50); r[3] = Math.max(r[3], y - 50);
            }
        }
        return r;
    }

    @Test
    public void resizeTextFitsLongAndShortTextToTheBox() {
        Typeface font = Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), ImageUtils.fonts[0]);
        for (String text : new String[]{"Hi", "a much longer caption that has to wrap over several lines to fit"}) {
            TextStickerBuilder s = new TextStickerBuilder(RuntimeEnvironment.getApplication());
            s.setText(text);
            s.setTextColor(Color.BLACK);
            s.setTypeface(font);
            s.setTextAlign(android.text.Layout.Alignment.ALIGN_CENTER);
            s.resizeText();
            int[] r = ink(s);
            String at = text + " " + java.util.Arrays.toString(r);
            assertTrue(at, r[0] >= 0 && r[1] >= 0 && r[2] < s.getWidth() && r[3] < s.getHeight());
            // it fills the box: most of its width or most of its height
            assertTrue(at, r[2] - r[0] > s.getWidth() * 0.7 || r[3] - r[1] > s.getHeight() * 0.55);
        }
    }
}
