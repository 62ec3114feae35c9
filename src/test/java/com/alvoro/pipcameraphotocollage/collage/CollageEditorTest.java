/*
 * Robolectric tests of the collage editor: each starts CollageActivity with the extras the picker
 * sends, then checks the result by reading pixels from a drawing of its PuzzleView. The helpers
 * work in sequence: `photo` writes solid or quadrant-coloured PNGs into a temporary folder,
 * `start` opens the editor and waits until a photo is drawn, and `px` idles the main looper before
 * it samples a pixel. Native graphics mode makes `getPixel` return the colours that were really
 * drawn, so exact colour comparisons hold. Layouts and thumbnails are also checked directly
 * through PuzzleAdapter and a bare PuzzleView.
 */
package com.alvoro.pipcameraphotocollage.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.SharePage;
import com.alvoro.pipcameraphotocollage.TestSupport;
import com.alvoro.pipcameraphotocollage.textandsticker.ColorPickerDialog;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import puzzles.PuzzleLayouts;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorTest {

    /**
     * Holds the generated photo files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the Glide state that TestSupport tears down does
        // not leak into the next test.
        TestSupport.tearDownGlide();
    }

    /** A photo file: colors[0] everywhere, or four quadrants of the four colours. */
    private String photo(int... colors) throws Exception {
        // The bitmap is 200×200. With one colour it is painted whole (side 200). With more colours
        // each one fills a 100 px quadrant. With two or three colours, the quadrants left over
        // stay transparent.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int side = colors.length == 1 ? 200 : 100;
        for (int i = 0; i < colors.length; i++) {
            // A new Canvas per colour is needed because clipRect narrows the clip for the canvas's
            // whole life. Reusing one canvas would intersect the quadrants down to nothing.
            Canvas c = new Canvas(b);
            // Quadrant index: i % 2 picks the column and i / 2 the row. So 0 is top-left, 1
            // top-right, 2 bottom-left and 3 bottom-right; for example, i = 3 clips to
            // (100,100)-(200,200).
            c.clipRect(i % 2 * 100, i / 2 * 100, i % 2 * 100 + side, i / 2 * 100 + side);
            c.drawColor(colors[i]);
        }
        return TestSupport.writePng(b, tmp.newFile().getPath());
    }

    /** Starts the editor as the picker does and waits until the photos are drawn. */
    private CollageActivity start(int pieceSize, String... paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
        // Uses the same extra names ("photo_path", "piece_size") that MultiPhotoPickerTest checks
        // the picker sends.
        intent.putStringArrayListExtra("photo_path", new ArrayList<>(Arrays.asList(paths)));
        intent.putExtra("piece_size", pieceSize);
        CollageActivity a = TestSupport.start(CollageActivity.class, intent);
        // An undrawn pixel reads 0 (transparent). A non-zero pixel at (160,40), inside the first
        // piece, means the photos have loaded and been drawn.
        TestSupport.waitFor(() -> TestSupport.draw(a.puzzleView).getPixel(160, 40) != 0);
        return a;
    }

    private static int px(CollageActivity a, int x, int y) {
        // Idling first lets queued layout and redraw work finish, so the sample reflects the last
        // click or setting.
        TestSupport.idle();
        return TestSupport.draw(a.puzzleView).getPixel(x, y);
    }

    @Test
    public void photosFillThePiecesInTurnAndTheStripSwapsTheLayout() throws Exception {
        // 2 photos for 3 pieces: a slant layout of three bands, the first photo again in the third.
        CollageActivity a = start(3, photo(Color.RED), photo(Color.BLUE));
        // With three bands, y = 53, 160 and 267 fall near the middle of the first, second and
        // third band. The third band reuses the first photo, so it must match the first band.
        int first = px(a, 160, 53), second = px(a, 160, 160);
        assertEquals(first, px(a, 160, 267));
        assertEquals(Color.RED, first);
        assertEquals(Color.BLUE, second);

        a.findViewById(R.id.btn_collage).performClick();
        RecyclerView strip = a.findViewById(R.id.collage_recycler);
        assertEquals(View.VISIBLE, strip.getVisibility());
        TestSupport.idle();
        // Three pieces offer four layout thumbnails in the strip.
        assertEquals(4, strip.getChildCount());
        // The third thumbnail is straight theme 0: one piece over two, for all 3 pieces.
        strip.getChildAt(2).performClick();
        // Waits until the bottom-left piece is drawn and differs from the top piece, which shows
        // the new layout has replaced the three bands.
        TestSupport.waitFor(() -> px(a, 80, 240) != 0 && px(a, 80, 240) != px(a, 160, 80));
        // The top piece and the bottom-right piece both show the first photo, because the third
        // piece wraps back to photo one.
        assertEquals(px(a, 160, 80), px(a, 240, 240));
        assertTrue(px(a, 80, 240) == Color.RED || px(a, 80, 240) == Color.BLUE);
    }

    @Test
    public void backgroundPatternColourPaddingAndCornersShowInTheDrawing() throws Exception {
        CollageActivity a = start(2, photo(Color.RED), photo(Color.RED));
        assertEquals(Color.RED, px(a, 5, 5));
        // Before any background is set, the edge gap at (1,1) is transparent, while (5,5) is
        // already inside the piece.
        assertEquals(0, px(a, 1, 1));

        a.findViewById(R.id.btn_bgs).performClick();
        TestSupport.idle();
        ((RecyclerView) a.findViewById(R.id.bg_recycler)).getChildAt(0).performClick();
        Bitmap pattern = BitmapFactory.decodeResource(a.getResources(), R.drawable.bg_1);
        assertEquals(pattern.getPixel(1, 1), px(a, 1, 1));
        // The pattern is tiled, so view pixel (160,160) maps to pattern pixel (160 mod width, 160
        // mod height).
        assertEquals(pattern.getPixel(160 % pattern.getWidth(), 160 % pattern.getHeight()), px(a, 160, 160));

        a.findViewById(R.id.btn_color).performClick();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        dialog.picker.setColor(Color.GREEN);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A picked colour replaces the pattern in the gap around the pieces.
        assertEquals(Color.GREEN, px(a, 1, 1));

        ((SeekBar) a.findViewById(R.id.padding_seekbar)).setProgress(0);
        // With padding 0 the piece reaches the view edge, so (1,1) turns red.
        assertEquals(Color.RED, px(a, 1, 1));
        ((SeekBar) a.findViewById(R.id.padding_seekbar)).setProgress(20);
        // At padding 20, (10,100) lies in the green gap and (25,25) just inside the piece.
        assertEquals(Color.GREEN, px(a, 10, 100));
        assertEquals(Color.RED, px(a, 25, 25));
        ((SeekBar) a.findViewById(R.id.corner_seekbar)).setProgress(30);
        // A corner radius of 30 rounds off the piece's corner near (20,20), so (23,23) now shows
        // the green background.
        assertEquals(Color.GREEN, px(a, 23, 23));
    }

    @Test
    public void rotateAndFlipsChangeOnlyTheSelectedPiece() throws Exception {
        String p = photo(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // 4 photos: a straight layout of four bands, 80 px high.
        CollageActivity a = start(4, p, p, p, p);
        long t = SystemClock.uptimeMillis();
        // Tapping (160,120) falls in band 1 (y 80–160) and selects that piece for the buttons
        // below.
        a.puzzleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 120, 0));
        a.puzzleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 120, 0));
        for (int button : new int[]{R.id.btn_rotate, R.id.btn_flip_horizontal, R.id.btn_flip_vertical}) {
            String before = bands(a);
            a.findViewById(button).performClick();
            String after = bands(a);
            for (int band = 0; band < 4; band++) {
                // Each button is compared with the state just before it, so effects stack. Only
                // band 1 may change, and bands 0, 2 and 3 must read the same before and after.
                assertEquals(band != 1, before.split(";")[band].equals(after.split(";")[band]));
            }
        }
    }

    /** The quadrant colours seen in each band. */
    private static String bands(CollageActivity a) {
        StringBuilder s = new StringBuilder();
        for (int band = 0; band < 4; band++) {
            for (int q = 0; q < 4; q++) {
                // Samples four points per band at x 120 or 200 and y band*80 + 30 or + 50. For
                // band 1 these are (120,110), (200,110), (120,130) and (200,130). Rotating or
                // flipping the quadrant photo reorders these colours.
                s.append(px(a, 120 + q % 2 * 80, band * 80 + 30 + q / 2 * 20)).append(',');
            }
            s.append(';');
        }
        return s.toString();
    }

    @Test
    public void saveWritesTheCollageAndOpensSharePage() throws Exception {
        CollageActivity a = start(1, photo(Color.RED));
        Set<Thread> drawnOn = TestSupport.drawThreads(a.captureLayout);
        a.findViewById(R.id.btn_save).performClick();
        // Saving must draw captureLayout only on the threads given by
        // TestSupport.mainThreadOnly().
        assertEquals(TestSupport.mainThreadOnly(), drawnOn);
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SharePage.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("share_path"));
        // The saved file keeps the 320 px width of the on-screen collage.
        assertEquals(320, saved.getWidth());
        int p = saved.getPixel(160, 160);
        // Tolerances allow for PNG encoding and scaling to blend the red slightly.
        assertTrue(Color.red(p) > 240 && Color.green(p) < 15 && Color.blue(p) < 15);
        TestSupport.destroyWhileSaving(a, R.id.btn_save);
    }

    /** With no sample bitmaps a layout thumbnail binds with its outline only. */
    @Test
    public void layoutThumbnailBindsWithoutSamples() {
        PuzzleAdapter adapter = new PuzzleAdapter(PuzzleLayouts.getLayouts(2), new ArrayList<>());
        // Passes as long as binding position 0 with an empty sample list does not throw.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0), 0);
    }

    @Test
    public void areasTileTheViewAndPaddingShrinksThem() {
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication(), null);
        // A 90×90 view gives 8100 pixels to classify. Magenta marks the background so it can be
        // counted apart from the pieces.
        view.layout(0, 0, 90, 90);
        view.setBackgroundColor(Color.MAGENTA);
        for (int n = 1; n <= 9; n++) {
            // For every count from 1 to 9, theme 0 must yield exactly that many areas too.
            assertEquals(n, PuzzleLayouts.getLayout(0, n, 2 + n).getAreaCount());
            for (PuzzleLayout layout : PuzzleLayouts.getLayouts(n)) {
                assertEquals(n, layout.getAreaCount());
                view.setPuzzleLayout(layout);
                for (int i = 0; i < n; i++) {
                    Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                    // Piece i gets hue i*30 (0 to 240 for nine pieces), so every piece has a
                    // distinct, exactly matchable colour.
                    b.eraseColor(Color.HSVToColor(new float[]{i * 30, 1, 1}));
                    view.addPiece(b);
                }
                int[] whole = count(view, 0, n), padded = count(view, 4, n);
                // Without padding, the pieces together must hide the background entirely.
                assertEquals(0, whole[n]);
                assertTrue(padded[n] > 0);
                for (int i = 0; i < n; i++) {
                    // Padding 4 must show the background and shrink every piece without hiding any
                    // of them.
                    assertTrue(padded[i] > 0 && padded[i] < whole[i]);
                }
            }
        }
    }

    /** Pixels of each piece's colour, and of the background last. */
    private static int[] count(PuzzleView view, int padding, int n) {
        // Padding is set before drawing, so one view serves both the 0 and 4 counts.
        view.setPiecePadding(padding);
        Bitmap b = TestSupport.draw(view);
        int[] counts = new int[n + 1];
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 90; y++) {
                int p = b.getPixel(x, y);
                for (int i = 0; i <= n; i++) {
                    // Index n stands for magenta and 0 to n-1 for the piece hues. Only exact
                    // matches count, so blended edge pixels land in no bucket.
                    counts[i] += p == (i == n ? Color.MAGENTA : Color.HSVToColor(new float[]{i * 30, 1, 1})) ? 1 : 0;
                }
            }
        }
        return counts;
    }
}
