/*
 * Robolectric tests of the PIP collage screen, opened by itself. setUp prepares device storage the
 * same way CreationsShareTest does, then starts PipCollage and runs the main looper. Each test
 * drives the screen through clicks, SeekBar touches and activity results it answers by hand, and
 * tearDown clears Glide. pickAndCrop answers a photo pick and then a crop request with a file that
 * is red on top and blue below, so pixel checks can tell whether orientation survived. drawThreads
 * and mainThreadOnly show that capturing a layout draws only on the main thread.
 */
package com.alvoro.pipcameraphotocollage;

import static com.alvoro.pipcameraphotocollage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.alvoro.pipcameraphotocollage.pip.PipCollage;
import com.alvoro.pipcameraphotocollage.pip.PipFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Set;

/** PIP collage (home mode 2): backgrounds, blur bar, a PIP framed in PipFrame, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipCollageFlowTest {
    /**
     * A fresh screen is created in setUp for every test.
     */
    private PipCollage collage;

    @Before
    public void setUp() throws Exception {
        CreationsShareTest.deviceStorage();
        collage = start(PipCollage.class, new Intent(RuntimeEnvironment.getApplication(), PipCollage.class));
        idle();
    }

    @After
    public void tearDown() {
        tearDownGlide();
    }

    /**
     * The ImageView must hold a BitmapDrawable; any other drawable throws ClassCastException here.
     */
    private static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * The resource is decoded so the test can compare it with a shown bitmap pixel by pixel using
     * sameAs.
     */
    private static Bitmap res(int id) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
    }

    /** Answers the photo pick, then the crop screen with a real file of a red top and blue bottom. */
    private void pickAndCrop(int button, int aspectY) throws Exception {
        collage.findViewById(button).performClick();
        ShadowActivity s = shadowOf(collage);
        Intent pick = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI is never opened by the test. It only has to lead to a crop request.
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = s.getNextStartedActivity();
        // The background crop asks for aspect_y 5 and the PIP crop asks for 1; each caller passes
        // the value it expects.
        assertEquals(aspectY, crop.getIntExtra("aspect_y", 0));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // 60 × 50 red pixels cover the top half of the 60 × 100 photo. So (1, 1) is red and any
        // row from 50 down stays blue.
        int[] red = new int[60 * 50];
        java.util.Arrays.fill(red, Color.RED);
        photo.setPixels(red, 0, 60, 0, 0, 60, 50);
        writePng(photo, out.getPath());
        // The result points back to the same output file through EXTRA_OUTPUT.
        s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    private static void release(SeekBar bar, float at) {
        long t = SystemClock.uptimeMillis();
        // x is the given fraction of the bar's width at its vertical middle. For example, 0.5 on a
        // 200 px bar touches x = 100. Down and up at the same point release the thumb there.
        float x = bar.getWidth() * at, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void presetBackgroundShowsAndResetsBar() {
        SeekBar bar = collage.findViewById(R.id.seekBar);
        ViewGroup strip = collage.findViewById(R.id.bgsll);
        // Ten preset backgrounds appear, and the first one is shown from the start.
        assertEquals(10, strip.getChildCount());
        assertTrue(shown(collage, R.id.collagebg).sameAs(res(R.drawable.collage_bg1)));
        bar.setProgress(5);
        // The fourth preset (index 3) must show collage_bg4 and reset the blur bar from 5 to 0.
        strip.getChildAt(3).performClick();
        assertEquals(0, bar.getProgress());
        assertTrue(shown(collage, R.id.collagebg).sameAs(res(R.drawable.collage_bg4)));
    }

    @Test
    public void galleryPhotoBecomesBackgroundAndReleaseBlursIt() throws Exception {
        SeekBar bar = collage.findViewById(R.id.seekBar);
        // A crop error brings no image: the loading dialog goes all the same.
        collage.onActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR, new Intent());
        // This waits on the dialog most recently created, and the test needs that to be the
        // loading dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        pickAndCrop(R.id.gallery123, 5);
        // The test treats progress 1 on the bar as the sign that the cropped photo has been
        // applied.
        waitFor(() -> bar.getProgress() == 1);
        Bitmap photo = PipCollage.currentBitmap;
        // Red at the top and blue in the second-to-last row show the crop kept its orientation.
        assertEquals(Color.RED, photo.getPixel(1, 1));
        assertEquals(Color.BLUE, photo.getPixel(1, photo.getHeight() - 2));
        collage.findViewById(R.id.blur).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        release(bar, 0f);
        // Releasing at 0 must leave the same bitmap object in place, while releasing at the middle
        // shows a bitmap narrower than the photo.
        assertSame(photo, shown(collage, R.id.collagebg));
        release(bar, 0.5f);
        Bitmap blurred = shown(collage, R.id.collagebg);
        assertTrue(bar.getProgress() > 0);
        assertTrue(blurred.getWidth() < photo.getWidth());
    }

    @Test
    public void addPipFramesPhotoAndReturnsItAsSticker() throws Exception {
        pickAndCrop(R.id.addpip, 1);
        // PipFrame starts only after the cropped photo has loaded, so the test waits for that
        // start to be queued.
        waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
        PipFrame frame = startNext(collage, PipFrame.class);
        ViewGroup frames = frame.findViewById(R.id.llframes), pips = frame.findViewById(R.id.collagelocalpip);
        // Ten frames and thirty PIP shapes. The third frame (index 2) must show frame3, and
        // choosing the second shape must change the PIP bitmap.
        assertEquals(10, frames.getChildCount());
        assertEquals(30, pips.getChildCount());
        frames.getChildAt(2).performClick();
        assertTrue(shown(frame, R.id.collageframe).sameAs(res(R.drawable.frame3)));
        Bitmap pip = shown(frame, R.id.collagepipframe);
        pips.getChildAt(1).performClick();
        assertFalse(pip.sameAs(shown(frame, R.id.collagepipframe)));

        View stickers = collage.findViewById(R.id.sticker_view);
        Bitmap before = draw(stickers);
        // The probe goes in before done is tapped, so the capture draws it and records which
        // threads did the drawing.
        Set<Thread> drawnOn = drawThreads(frame.captureLayout);
        frame.findViewById(R.id.done).performClick();
        assertEquals(mainThreadOnly(), drawnOn);
        waitFor(frame::isFinishing);
        assertNotNull(PipFrame.capturedBitmap);
        // The frame's result is delivered to the collage by hand, and the sticker view must then
        // draw differently from before.
        shadowOf(collage).receiveResult(frame.getIntent(), shadowOf(frame).getResultCode(), shadowOf(frame).getResultIntent());
        assertFalse(before.sameAs(draw(stickers)));
    }

    @Test
    public void saveWritesPictureAndOpensSharePage() throws Exception {
        // The probe is in place before save is tapped, so drawing the layout for the saved file
        // must happen on the main thread alone.
        Set<Thread> drawnOn = drawThreads(collage.mainLayout);
        collage.findViewById(R.id.callagesave1).performClick();
        assertEquals(mainThreadOnly(), drawnOn);
        waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
        SharePage page = startNext(collage, SharePage.class);
        // The share page receives the saved file's path, and the file must be non-empty.
        File saved = new File(page.getIntent().getStringExtra("share_path"));
        assertTrue(saved.length() > 0);
        // A second save is destroyed mid-write, and the work it posts back then runs after
        // destruction.
        destroyWhileSaving(collage, R.id.callagesave1);
    }
}
