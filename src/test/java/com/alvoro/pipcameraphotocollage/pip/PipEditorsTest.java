/*
 * Drives the three picture-in-picture editors end to end under Robolectric with native graphics.
 * Each test reaches its editor through the home screen's picker and crop flow in open, then checks
 * the shown frame's pixels against its mask and overlay resources, switches frames, adds a text
 * sticker and saves. The static helpers take the editor and the view or button ids it uses,
 * because the three screens name their controls differently. The field left sets the colour open
 * paints into the photo, so a test can change it before a second open and tell the two photos
 * apart.
 */
package com.alvoro.pipcameraphotocollage.pip;

import static com.alvoro.pipcameraphotocollage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.SharePage;
import com.alvoro.pipcameraphotocollage.textandsticker.AddText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.util.Set;

/** The three PIP editors, reached from the home screen with a picked and cropped photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipEditorsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Colour of the photo's left half in the crop file that open writes; open always paints the
     * right half blue.
     */
    int left = Color.RED;

    @After
    public void tearDown() {
        tearDownGlide();
    }

    /** Taps the home button, answers the picker and the crop screen (a left|blue photo file), returns the editor opened. */
    <T extends Activity> T open(int button, Class<T> type) throws Exception {
        System.clearProperty("firebase.database.file");
        // With the permission granted, the tap starts the picker directly, and the next line reads
        // that picker as the next started activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Cleared so the assertNotNull below can only pass if this crop set the bitmap, not an
        // earlier open or test.
        Launch.bitmap = null;
        Launch launch = start(Launch.class, new Intent(app, Launch.class));
        launch.findViewById(button).performClick();
        ShadowActivity s = shadowOf(launch);
        Intent pick = s.getNextStartedActivity();
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        Intent crop = s.getNextStartedActivity();
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Matches the aspect the editor asked the crop screen for: aspect_x 3 and aspect_y 4 give
        // 200 * 3 / 4 = 150, a 150 x 200 photo; multiplying before dividing avoids integer
        // truncation.
        int w = 200 * crop.getIntExtra("aspect_x", 0) / crop.getIntExtra("aspect_y", 1);
        Bitmap photo = Bitmap.createBitmap(w, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(left);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(w / 2f, 0, w, 200, blue);
        // Writes the photo to the crop intent's EXTRA_OUTPUT path, where the editor reads the
        // cropped result.
        writePng(photo, out.getPath());
        s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // Waits until Launch has started its next activity; only then is Launch.bitmap checked.
        waitFor(() -> s.peekNextStartedActivity() != null);
        assertNotNull(Launch.bitmap);
        T editor = startNext(launch, type);
        idle();
        return editor;
    }

    /**
     * Throws ClassCastException unless the view currently shows a BitmapDrawable.
     */
    static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The shown frame is the blurred photo with the mask's shape cut out (where the overlay is clear). */
    static void assertFrame(Activity a, int mask, int overlay) {
        Bitmap o = BitmapFactory.decodeResource(a.getResources(), overlay);
        // The mask is scaled to the overlay's size without filtering, so both bitmaps share
        // coordinates and the mask's alpha keeps its exact values.
        Bitmap m = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(a.getResources(), mask), o.getWidth(), o.getHeight(), false);
        Bitmap c = shown(a, R.id.pipframe);
        assertEquals(o.getWidth(), c.getWidth());
        int hole = 0, photo = 0;
        // Samples every 8th pixel from 2, skipping places covered by the overlay and mask edges
        // whose diagonal neighbour differs, where scaling leaves mixed alpha.
        for (int x = 2; x < o.getWidth(); x += 8) {
            for (int y = 2; y < o.getHeight(); y += 8) {
                int ma = Color.alpha(m.getPixel(x, y));
                if (Color.alpha(o.getPixel(x, y)) != 0 || ma != Color.alpha(m.getPixel(x + 1, y + 1))) continue;
                if (ma == 255) hole++;
                if (ma == 0) photo++;
                // Expected shown alpha is 255 minus the mask's: an opaque mask pixel (255) gives a
                // transparent hole (0), a clear one (0) gives opaque photo (255).
                assertEquals(255 - ma, Color.alpha(c.getPixel(x, y)));
            }
        }
        // Requires both kinds of sample, so the check cannot pass by finding no usable pixels.
        assertTrue(hole > 0 && photo > 0);
    }

    /**
     * Clicks the i-th thumbnail in the localpip strip; the order is zero-based.
     */
    static void tapThumb(Activity a, int i) {
        ((ViewGroup) a.findViewById(R.id.localpip)).getChildAt(i).performClick();
    }

    /** Releasing the bar re-blurs the photo from the original, so going back to 5 gives the first picture again. */
    static void reblur(Activity a, int seekId) {
        Bitmap first = shown(a, R.id.imgView);
        SeekBar bar = a.findViewById(seekId);
        bar.setProgress(20);
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener
        // itself, as a finger lifting off the bar would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertFalse(first.sameAs(shown(a, R.id.imgView)));
        bar.setProgress(5);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(first.sameAs(shown(a, R.id.imgView)));
    }

    /** AddText's result adds a text sticker only when it says textvalue. */
    static void addText(Activity a, int button) {
        View stickers = a.findViewById(R.id.sticker_view);
        // The snapshot is taken once; the false round runs first and must leave the stickers
        // unchanged, so it still holds for the true round.
        Bitmap before = draw(stickers);
        ShadowActivity s = shadowOf(a);
        for (boolean text : new boolean[]{false, true}) {
            a.findViewById(button).performClick();
            Intent req = s.getNextStartedActivity();
            assertEquals(AddText.class.getName(), req.getComponent().getClassName());
            s.receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("textvalue", text)
                    .putExtra("text", "Hello").putExtra("color", Color.YELLOW).putExtra("font", 3));
            idle();
            assertEquals(text, !before.sameAs(draw(stickers)));
        }
    }

    /** Save writes the canvas to a file and opens the share page with its path; returns the saved picture. */
    static Bitmap save(Activity a, int button) throws Exception {
        // The capture view's drawing threads are recorded across the click, and the check below
        // requires the main thread only.
        Set<Thread> drawnOn = drawThreads(a.findViewById(R.id.capture));
        a.findViewById(button).performClick();
        assertEquals(mainThreadOnly(), drawnOn);
        ShadowActivity s = shadowOf(a);
        waitFor(() -> s.peekNextStartedActivity() != null);
        Intent share = s.getNextStartedActivity();
        assertEquals(SharePage.class.getName(), share.getComponent().getClassName());
        // Decodes the file whose path the share page received, to compare its size with the
        // capture view.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(share.getStringExtra("share_path")));
        View capture = a.findViewById(R.id.capture);
        assertEquals(capture.getWidth(), saved.getWidth());
        assertEquals(capture.getHeight(), saved.getHeight());
        // The latest dialog must be closed once the share page has started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return saved;
    }

    @Test
    public void pipCameraFromHome() throws Exception {
        PipCamera cam = open(R.id.pip, PipCamera.class);
        // assertSame: the user picture shows the very bitmap Launch holds.
        assertSame(Launch.bitmap, shown(cam, R.id.userpic));
        // Before any thumbnail tap, the camera editor shows mask15 with pip15.
        assertFrame(cam, R.drawable.mask15, R.drawable.pip15);
        tapThumb(cam, 0);
        assertFrame(cam, R.drawable.mask1, R.drawable.pip1);
        View list = cam.findViewById(R.id.horiz_scroll), bar = cam.findViewById(R.id.blur_seek);
        // Blur hides the frame list and shows the seek bar; the pip button below switches back.
        cam.findViewById(R.id.blur).performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        cam.findViewById(R.id.pip).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        reblur(cam, R.id.blur_seek);
        assertFrame(cam, R.drawable.mask1, R.drawable.pip1);
        addText(cam, R.id.text);
        save(cam, R.id.save);
        // A second crop to the same cache file reaches the editor and the saved picture with its own photo.
        left = Color.GREEN;
        PipCamera second = open(R.id.pip, PipCamera.class);
        // Pixel (1,1) lies in the photo's left half, so it shows the new green, not the first
        // photo's red.
        assertEquals(Color.GREEN, shown(second, R.id.userpic).getPixel(1, 1));
        int corner = save(second, R.id.save).getPixel(2, 2);
        // The saved picture's corner leans green, so the save also used the second photo.
        assertTrue(Color.green(corner) > Color.red(corner));
        destroyWhileSaving(second, R.id.save);
    }

    @Test
    public void pipShapesFromHome() throws Exception {
        PipShapes shapes = open(R.id.pipshape, PipShapes.class);
        // The shapes editor starts on shape1 under the dummyshape overlay; thumbnail 2 selects
        // shape3.
        assertFrame(shapes, R.drawable.shape1, R.drawable.dummyshape);
        tapThumb(shapes, 2);
        assertFrame(shapes, R.drawable.shape3, R.drawable.dummyshape);
        reblur(shapes, R.id.blurseek);
        assertFrame(shapes, R.drawable.shape3, R.drawable.dummyshape);
        addText(shapes, R.id.addtext);
        save(shapes, R.id.shapesave);
        destroyWhileSaving(shapes, R.id.shapesave);
    }

    @Test
    public void pipMagazineFromHome() throws Exception {
        PipMagazine mag = open(R.id.pipmag, PipMagazine.class);
        assertFrame(mag, R.drawable.magzinemask9, R.drawable.magzine9);
        // Thumbnail 9 gives magzine1, while the editor starts on magzine9.
        tapThumb(mag, 9);
        assertFrame(mag, R.drawable.magzinemask1, R.drawable.magzine1);
        View frame = mag.findViewById(R.id.pipframe), capture = mag.findViewById(R.id.capture);
        // The capture area takes the frame's size, so the saved picture matches the frame.
        assertEquals(frame.getWidth(), capture.getWidth());
        assertEquals(frame.getHeight(), capture.getHeight());
        addText(mag, R.id.addtext);
        save(mag, R.id.magazinesave);
        // The first back press only hides the horscroll list and keeps the editor open; the second
        // one finishes it.
        mag.onBackPressed();
        assertEquals(View.INVISIBLE, mag.findViewById(R.id.horscroll).getVisibility());
        assertFalse(mag.isFinishing());
        mag.onBackPressed();
        assertTrue(mag.isFinishing());
        destroyWhileSaving(mag, R.id.magazinesave);
    }
}
