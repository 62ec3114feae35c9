package com.alvoro.pipcameraphotocollage.toolkit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import sticker.BitmapSticker;
import touch.MultiTouchListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitStickerViewTest {
    final Context context = RuntimeEnvironment.getApplication();
    final FrameLayout root = new FrameLayout(context);
    final ImageView photo = new ImageView(context);
    final StickerView stickers = new StickerView(context);

    /** A 400 x 400 editor: the user's photo under the sticker view, as the editors lay them out. */
    void layout() {
        photo.setOnTouchListener(new MultiTouchListener(stickers));
        root.addView(photo, 400, 400);
        root.addView(stickers, 400, 400);
        stickers.configDefaultIcons();
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);
    }

    /** 100 x 100: left half green, right half blue. */
    static BitmapSticker sticker() {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int x = 0; x < 50; x++) for (int y = 0; y < 100; y++) b.setPixel(x, y, Color.GREEN);
        return new BitmapSticker(b);
    }

    static boolean touch(View v, int action, float x, float y) {
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    boolean drag(float x0, float y0, float x1, float y1) {
        boolean taken = touch(root, MotionEvent.ACTION_DOWN, x0, y0);
        touch(root, MotionEvent.ACTION_MOVE, x1, y1);
        touch(root, MotionEvent.ACTION_UP, x1, y1);
        return taken;
    }

    void expect(int color, int... xy) {
        Bitmap shot = TestSupport.draw(stickers);
        for (int i = 0; i < xy.length; i += 2) {
            int px = shot.getPixel(xy[i], xy[i + 1]);
            assertEquals(xy[i] + "," + xy[i + 1], Integer.toHexString(color), Integer.toHexString(color == 0 ? Color.alpha(px) : px));
        }
    }

    @Test
    public void stickerIsAddedSelectedMovedTurnedDeletedAndDeselected() {
        layout();
        stickers.addSticker(sticker());
        // centred at half the view's size, selected: the delete control sits on its top-left corner
        expect(Color.GREEN, 150, 200);
        expect(Color.BLUE, 250, 200);
        expect(Color.RED, 100, 92);
        stickers.clearSelection();
        expect(0, 100, 92);
        drag(200, 200, 200, 200);
        expect(Color.RED, 100, 92);
        drag(200, 200, 250, 230);
        expect(Color.BLUE, 320, 320);
        expect(0, 110, 110);
        expect(Color.RED, 150, 122);
        // the scale-rotate control (bottom-right, 350,330) dragged a quarter turn and 1.5x out
        drag(350, 330, 100, 380);
        expect(Color.GREEN, 250, 100, 110, 90);
        expect(Color.BLUE, 250, 360);
        // the delete control now sits at the turned box's top-left corner (400,80)
        drag(396, 84, 396, 84);
        expect(0, 250, 100, 250, 360, 396, 84);

        stickers.setConstrained(true);
        stickers.addSticker(sticker());
        drag(150, 200, 950, 200);
        expect(Color.GREEN, 390, 200);
        expect(0, 250, 200);
        expect(Color.RED, 300, 92);
        // a tap beside it falls through to the photo and drops the selection
        drag(20, 20, 20, 20);
        expect(0, 300, 92);
        stickers.setLocked(true);
        drag(390, 200, 100, 200);
        expect(Color.GREEN, 390, 200);
        expect(0, 300, 92);
    }

    static MotionEvent two(int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void photoMovesWithOneFingerScalesAndTurnsWithTwoAndDropsTheStickerSelection() {
        layout();
        stickers.addSticker(sticker());
        touch(photo, MotionEvent.ACTION_DOWN, 20, 20);
        expect(0, 100, 92);
        touch(photo, MotionEvent.ACTION_MOVE, 60, 50);
        touch(photo, MotionEvent.ACTION_UP, 60, 50);
        assertEquals(40, photo.getTranslationX(), 0.01);
        assertEquals(30, photo.getTranslationY(), 0.01);
        // fingers at (100,200) and (300,200) in the parent, given in the moved view's own coordinates
        touch(photo, MotionEvent.ACTION_DOWN, 60, 170);
        photo.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 170, 260, 170));
        // they spread to (200,100) and (200,500): twice as far apart, a quarter turn
        photo.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 160, 70, 160, 470));
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(2, photo.getScaleY(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
    }
}
