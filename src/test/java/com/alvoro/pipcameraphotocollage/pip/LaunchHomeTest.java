/*
 * Robolectric tests of the Launch home screen. A local HttpServer answers requests ending in
 * appdata.json with a config JSON, and any other path with a 40×40 PNG. The database read is
 * pointed, through the "firebase.database.file" system property, at a temp JSON file whose
 * main_url is that server. The tests cover loading config from main_url or from a saved base_url,
 * hiding the loading dialog on each failure path, the media permission flow behind the storage
 * buttons, and Photo Lab from background pick to SharePage.
 */
package com.alvoro.pipcameraphotocollage.pip;

import static com.alvoro.pipcameraphotocollage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.SharePage;
import com.alvoro.pipcameraphotocollage.multiphoto.MultiPhotoPicker;
import com.alvoro.pipcameraphotocollage.photolab.SelectBackground;
import com.soundcloud.android.crop.Crop;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Home screen: remote configuration, new apps grid, permission flow and Photo Lab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHomeTest {
    static final String MEDIA = Manifest.permission.READ_MEDIA_IMAGES;
    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    String base;
    /**
     * Counts config requests only, so a test can prove no fetch happened or exactly one did.
     * configFails makes those requests fail with HTTP 500.
     */
    AtomicInteger configRequests = new AtomicInteger();
    boolean configFails;

    @Before
    public void setUp() throws Exception {
        // Launch keeps these lists in static fields, so they are reset or a previous test's config
        // would satisfy `loaded`.
        Launch.backgrounds = new ArrayList<>();
        Launch.stickers = new ArrayList<>();
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Every non-config path serves this 40×40 PNG, which is why the saved Photo Lab image is
        // 40 px wide.
        bmp.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the OS choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean config = ex.getRequestURI().getPath().endsWith("appdata.json");
            if (config) configRequests.incrementAndGet();
            if (config && configFails) {
                // A response length of -1 sends the 500 status with no body.
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            // One background, one sticker and two new apps, each app with a market URL for the tap
            // test.
            byte[] body = config ? ("{\"backgrounds\":[{\"image\":\"b1.png\"}],\"stickers\":[{\"image\":\"s1.png\"}],"
                    + "\"newApps\":[{\"name\":\"One\",\"icon\":\"i1.png\",\"appUrl\":\"market://details?id=a.one\"},"
                    + "{\"name\":\"Two\",\"icon\":\"i2.png\",\"appUrl\":\"market://details?id=a.two\"}]}").getBytes()
                    : png.toByteArray();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        File db = File.createTempFile("database", ".json");
        Files.write(db.toPath(), ("{\"main_url\":\"" + base + "\"}").getBytes());
        // A test can override this property to point at a missing file or at one without main_url.
        System.setProperty("firebase.database.file", db.getPath());
    }

    @After
    public void tearDown() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
        tearDownGlide();
    }

    Launch launch() {
        return start(Launch.class, new Intent(app, Launch.class));
    }

    void loaded(Launch launch) {
        // The single configured background shows the config has been parsed. The short idle then
        // lets the dialog dismissal run before the check.
        waitFor(() -> Launch.backgrounds.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(launch.loadingDialog.isShowing());
    }

    void offline() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void tap(View parent, View child) {
        long t = SystemClock.uptimeMillis();
        // Uses the child's centre in the parent's coordinates. Grid items are driven through real
        // touch events, a down/up pair 10 ms apart.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void onlineStartLoadsConfigAndShowsNewApps() {
        Launch launch = launch();
        // The loading dialog is up as soon as the screen starts, before the config arrives.
        assertTrue(launch.loadingDialog.isShowing());
        loaded(launch);
        assertEquals("s1.png", Launch.stickers.get(0).getImage());
        assertEquals(base + "stickers/", Launch.stickersUrl);
        // The fetched base URL is saved under "base_url", which the offline tests rely on.
        assertEquals(base, app.getSharedPreferences("MySharedPref", 0).getString("base_url", null));
        assertEquals(View.VISIBLE, launch.findViewById(R.id.more_newApps).getVisibility());
        RecyclerView grid = launch.findViewById(R.id.adsRecycler);
        assertEquals(2, grid.getChildCount());
        tap(grid, grid.getChildAt(1));
        assertEquals("market://details?id=a.two", shadowOf(launch).getNextStartedActivity().getDataString());
        launch.findViewById(R.id.share).performClick();
        // Share starts a chooser, so the SEND intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(launch).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try this photo app: https://play.google.com/store/apps/details?id=com.alvoro.pipcameraphotocollage",
                send.getStringExtra(Intent.EXTRA_TEXT));
        waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.appIcon)).getDrawable() != null);
        screenshot(launch, "home-online");
    }

    @Test
    public void offlineStartWithSavedBaseUrlFetches() {
        offline();
        app.getSharedPreferences("MySharedPref", 0).edit().putString("base_url", base).apply();
        // Even offline, a saved base_url is used to fetch the config.
        loaded(launch());
        assertEquals(base + "photolab/", Launch.photolabUrl);
    }

    @Test
    public void noSavedUrlOrUnreadableDatabaseDismissesLoading() {
        // With an unreadable database file, the dialog still closes after idling.
        System.setProperty("firebase.database.file", "/nonexistent/db.json");
        Launch launch = launch();
        idle();
        assertFalse(launch.loadingDialog.isShowing());
        offline();
        assertFalse(launch().loadingDialog.isShowing());
        // Offline with no saved URL, no config request is made at all.
        assertEquals(0, configRequests.get());
    }

    @Test
    public void noMainUrlFailedConfigOrCropErrorDismissesLoading() throws Exception {
        File db = File.createTempFile("database", ".json");
        // A database without main_url must close the dialog too.
        Files.write(db.toPath(), "{}".getBytes());
        System.setProperty("firebase.database.file", db.getPath());
        Launch launch = launch();
        waitFor(() -> !launch.loadingDialog.isShowing());
        configFails = true;
        app.getSharedPreferences("MySharedPref", 0).edit().putString("base_url", base).apply();
        offline();
        Launch again = launch();
        // With a saved URL but a failing server, exactly one config request is made and the dialog
        // closes.
        waitFor(() -> configRequests.get() == 1 && !again.loadingDialog.isShowing());
        // A crop error result must leave the dialog hidden and start nothing.
        again.onActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR, new Intent());
        waitFor(() -> !again.loadingDialog.isShowing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void storageButtonsFollowPermission() {
        Launch launch = launch();
        shadowOf(app).grantPermissions(MEDIA);
        launch.findViewById(R.id.creations).performClick();
        assertEquals(AppGallery.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        launch.findViewById(R.id.collage).performClick();
        assertEquals(MultiPhotoPicker.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        launch.findViewById(R.id.pipmag).performClick();
        // With permission granted, pipmag starts a pick for result with request code 101.
        assertEquals(101, shadowOf(launch).getNextStartedActivityForResult().requestCode);
        assertEquals(Intent.ACTION_PICK, shadowOf(launch).getNextStartedActivity().getAction());
        assertEquals(3, launch.cropAspectX);

        shadowOf(app).denyPermissions(MEDIA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(MEDIA, true);
        // Denied with rationale: no picker starts, and a dialog with an allow button appears
        // instead.
        launch.findViewById(R.id.pipshape).performClick();
        assertNull(shadowOf(launch).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.allow).performClick();
        int code = shadowOf(launch).getLastRequestedPermission().requestCode;
        assertEquals(MEDIA, shadowOf(launch).getLastRequestedPermission().requestedPermissions[0]);
        // granted now: the launcher's callback goes on to the picker
        shadowOf(app).grantPermissions(MEDIA);
        // 0 is PackageManager.PERMISSION_GRANTED, so the pending action goes on to the pick
        // intent.
        launch.onRequestPermissionsResult(code, new String[]{MEDIA}, new int[]{0});
        assertEquals(Intent.ACTION_PICK, shadowOf(launch).getNextStartedActivity().getAction());
        // denied for good: the settings dialog
        shadowOf(app).denyPermissions(MEDIA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(MEDIA, false);
        launch.findViewById(R.id.pip).performClick();
        launch.onRequestPermissionsResult(shadowOf(launch).getLastRequestedPermission().requestCode,
                new String[]{MEDIA}, new int[]{-1});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void photoLabPickReachesSharePage() {
        shadowOf(app).grantPermissions(MEDIA);
        offline();
        Launch launch = launch();
        launch.findViewById(R.id.photo_lab).performClick();
        // Offline with no saved URL, Photo Lab has no data and shows an error toast instead of
        // opening.
        assertEquals("Data getting error, Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launch).getNextStartedActivity());

        app.getSharedPreferences("MySharedPref", 0).edit().putString("base_url", base).apply();
        launch = launch();
        loaded(launch);
        launch.findViewById(R.id.photo_lab).performClick();
        SelectBackground select = startNext(launch, SelectBackground.class);
        // Gives the background grid time to bind before its first item is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = select.findViewById(R.id.bgRecycler);
        grid.getChildAt(0).performClick();
        waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
        Intent share = shadowOf(select).getNextStartedActivity();
        assertEquals(SharePage.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("share_path"));
        // The saved image keeps the 40 px width of the PNG the server sent.
        assertEquals(40, saved.getWidth());
    }
}
