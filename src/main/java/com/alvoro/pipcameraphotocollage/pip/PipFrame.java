/*
 * Builds a picture-in-picture collage from the bitmap in PipCollage.loadedBitmap. A blurred copy
 * fills the background, a masked overlay from thirty pip and mask pairs sits over it, the user's
 * picture takes touch input, and one of ten frames is drawn on top. Thumbnails in two horizontal
 * scroll panels pick the pip or frame by array index, and each panel toggle hides the other panel.
 * On done, the square capture layout is copied on the main thread, halved on a worker thread and
 * stored in capturedBitmap, then the activity finishes with result code 202. onCreate must run
 * first, since it assigns the views and the blurred bitmap that every handler uses.
 */
package com.alvoro.pipcameraphotocollage.pip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvoro.pipcameraphotocollage.R;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import touch.MultiTouchListener;
import utils.ImageUtils;

public class PipFrame extends AppCompatActivity {

    /**
     * Read when the instance is constructed, so PipCollage.loadedBitmap must already be set before
     * this activity starts; it serves as both the user picture and the blur source.
     */
    public Bitmap sourceBitmap = PipCollage.loadedBitmap;
    public Bitmap blurredBackground;
    public ImageView backgroundView, pipView, frameView;
    public RelativeLayout captureLayout;
    public HorizontalScrollView framesScroll, pipsScroll;
    public Dialog loadingDialog;
    /**
     * Static, so the caller can still read the halved snapshot after this activity finishes.
     */
    public static Bitmap capturedBitmap;

    public ImageUtils imageProcessor = ImageUtils.getInstance();
    /**
     * Only get() is used, to supply the loading dialog's context in onCreate.
     */
    public WeakReference<PipFrame> selfRef = new WeakReference<>(this);

    /**
     * Parallel to frameDrawables: thumbnail i selects frameDrawables[i], and the thumbnail loop
     * runs over frameThumbs.length, so frameDrawables needs at least as many entries.
     */
    public int[] frameThumbs = {R.mipmap.fic1, R.mipmap.fic2, R.mipmap.fic3,
            R.mipmap.fic4, R.mipmap.fic5, R.mipmap.fic6, R.mipmap.fic7,
            R.mipmap.fic8, R.mipmap.fic9, R.mipmap.fic10};
    public int[] frameDrawables = {R.drawable.frame1, R.drawable.frame2,
            R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8,
            R.drawable.frame9, R.drawable.frame10};

    /**
     * Parallel to pipDrawables and maskDrawables: thumbnail i selects overlay i and mask i, so
     * both arrays need at least pipThumbs.length entries.
     */
    public int[] pipThumbs = {
            R.mipmap.a1, R.mipmap.a2, R.mipmap.a3, R.mipmap.a4, R.mipmap.a5,
            R.mipmap.a6, R.mipmap.a7, R.mipmap.a8, R.mipmap.a9, R.mipmap.a10,
            R.mipmap.a11, R.mipmap.a12, R.mipmap.a13, R.mipmap.a14, R.mipmap.a15,
            R.mipmap.a16, R.mipmap.a17, R.mipmap.a18, R.mipmap.a19, R.mipmap.a20,
            R.mipmap.a21, R.mipmap.a22, R.mipmap.a23, R.mipmap.a24, R.mipmap.a25,
            R.mipmap.a26, R.mipmap.a27, R.mipmap.a28, R.mipmap.a29, R.mipmap.a30};
    public int[] pipDrawables = {
            R.drawable.pip1, R.drawable.pip2, R.drawable.pip3, R.drawable.pip4,
            R.drawable.pip5, R.drawable.pip6, R.drawable.pip7, R.drawable.pip8,
            R.drawable.pip9, R.drawable.pip10, R.drawable.pip11, R.drawable.pip12,
            R.drawable.pip13, R.drawable.pip14, R.drawable.pip15, R.drawable.pip16,
            R.drawable.pip17, R.drawable.pip18, R.drawable.pip19, R.drawable.pip20,
            R.drawable.pip21, R.drawable.pip22, R.drawable.pip23, R.drawable.pip24,
            R.drawable.pip25, R.drawable.pip26, R.drawable.pip27, R.drawable.pip28,
            R.drawable.pip29, R.drawable.pip30};
    public int[] maskDrawables = {
            R.drawable.mask1, R.drawable.mask2, R.drawable.mask3, R.drawable.mask4,
            R.drawable.mask5, R.drawable.mask6, R.drawable.mask7, R.drawable.mask8,
            R.drawable.mask9, R.drawable.mask10, R.drawable.mask11, R.drawable.mask12,
            R.drawable.mask13, R.drawable.mask14, R.drawable.mask15, R.drawable.mask16,
            R.drawable.mask17, R.drawable.mask18, R.drawable.mask19, R.drawable.mask20,
            R.drawable.mask21, R.drawable.mask22, R.drawable.mask23, R.drawable.mask24,
            R.drawable.mask25, R.drawable.mask26, R.drawable.mask27, R.drawable.mask28,
            R.drawable.mask29, R.drawable.mask30};

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Decodes the overlay and its mask afresh on every call and passes them with the shared
     * blurred background to ImageUtils.applyMask. An index outside the arrays throws
     * ArrayIndexOutOfBoundsException.
     */
    public void composePip(int index) {
        // Resets the background view to the blurred bitmap before the new composite is shown.
        backgroundView.setImageBitmap(blurredBackground);

        Bitmap pipOverlay = BitmapFactory.decodeResource(getResources(),
                pipDrawables[index], null);
        Bitmap mask = BitmapFactory.decodeResource(getResources(),
                maskDrawables[index], null);
        Bitmap composed = ImageUtils.applyMask(blurredBackground, mask, pipOverlay);

        pipView.setImageBitmap(composed);
    }

    private void onPipThumbClicked(int index, View thumb) {
        composePip(index);
    }

    private void onFrameThumbClicked(int index, View thumb) {
        frameView.setImageResource(frameDrawables[index]);
    }

    /**
     * Any state other than INVISIBLE, GONE included, leads to INVISIBLE, and the pips panel is
     * always hidden, so this panel is the only one that can be visible afterwards.
     */
    private void toggleFramesPanel(View v) {
        if (framesScroll.getVisibility() == View.INVISIBLE) {
            framesScroll.setVisibility(View.VISIBLE);
        } else {
            framesScroll.setVisibility(View.INVISIBLE);
        }
        pipsScroll.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirrors toggleFramesPanel, hiding the frames panel instead.
     */
    private void togglePipsPanel(View v) {
        if (pipsScroll.getVisibility() == View.INVISIBLE) {
            pipsScroll.setVisibility(View.VISIBLE);
        } else {
            pipsScroll.setVisibility(View.INVISIBLE);
        }
        framesScroll.setVisibility(View.INVISIBLE);
    }

    /**
     * Reached only through the main-looper post, so the dialog and finish run on the UI thread.
     * The dialog is dismissed before finish, and the caller reads the image from capturedBitmap.
     */
    private void returnResult() {
        loadingDialog.dismiss();
        Intent result = new Intent();
        result.putExtra("isok", true);
        setResult(202, result);
        finish();
    }

    /**
     * Runs on a worker thread so the loading dialog can show. The copy of the view's drawing
     * cache is scaled there. The dialog dismissal and finish are posted back to the main looper.
     */
    private void captureCollage(Handler uiHandler, Bitmap drawingCopy) {
        capturedBitmap = drawingCopy;

        // Integer division truncates, so a 1081 by 1081 capture becomes 540 by 540. Filtering is
        // on for a smoother downscale.
        capturedBitmap = Bitmap.createScaledBitmap(capturedBitmap,
                capturedBitmap.getWidth() / 2, capturedBitmap.getHeight() / 2, true);

        // The worker thread cannot touch the dialog or the activity, so the wrap-up is handed to
        // the main looper.
        uiHandler.post(() -> returnResult());
    }

    private void onDoneClicked(View v) {
        // Each tap on done creates its own single-thread executor, which ends with its task.
        ExecutorService executors = Executors.newSingleThreadExecutor();
        // Bound to the main looper so the result step posted from the worker runs on the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // Shown before the capture work, and closed again only by returnResult.
        loadingDialog.show();
        // The view is drawn into its cache and copied here on the main thread, which owns it.
        captureLayout.setDrawingCacheEnabled(true);
        // Copied before the cache is switched off on the next line, so the worker gets its own
        // bitmap rather than the view's cache.
        Bitmap drawingCopy = Bitmap.createBitmap(captureLayout.getDrawingCache());
        captureLayout.setDrawingCacheEnabled(false);
        executors.execute(() -> captureCollage(handler, drawingCopy));
        // shutdown lets the queued task finish and then ends the thread; no later tasks are
        // accepted.
        executors.shutdown();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pipframe);

        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));

        // The dialog cannot be cancelled, so it stays up until returnResult dismisses it.
        loadingDialog = new Dialog(selfRef.get(), R.style.Dialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = loadingDialog.getWindow();
        if (dialogWindow != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);
        ((TextView) loadingDialog.findViewById(R.id.dialogText))
                .setText(getString(R.string.loading));

        // Pixel width of the default display, used as both sides of the square collage container.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenW = metrics.widthPixels;

        LinearLayout pipsPanel = findViewById(R.id.collagelocalpip);
        LinearLayout framesPanel = findViewById(R.id.llframes);
        backgroundView = findViewById(R.id.collageimgView);
        pipView = findViewById(R.id.collagepipframe);
        ImageView userPicView = findViewById(R.id.collageuserpic);
        frameView = findViewById(R.id.collageframe);
        captureLayout = findViewById(R.id.collagecapture);
        pipsScroll = findViewById(R.id.hozpips);
        framesScroll = findViewById(R.id.hozframes);

        // Square collage container as wide as the screen, centred in its parent
        RelativeLayout.LayoutParams containerParams =
                new RelativeLayout.LayoutParams(screenW, screenW);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        captureLayout.setLayoutParams(containerParams);

        // Only the user picture gets the touch listener; the pip and frame views keep their fixed
        // places.
        userPicView.setOnTouchListener(new MultiTouchListener());

        // Blurred once here, then reused by every composePip call.
        blurredBackground = ImageUtils.blur(sourceBitmap, 0.18f, 4);

        int[] pipLocation = new int[2];
        pipView.getLocationInWindow(pipLocation);

        userPicView.setImageBitmap(sourceBitmap);
        // Starts with frame 0 and pip 0, so the collage is complete before any thumbnail is
        // tapped.
        frameView.setImageResource(frameDrawables[0]);
        composePip(0);

        // Clears any children placed by the layout before the generated thumbnails are added.
        pipsPanel.removeAllViews();
        for (int i = 0; i < pipThumbs.length; i++) {
            ImageView thumb = new ImageView(getApplicationContext());
            // Pip thumbnails are decoded to bitmaps here, while frame thumbnails below are set by
            // resource id.
            thumb.setImageBitmap(BitmapFactory.decodeResource(getResources(), pipThumbs[i]));
            thumb.setPadding(2, 4, 2, 4);
            pipsPanel.addView(thumb);
            // An effectively final copy of i, so that each lambda captures its own index.
            int pipIndex = i;
            thumb.setOnClickListener(v -> onPipThumbClicked(pipIndex, v));
        }

        framesPanel.removeAllViews();
        for (int i = 0; i < frameThumbs.length; i++) {
            ImageView thumb = new ImageView(getApplicationContext());
            thumb.setImageResource(frameThumbs[i]);
            thumb.setPadding(2, 4, 2, 4);
            framesPanel.addView(thumb);
            // Same capture pattern as the pip loop, for the frame index.
            int frameIndex = i;
            thumb.setOnClickListener(v -> onFrameThumbClicked(frameIndex, v));
        }

        findViewById(R.id.framebutton).setOnClickListener(v -> toggleFramesPanel(v));
        findViewById(R.id.pipbutton).setOnClickListener(v -> togglePipsPanel(v));
        // Done starts the capture path: onDoneClicked, then captureCollage, then returnResult.
        findViewById(R.id.done).setOnClickListener(v -> onDoneClicked(v));
    }
}
