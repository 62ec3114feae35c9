/*
 * Robolectric tests of the multi-photo picker, run against a ContentProvider registered under the
 * media store authority that answers image queries from a static row list. setUp fills the rows
 * and writes matching PNG files, then starts the picker. The `shown` helper waits until the list
 * container holds a RecyclerView with the expected item count. Tests cover album listing, opening
 * an album and going back, picking limits and removal, the Next button's intent, and that
 * destroying the screen while a query is still blocked throws nothing on the reading thread.
 */
package com.alvoro.pipcameraphotocollage.multiphoto;

import static com.alvoro.pipcameraphotocollage.TestSupport.idle;
import static com.alvoro.pipcameraphotocollage.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.TestSupport;
import com.alvoro.pipcameraphotocollage.collage.CollageActivity;

import app.gallery.AlbumListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MultiPhotoPickerTest {

    /** The device's media store: rows {path, bucket name, bucket id, date taken}. */
    public static class MediaStand extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates sees the rows each test adds. setUp
         * clears it.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /** While set, a query waits for it (a slow media store); reader is the thread that waits. */
        static CountDownLatch gate;
        /**
         * Once gate is set, the first thread to query becomes reader and blocks. Later queries
         * pass straight through because reader is no longer null.
         */
        static Thread reader;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (gate != null && reader == null) {
                reader = Thread.currentThread();
                try {
                    // The 5 s timeout keeps a test from hanging if the gate is never released.
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            List<Object[]> found = new ArrayList<>(rows);
            // Any sort order is treated as "date taken, newest first" (row[3] descending).
            if (sort != null) found.sort((a, b) -> Long.compare((long) b[3], (long) a[3]));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : found) {
                // Any non-null selection filters rows whose bucket name equals args[0]; a null
                // selection returns all rows.
                if (selection != null && !row[1].equals(args[0])) continue;
                Object[] out = new Object[projection.length];
                for (int i = 0; i < out.length; i++) {
                    String c = projection[i];
                    // Maps requested columns to path, bucket name and bucket id. Every other
                    // column, date taken included, reads as 0.
                    out[i] = c.equals(Media.DATA) ? row[0] : c.equals(Media.BUCKET_DISPLAY_NAME) ? row[1]
                            : c.equals(Media.BUCKET_ID) ? row[2] : 0;
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final List<String> shots = new ArrayList<>();
    private MultiPhotoPicker picker;

    private void photo(String bucket, int id, long taken, int color) throws Exception {
        // The file name joins bucket and taken time, which is unique per photo here.
        File f = dir.newFile(bucket + taken + ".png");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        TestSupport.writePng(b, f.getPath());
        MediaStand.rows.add(new Object[]{f.getPath(), bucket, id, taken});
        // Inserting at index 0 keeps shots newest first, because taken grows with each call. That
        // matches the grid's sort order.
        if (bucket.equals("Shots")) shots.add(0, f.getPath());
    }

    @Before
    public void setUp() throws Exception {
        MediaStand.rows.clear();
        MediaStand.gate = null;
        // Camera holds green (taken 1) and red (taken 5). Shots holds ten blue photos taken 10 to
        // 19.
        photo("Camera", 1, 1, Color.GREEN);
        photo("Camera", 1, 5, Color.RED);
        for (int i = 0; i < 10; i++) photo("Shots", 2, 10 + i, Color.BLUE);
        // Registers the provider under "media", the media store's authority, so the picker's
        // queries reach it.
        Robolectric.buildContentProvider(MediaStand.class).create("media");
        picker = TestSupport.start(MultiPhotoPicker.class,
                new Intent(RuntimeEnvironment.getApplication(), MultiPhotoPicker.class));
    }

    @After
    public void tearDown() {
        TestSupport.tearDownGlide();
    }

    private RecyclerView shown(int index, int items) {
        ViewGroup list = picker.findViewById(R.id.displayList);
        waitFor(() -> list.getChildCount() > index
                && ((RecyclerView) list.getChildAt(index)).getChildCount() == items);
        return (RecyclerView) list.getChildAt(index);
    }

    private RecyclerView openShots() {
        // Album 1 is Shots, as listsOneAlbumPerBucketWithCountAndNewestCover confirms.
        shown(0, 2).getChildAt(1).performClick();
        return shown(0, 10);
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOneAlbumPerBucketWithCountAndNewestCover() {
        RecyclerView albums = shown(0, 2);
        ImageView cover = albums.getChildAt(0).findViewById(R.id.album_cover);
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        // The cover is the newest photo in Camera: red, taken 5, beats green, taken 1.
        assertEquals(Color.RED, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
        String[] seen = new String[4];
        for (int i = 0; i < 2; i++) {
            seen[2 * i] = ((TextView) albums.getChildAt(i).findViewById(R.id.album_name)).getText().toString();
            seen[2 * i + 1] = ((TextView) albums.getChildAt(i).findViewById(R.id.album_count)).getText().toString();
        }
        assertEquals(Arrays.asList("Camera", "2", "Shots", "10"), Arrays.asList(seen));
    }

    @Test
    public void albumTapShowsItsImagesUnderItsTitle() {
        shown(0, 2).getChildAt(0).performClick();
        picker.getSupportFragmentManager().executePendingTransactions();
        // The Camera grid shows its two photos newest first: red, then green.
        RecyclerView grid = shown(0, 2);
        // The grid replaces the album list, and back brings the list again.
        assertEquals(1, ((ViewGroup) picker.findViewById(R.id.displayList)).getChildCount());
        assertEquals("Camera", ((Toolbar) picker.findViewById(R.id.toolbar)).getTitle().toString());
        grid.getChildAt(1).performClick();
        // Child 1 is the older green photo, which is rows.get(0).
        assertEquals(Arrays.asList(MediaStand.rows.get(0)[0]), picker.selectedPhotos);
        picker.onBackPressed();
        idle();
        assertTrue(picker.getSupportFragmentManager().findFragmentById(R.id.displayList) instanceof AlbumListFragment);
        // Back pops the grid to return to the album list without finishing the screen.
        assertFalse(picker.isFinishing());
    }

    /** Leaving the screen while the album list, or an album's grid, is still read is quiet. */
    @Test
    public void leavingWhileTheMediaStoreIsReadIsQuiet() throws Exception {
        shown(0, 2);
        // Set after the album list has loaded, so the next query, for the Camera grid, is the one
        // that blocks.
        MediaStand.gate = new CountDownLatch(1);
        MediaStand.reader = null;
        shown(0, 2).getChildAt(0).performClick();
        picker.getSupportFragmentManager().executePendingTransactions();
        leaveWhileReading(picker);
        // The second round blocks the album-list query of a freshly started picker.
        MediaStand.gate = new CountDownLatch(1);
        MediaStand.reader = null;
        leaveWhileReading(TestSupport.start(MultiPhotoPicker.class,
                new Intent(RuntimeEnvironment.getApplication(), MultiPhotoPicker.class)));
    }

    private void leaveWhileReading(MultiPhotoPicker screen) throws Exception {
        waitFor(() -> MediaStand.reader != null);
        // The screen is destroyed while reader is still blocked, so any work it finishes
        // afterwards runs against a dead screen.
        TestSupport.destroy(screen);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Set before releasing the gate, so an exception thrown on the reading thread is recorded
        // instead of escaping.
        MediaStand.reader.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        MediaStand.gate.countDown();
        MediaStand.reader.join(5_000);
        // Idling runs anything the reader posted to the main thread before the check.
        idle();
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void picksFillTheStripOnceEachUpToNineAndCanBeRemoved() {
        RecyclerView grid = openShots();
        // Eight picks, then a repeat of child 2, which must be refused with the duplicate toast.
        for (int i = 0; i < 8; i++) grid.getChildAt(i).performClick();
        grid.getChildAt(2).performClick();
        assertEquals("This Photo Already Selected", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(8).performClick();
        grid.getChildAt(9).performClick();
        // Child 8 is the ninth pick. Child 9 exceeds the limit of nine and is refused.
        assertEquals("Select Maximum 9 Photos", ShadowToast.getTextOfLatestToast());
        // Selection order follows the grid, newest first, so it equals the first nine shots.
        assertEquals(shots.subList(0, 9), picker.selectedPhotos);
        assertEquals(picker.getString(R.string.photoStr) + "9", text(R.id.tv_ins));
        idle();
        RecyclerView strip = picker.recyclerView;
        strip.scrollToPosition(0);
        idle();
        // The strip is scrolled to position 0 first so that view holder exists. Removing it drops
        // the first pick.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        assertEquals(shots.subList(1, 9), picker.selectedPhotos);
        assertEquals(picker.getString(R.string.photoStr) + "8", text(R.id.tv_ins));
    }

    @Test
    public void nextNeedsAPickThenOpensTheCollageWithThePaths() {
        RecyclerView grid = openShots();
        picker.findViewById(R.id.next).performClick();
        // Idling a full second lets any delayed handling of the Next click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Select Minimum One Photo", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(3).performClick();
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        // Paths keep pick order (3, then 0), not grid order.
        assertEquals(Arrays.asList(shots.get(3), shots.get(0)), next.getStringArrayListExtra("photo_path"));
        // piece_size equals the number of picked photos.
        assertEquals(2, next.getIntExtra("piece_size", 0));
    }
}
