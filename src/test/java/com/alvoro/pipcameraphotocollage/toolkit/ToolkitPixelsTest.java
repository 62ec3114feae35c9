/*
 * Checks the editing toolkit pixel by pixel on real views and bitmaps: a sticker view over a photo
 * with touch handling, the blur and mask helpers of ImageUtils, saving into the gallery folder and
 * fitting text to its box. layout builds a 400 x 400 frame with the photo under the sticker view
 * and adds one sticker; drag, touch and two send synthetic events; expect draws the sticker view
 * and compares sampled pixels. The sticker's green left half and blue right half let a test read
 * its position, size and rotation from colours alone.
 */
package com.alvoro.pipcameraphotocollage.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvoro.pipcameraphotocollage.TestSupport;
import com.alvoro.pipcameraphotocollage.stickerview.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import sticker.BitmapSticker;
import sticker.TextStickerBuilder;
import touch.MultiTouchListener;
import utils.ImageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitPixelsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final FrameLayout root = new FrameLayout(context);
    final ImageView photo = new ImageView(context);
    final StickerView stickers = new StickerView(context);

    /** A 400 x 400 editor: the user's photo under the sticker view. */
    void layout() {
        // The photo's touch listener gets the sticker view, so touching the photo also drops the
        // sticker selection, as the second test checks.
        photo.setOnTouchListener(new MultiTouchListener(stickers));
        root.addView(photo, 400, 400);
        root.addView(stickers, 400, 400);
        // Adds the control icons; the control at the sticker's top-left is what expect samples as
        // red.
        stickers.configDefaultIcons();
        int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // Measuring and laying out first gives the views their 400 x 400 size before anything
        // draws or receives touches.
        root.measure(exactly, exactly);
        root.layout(0, 0, 400, 400);
        stickers.addSticker(sticker());
    }

    /** w x h of bg, the rectangle l,t-r,b in color. */
    static Bitmap bmp(int w, int h, int bg, int color, int l, int t, int r, int b) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(bg);
        // The rectangle excludes r and b, so l, t, r, b of 0, 0, 0, 0 leave a plain bg bitmap, as
        // several callers use it.
        for (int x = l; x < r; x++) for (int y = t; y < b; y++) bitmap.setPixel(x, y, color);
        return bitmap;
    }

    /** 100 x 100: left half green, right half blue. */
    static BitmapSticker sticker() {
        return new BitmapSticker(bmp(100, 100, Color.BLUE, Color.GREEN, 0, 0, 50, 100));
    }

    static void touch(View v, int action, float x, float y) {
        // A single-pointer event with down and event time 0 and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void drag(float x0, float y0, float x1, float y1) {
        touch(root, MotionEvent.ACTION_DOWN, x0, y0);
        touch(root, MotionEvent.ACTION_MOVE, x1, y1);
        touch(root, MotionEvent.ACTION_UP, x1, y1);
    }

    void expect(int color, int... xy) {
        Bitmap shot = TestSupport.draw(stickers);
        for (int i = 0; i < xy.length; i += 2) {
            int px = shot.getPixel(xy[i], xy[i + 1]);
            // Colour 0 means "nothing drawn" and compares only alpha; any other colour must match
            // the full ARGB value. The point's coordinates form the failure message.
            assertEquals(xy[i] + "," + xy[i + 1], color, color == 0 ? Color.alpha(px) : px);
        }
    }

    @Test
    public void stickerIsAddedSelectedMovedTurnedDeletedAndDeselected() {
        layout();
        // centred, half the view's size, selected: delete control at its top-left
        expect(Color.GREEN, 150, 200);
        expect(Color.BLUE, 250, 200);
        expect(Color.RED, 100, 92);
        stickers.clearSelection();
        expect(0, 100, 92);
        // A tap on the sticker selects it again.
        drag(200, 200, 200, 200);
        expect(Color.RED, 100, 92);
        // Moving by (50,30) puts the sticker at 150 to 350 by 130 to 330: (320,320) is blue and
        // (110,110) now empty.
        drag(200, 200, 250, 230);
        expect(Color.BLUE, 320, 320);
        expect(0, 110, 110);
        // scale-rotate control (350,330) dragged a quarter turn, 1.5x out
        drag(350, 330, 100, 380);
        expect(Color.GREEN, 250, 100, 110, 90);
        expect(Color.BLUE, 250, 360);
        // delete control now at the turned top-left corner (400,80)
        drag(396, 84, 396, 84);
        expect(0, 250, 100, 250, 360, 396, 84);

        // With constraints on, an 800 px drag leaves the centre at the right edge: the sticker
        // spans 300 to 500, so x 390 is green and its delete control is at (300,92).
        stickers.setConstrained(true);
        stickers.addSticker(sticker());
        drag(150, 200, 950, 200);
        expect(Color.GREEN, 390, 200);
        expect(Color.RED, 300, 92);
        // a tap beside it falls through to the photo and drops the selection
        drag(20, 20, 20, 20);
        expect(0, 300, 92);
        // When locked, a drag over the sticker neither moves nor selects it.
        stickers.setLocked(true);
        drag(390, 200, 100, 200);
        expect(Color.GREEN, 390, 200);
        expect(0, 300, 92);
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1 at the given x,y pairs, with precision
     * 1.
     */
    static void two(View v, int action, float... xy) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void photoMovesWithOneFingerScalesAndTurnsWithTwoAndDropsTheStickerSelection() {
        layout();
        touch(photo, MotionEvent.ACTION_DOWN, 20, 20);
        // Touching the photo alone has already cleared the sticker's selection.
        expect(0, 100, 92);
        touch(photo, MotionEvent.ACTION_MOVE, 60, 50);
        touch(photo, MotionEvent.ACTION_UP, 60, 50);
        // One finger moved by (40,30) translates the photo by exactly that much.
        assertEquals(40, photo.getTranslationX(), 0.01);
        assertEquals(30, photo.getTranslationY(), 0.01);
        // fingers at (100,200), (300,200) in the parent, in the moved view's coordinates
        touch(photo, MotionEvent.ACTION_DOWN, 60, 170);
        // The pointer index 1 is packed into the action by shifting it left by
        // ACTION_POINTER_INDEX_SHIFT.
        two(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 170, 260, 170);
        // spread to (200,100), (200,500): twice as far apart, a quarter turn
        two(photo, MotionEvent.ACTION_MOVE, 160, 70, 160, 470);
        // The fingers go from 200 to 400 apart, a scale of 2, and from horizontal to vertical, 90
        // degrees.
        assertEquals(2, photo.getScaleY(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
    }

    @Test
    public void blurScalesAndSoftensAnEdgeEvenAtRadiusZero() {
        Bitmap half = bmp(100, 40, Color.BLACK, Color.WHITE, 50, 0, 100, 40);
        for (int radius : new int[]{0, 3}) {
            // A factor of 0.5 halves 100 x 40 to 50 x 20 and moves the black-white edge from x 50
            // to x 25, so pixel 24 sits beside it; its red must lie strictly between 10 and 245
            // for both radius 0 and 3.
            Bitmap out = ImageUtils.blur(half, 0.5f, radius);
            assertEquals(50, out.getWidth());
            assertEquals(20, out.getHeight());
            assertEquals(Color.BLACK, out.getPixel(2, 10));
            assertEquals(Color.WHITE, out.getPixel(47, 10));
            int edge = Color.red(out.getPixel(24, 10));
            assertTrue(edge > 10 && edge < 245);
        }
    }

    @Test
    public void maskCutsAWindowInThePhotoUnderTheOverlay() {
        Bitmap mask = bmp(10, 10, 0, Color.BLACK, 3, 3, 7, 7);
        Bitmap overlay = bmp(40, 40, 0, Color.BLUE, 0, 0, 40, 1);
        // The result takes the overlay's 40 x 40 size. The mask is scaled 4 times, so its square
        // covers 12 to 27: (20,20) is a clear hole, (4,30) shows the red photo, and the overlay's
        // blue top row is drawn over everything.
        Bitmap out = ImageUtils.applyMask(bmp(20, 20, Color.RED, 0, 0, 0, 0, 0), mask, overlay);
        assertEquals(40 * 40, out.getWidth() * out.getHeight());
        assertEquals(0, Color.alpha(out.getPixel(20, 20)));
        assertEquals(Color.RED, out.getPixel(4, 30));
        assertEquals(Color.BLUE, out.getPixel(20, 0));
    }

    @Test
    public void saveBitmapWritesNewDecodableFilesToTheGalleryFolder() {
        Bitmap bmp = bmp(30, 20, Color.GREEN, 0, 0, 0, 0, 0);
        String first = ImageUtils.saveBitmap(context, bmp);
        String second = ImageUtils.saveBitmap(context, bmp);
        // Two saves of the same bitmap must give different paths, so neither file overwrites the
        // other.
        assertNotEquals(first, second);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + ImageUtils.folderName,
                new File(first).getParent());
        assertEquals(30, BitmapFactory.decodeFile(first).getWidth());
    }

    /** Ink bounds {left, top, right, bottom} of the sticker drawn 50 px in from the corner. */
    static int[] ink(TextStickerBuilder s) {
        // The canvas is 50 px larger on each side, so ink outside the sticker's box is still
        // recorded and shows up as negative or too-large bounds.
        int w = s.getWidth() + 100, h = s.getHeight() + 100;
        Bitmap b = bmp(w, h, 0, 0, 0, 0, 0, 0);
        Canvas c = new Canvas(b);
        c.translate(50, 50);
        s.draw(c);
        // Bounds start inverted at {w, h, -w, -h}, so the first ink pixel sets them; with no ink
        // they stay inverted.
        int[] px = new int[w * h], r = {w, h, -w, -h};
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) if (px[i] != 0) {
            // Converts the flat index to coordinates relative to the sticker's box by removing the
            // 50 px offset.
            int x = i % w - 50, y = i / w - 50;
            r = new int[]{Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x), Math.max(r[3], y)};
        }
        return r;
    }

    @Test
    public void resizeTextFitsLongAndShortTextToTheBox() {
        Typeface font = Typeface.createFromAsset(context.getAssets(), ImageUtils.fonts[0]);
        // A two-letter word and a long caption, so the check covers enlarging short text and
        // wrapping long text.
        for (String text : new String[]{"Hi", "a much longer caption that has to wrap over several lines to fit"}) {
            TextStickerBuilder s = new TextStickerBuilder(context);
            s.setText(text);
            s.setTextColor(Color.BLACK);
            s.setTypeface(font);
            s.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            s.resizeText();
            int[] r = ink(s);
            // Every ink pixel must fall inside the box, from 0 to width-1 and height-1.
            assertTrue(r[0] >= 0 && r[1] >= 0 && r[2] < s.getWidth() && r[3] < s.getHeight());
            // fills most of the box's width or height
            assertTrue(r[2] - r[0] > s.getWidth() * 0.7 || r[3] - r[1] > s.getHeight() * 0.55);
        }
    }
}
