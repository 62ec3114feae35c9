/*
 * Robolectric tests of the Creations grid and the share page, using a real picture written by
 * saved() through ImageUtils. The gallery is tapped with raw touch events. Share buttons are
 * clicked, and the intent wrapped in the started chooser is read back. Before each test, setUp
 * points external storage at the Pictures folder's parent and empties FileProvider's cached roots;
 * after each test, tearDown clears Glide. Asynchronous image loads are awaited with waitFor, which
 * keeps running the main looper.
 */
package com.alvoro.pipcameraphotocollage;

import static com.alvoro.pipcameraphotocollage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.alvoro.pipcameraphotocollage.pip.AppGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import utils.ImageUtils;

/** Creations lists the saved pictures and opens one; the share page sends it on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsShareTest {

    /**
     * The device's side of sharing: its public Pictures folder lies in its external storage (the
     * FileProvider's external-path), and each test is a fresh process, so FileProvider's cached roots go.
     * PipCollageFlowTest shares it.
     */
    @Before
    public void setUp() throws Exception {
        deviceStorage();
    }

    static void deviceStorage() throws Exception {
        // External storage becomes the parent of public Pictures, so a picture saved under
        // Pictures lies inside the external-path root that FileProvider maps.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // sCache is a private static field, read by reflection with a null receiver. Clearing it
        // stops roots built for an earlier test's storage from being used again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        tearDownGlide();
    }

    private static String saved() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // An opaque fill makes the file hold real pixels, and its width of 40 is checked later on
        // the share page.
        b.eraseColor(0xff3366cc);
        return ImageUtils.saveBitmap(RuntimeEnvironment.getApplication(), b);
    }

    private static SharePage share(String path) {
        return start(SharePage.class, new Intent(RuntimeEnvironment.getApplication(), SharePage.class)
                .putExtra("share_path", path));
    }

    private static Intent sent(SharePage page, int button) {
        page.findViewById(button).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // A share button starts a chooser, and the actual send intent travels in its EXTRA_INTENT.
        // null means no activity was started at all.
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void creationsListsSavedPictureAndOpensIt() {
        String path = saved();
        AppGallery gallery = start(AppGallery.class, new Intent(RuntimeEnvironment.getApplication(), AppGallery.class));
        RecyclerView grid = gallery.findViewById(R.id.galleryview);
        waitFor(() -> grid.getChildCount() == 1);
        View cell = grid.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The touch lands 5 px inside the first cell. Down and up come 50 ms apart at the same
        // point, so the grid's own touch handling sees a tap.
        float x = cell.getLeft() + 5, y = cell.getTop() + 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // This runs what the tap posted, so SharePage's start is recorded before startNext reads
        // it.
        idle();
        SharePage page = startNext(gallery, SharePage.class);
        assertEquals(path, page.getIntent().getStringExtra("share_path"));
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) page.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        // A width of 40 matches the bitmap that saved() wrote.
        assertEquals(40, shown.getWidth());
    }

    @Test
    public void shareSendsImageThroughFileProvider() {
        Intent send = sent(share(saved()), R.id.share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must leave the app as a content URI under the app's fileprovider authority,
        // not as a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.alvoro.pipcameraphotocollage.fileprovider", uri.getAuthority());
    }

    @Test
    public void targetAppsSendOnlyWhenInstalled() {
        SharePage page = share(saved());
        // With no package installed, these clicks start nothing and show a toast. The toast texts
        // are asserted exactly as the page produces them.
        assertNull(sent(page, R.id.facebook));
        assertEquals("FaceBook App Not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(sent(page, R.id.twitter));
        assertEquals("Instagram App Not Installed", ShadowToast.getTextOfLatestToast());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        // Once com.whatsapp is registered in the shadow package manager, the next WhatsApp click
        // sends an intent aimed at that package.
        shadowOf(page.getPackageManager()).installPackage(info);
        assertEquals("com.whatsapp", sent(page, R.id.whatsapp).getPackage());
    }

    @Test
    public void backClosesEnlargedPictureFirstThenLeaves() {
        SharePage page = share(saved());
        View dialog = page.findViewById(R.id.dialog);
        assertEquals(View.GONE, dialog.getVisibility());
        page.findViewById(R.id.share_image).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertNotNull(((android.widget.ImageView) page.findViewById(R.id.dialogImage)).getDrawable());
        // The first back press only hides the enlarged picture. The second finishes the page, and
        // waitFor runs the looper until that happens.
        page.onBackPressed();
        assertEquals(View.GONE, dialog.getVisibility());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        waitFor(page::isFinishing);
    }
}
