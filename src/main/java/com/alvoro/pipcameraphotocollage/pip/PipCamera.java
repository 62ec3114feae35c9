/*
 * Shows the picture held in Launch.bitmap three ways: sharp in a draggable view, blurred as the
 * background, and blurred again inside one of thirty frame-and-mask overlays. The user can pick a
 * frame, change the blur, add text and picture stickers, then save the square canvas. onCreate
 * wires the views and listeners. Frame taps and blur changes both go through updatePipPreview,
 * using the shared selectedIndex and blurRadius. Saving captures the canvas on the main thread,
 * writes the file on a worker thread, and posts back to close the dialog, show an ad and open
 * SharePage.
 */
package com.alvoro.pipcameraphotocollage.pip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.alvoro.pipcameraphotocollage.MyApplication;
import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.SharePage;
import com.alvoro.pipcameraphotocollage.stickers.StickerActivity;
import com.alvoro.pipcameraphotocollage.stickerview.StickerView;
import com.alvoro.pipcameraphotocollage.textandsticker.AddText;
import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import ads.AdManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sticker.BitmapSticker;
import sticker.TextStickerBuilder;

import touch.MultiTouchListener;

import utils.ActivityLauncher;
import utils.ImageUtils;

/**
 * Handles the pip, blur, text and save buttons in onClick, telling them apart by view id.
 */
public class PipCamera extends AppCompatActivity implements View.OnClickListener {
    // Ad manager
    public AdManager adManager;
    /**
     * Used as the dialog's context and the activity handed to the ad manager.
     */
    public WeakReference<Activity> activityRef;

    // UI Components
    public HorizontalScrollView pipScrollView;
    /**
     * Its final position on release becomes blurRadius.
     */
    public SeekBar blurSeekBar;
    /**
     * Shows the blurred picture cut by the current mask and overlaid with the current frame.
     */
    public ImageView pipFrameView;
    /**
     * Shows the whole blurred picture behind the frame.
     */
    public ImageView backgroundView;
    public StickerView stickerView;

    // Resources
    public int[] frameResIds = {
            R.drawable.pip1, R.drawable.pip2, R.drawable.pip3, R.drawable.pip4, R.drawable.pip5,
            R.drawable.pip6, R.drawable.pip7, R.drawable.pip8, R.drawable.pip9, R.drawable.pip10,
            R.drawable.pip11, R.drawable.pip12, R.drawable.pip13, R.drawable.pip14, R.drawable.pip15,
            R.drawable.pip16, R.drawable.pip17, R.drawable.pip18, R.drawable.pip19, R.drawable.pip20,
            R.drawable.pip21, R.drawable.pip22, R.drawable.pip23, R.drawable.pip24, R.drawable.pip25,
            R.drawable.pip26, R.drawable.pip27, R.drawable.pip28, R.drawable.pip29, R.drawable.pip30
    };
    /**
     * Parallel to frameResIds and thumbnailResIds: one index picks all three, so each array needs
     * thirty entries in matching order. The thumbnail loop counts from thumbnailResIds.length, so
     * a shorter frame or mask array would throw ArrayIndexOutOfBoundsException on a tap.
     */
    public int[] maskResIds = {
            R.drawable.mask1, R.drawable.mask2, R.drawable.mask3, R.drawable.mask4, R.drawable.mask5,
            R.drawable.mask6, R.drawable.mask7, R.drawable.mask8, R.drawable.mask9, R.drawable.mask10,
            R.drawable.mask11, R.drawable.mask12, R.drawable.mask13, R.drawable.mask14, R.drawable.mask15,
            R.drawable.mask16, R.drawable.mask17, R.drawable.mask18, R.drawable.mask19, R.drawable.mask20,
            R.drawable.mask21, R.drawable.mask22, R.drawable.mask23, R.drawable.mask24, R.drawable.mask25,
            R.drawable.mask26, R.drawable.mask27, R.drawable.mask28, R.drawable.mask29, R.drawable.mask30
    };

    public int[] thumbnailResIds = {
            R.mipmap.a1, R.mipmap.a2, R.mipmap.a3, R.mipmap.a4, R.mipmap.a5,
            R.mipmap.a6, R.mipmap.a7, R.mipmap.a8, R.mipmap.a9, R.mipmap.a10,
            R.mipmap.a11, R.mipmap.a12, R.mipmap.a13, R.mipmap.a14, R.mipmap.a15,
            R.mipmap.a16, R.mipmap.a17, R.mipmap.a18, R.mipmap.a19, R.mipmap.a20,
            R.mipmap.a21, R.mipmap.a22, R.mipmap.a23, R.mipmap.a24, R.mipmap.a25,
            R.mipmap.a26, R.mipmap.a27, R.mipmap.a28, R.mipmap.a29, R.mipmap.a30
    };

    // Bitmaps
    public Bitmap sourceBitmap = Launch.bitmap;
    /**
     * Replaced on every preview update with a fresh blur of sourceBitmap.
     */
    public Bitmap scaledBitmap;

    // State
    public int blurRadius = 5;
    /**
     * Index 14 selects pip15 and mask15 for the first preview.
     */
    public int selectedIndex = 14; // default

    // Utils
    public ImageUtils utils = ImageUtils.getInstance();

    // Sticker launcher
    public ActivityLauncher<Intent, ActivityResult> stickerLauncher;

    /**
     * Runs at construction, before onCreate, so the sticker launcher exists before any view is
     * created.
     */
    public PipCamera() {
        // Cleared in onDestroy; shareAfterAd checks for null to detect a destroyed screen.
        adManager = MyApplication.getInstance().getAdManager();
        activityRef = new WeakReference<>(this);
        stickerLauncher = ActivityLauncher.registerActivityForResult(this);
    }

    // -------------------- Helper Methods --------------------

    private void openSharePage(String imgPath) {
        Intent intent = new Intent(getApplicationContext(), SharePage.class);
        // SharePage reads the saved file path under the key "share_path".
        intent.putExtra("share_path", imgPath);
        startActivity(intent);
    }

    private void shareAfterAd(Dialog dlg, String imgPath) {
        // A screen destroyed while saving (adManager is cleared then) has no dialog or next step
        // left; the picture stays saved.
        if (adManager == null) {
            return;
        }
        // The loading dialog closes before the ad, and the share page opens only when the ad
        // manager runs the callback.
        dlg.dismiss();
        adManager.showAdThen(activityRef.get(), () -> openSharePage(imgPath));
    }

    /**
     * Runs on the executor thread with the captured picture. The result is posted to the main
     * looper, since the dialog and the next activity must be handled on the UI thread.
     */
    private void saveCollage(Handler handler, Dialog loadingDialog, Bitmap finalBmp) {
        String path = ImageUtils.saveBitmap(getApplication(), finalBmp);
        handler.post(() -> shareAfterAd(loadingDialog, path));
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Tapping the empty canvas deselects any sticker. Returning false leaves the event unconsumed,
     * so the layout gets no further events of that gesture.
     */
    private boolean onCanvasTouch(View v, MotionEvent event) {
        stickerView.invalidate();
        stickerView.clearSelection();
        return false;
    }

    private void selectPipFrame(int index, View v) {
        // Stored so a later blur change redraws the same frame.
        selectedIndex = index;
        updatePipPreview(index);
    }

    private void onStickerResult(ActivityResult result) {
        Intent data = result.getData();
        // A result without data, such as a cancelled picker, adds nothing.
        if (data != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("name"));
            BitmapSticker sticker = new BitmapSticker(bitmap);
            stickerView.addSticker(sticker);
        }
    }

    private void openStickerPicker(View v) {
        // Drops the current selection before leaving for the picker.
        refreshStickerView();
        Intent intent = new Intent(getApplicationContext(), StickerActivity.class);
        stickerLauncher.launch(intent, this::onStickerResult);
    }

    // -------------------- Main Methods --------------------

    public void updatePipPreview(int index) {
        // Each call blurs sourceBitmap again, so repeated updates do not stack blur. The 0.18
        // factor and blurRadius go to ImageUtils.blur, and the result also becomes the background.
        scaledBitmap = ImageUtils.blur(sourceBitmap, 0.18f, blurRadius);
        backgroundView.setImageBitmap(scaledBitmap);

        // The frame and mask are decoded again on every call. For index 14 that means pip15 and
        // mask15.
        Bitmap picFrame = BitmapFactory.decodeResource(getResources(), frameResIds[index], null);
        Bitmap mask = BitmapFactory.decodeResource(getResources(), maskResIds[index], null);
        Bitmap newPip = ImageUtils.applyMask(scaledBitmap, mask, picFrame);

        pipFrameView.setImageBitmap(newPip);
    }

    /**
     * Builds a centred text sticker. resizeText runs after the text and typeface are set, so the
     * size is fitted to the final content.
     */
    public void addTextSticker(String text, int color, Typeface font) {
        TextStickerBuilder tb = new TextStickerBuilder(this);
        tb.setText(text);
        tb.setTextColor(color);
        tb.setTypeface(font);
        tb.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        tb.resizeText();
        stickerView.addSticker(tb);
    }

    /**
     * Request code 102 matches the launch of AddText in onClick. A sticker is added only when
     * "textvalue" is true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && data != null) {
            boolean isText = data.getBooleanExtra("textvalue", false);
            String text = data.getStringExtra("text");
            // Falls back to colorPrimary when no colour was returned.
            int textColor = data.getIntExtra("color", ContextCompat.getColor(this, R.color.colorPrimary));
            int fontIndex = data.getIntExtra("font", 0);
            if (isText) {
                // The "font" extra, 0 by default, indexes ImageUtils.fonts and must be within its
                // bounds.
                Typeface tf = Typeface.createFromAsset(getAssets(), ImageUtils.fonts[fontIndex]);
                addTextSticker(text, textColor, tf);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The frame list and the blur bar are never shown together. Tapping pip toggles the list
        // and always hides the bar; tapping blur does the reverse.
        if (v.getId() == R.id.pip) {
            if (pipScrollView.getVisibility() == View.VISIBLE) {
                pipScrollView.setVisibility(View.INVISIBLE);
            } else {
                pipScrollView.setVisibility(View.VISIBLE);
            }
            blurSeekBar.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.blur) {
            pipScrollView.setVisibility(View.INVISIBLE);
            if (blurSeekBar.getVisibility() == View.VISIBLE) {
                blurSeekBar.setVisibility(View.INVISIBLE);
            } else {
                blurSeekBar.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.text) {
            // The result comes back through onActivityResult with code 102.
            startActivityForResult(new Intent(getApplicationContext(), AddText.class), 102);
        } else if (v.getId() == R.id.save) {
            // Clears the sticker selection so its border and icons are not drawn into the capture.
            stickerView.invalidate();
            stickerView.clearSelection();

            Dialog dlg = new Dialog(activityRef.get(), R.style.Dialog);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dlg.getWindow() != null) {
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            dlg.setContentView(R.layout.dialog_loading);
            // Not cancelable, so the user cannot dismiss it mid-save; shareAfterAd dismisses it.
            dlg.setCancelable(false);

            TextView dialogTxt = dlg.findViewById(R.id.dialogText);
            dialogTxt.setText(getString(R.string.loading));
            dlg.show();

            // The capture is drawn here on the main thread, which owns the views. The bitmap is
            // copied before the drawing cache is disabled, because disabling it releases the
            // cached bitmap.
            RelativeLayout capView = findViewById(R.id.capture);
            capView.setDrawingCacheEnabled(true);
            Bitmap finalBmp = Bitmap.createBitmap(capView.getDrawingCache());
            capView.setDrawingCacheEnabled(false);

            // A new single-thread executor writes the file for each save and ends with it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> saveCollage(handler, dlg, finalBmp));
            // shutdown still lets the queued save run, and then lets the thread end.
            executor.shutdown();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pipcamera);

        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));

        FrameLayout bannerFrame = findViewById(R.id.frameLayout);

        // With no network, the banner frame is removed from the layout (GONE) and no ad is
        // requested.
        if (!ImageUtils.isNetworkAvailable(getApplicationContext())) {
            bannerFrame.setVisibility(View.GONE);
        } else {
            AdView bannerView = new AdView(this);
            bannerView.setAdUnitId(getString(R.string.banner_id));
            bannerFrame.addView(bannerView);

            AdRequest bannerRequest = new AdRequest.Builder().build();

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            // The adaptive banner takes its width in dp. For example, 1080 px at density 2.75
            // gives 392.7, truncated to 392.
            int adWidth = (int) (widthPixels / density);

            bannerView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
            bannerView.loadAd(bannerRequest);
        }

        stickerView = findViewById(R.id.sticker_view);
        stickerView.configDefaultIcons();
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        // Keeps stickers constrained within the sticker view while they are moved.
        stickerView.setConstrained(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        pipScrollView = findViewById(R.id.horiz_scroll);
        blurSeekBar = findViewById(R.id.blur_seek);

        RelativeLayout canvasLayout = findViewById(R.id.capture);
        // The canvas is a square as wide as the screen, so a 1080 px wide screen gives a 1080×1080
        // capture and a square saved image.
        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(
                width, width
        );
        canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        canvasLayout.setLayoutParams(canvasParams);

        LinearLayout pipListLayout = findViewById(R.id.localpip);
        canvasLayout.setOnTouchListener((v, event) -> onCanvasTouch(v, event));

        backgroundView = findViewById(R.id.imgView);
        pipFrameView = findViewById(R.id.pipframe);
        ImageView userView = findViewById(R.id.userpic);
        // MATRIX makes the view draw the picture through its image matrix instead of fitting it.
        // Touches on the picture go to MultiTouchListener, which is given stickerView.
        userView.setScaleType(ImageView.ScaleType.MATRIX);
        userView.setOnTouchListener(new MultiTouchListener(stickerView));

        scaledBitmap = ImageUtils.blur(sourceBitmap, 0.18f, 4);
        userView.setImageBitmap(sourceBitmap);
        // The first preview uses selectedIndex 14 and blurRadius 5.
        updatePipPreview(selectedIndex);

        // Clears anything already in the container, so the list holds only the thirty thumbnails
        // added below.
        pipListLayout.removeAllViews();
        // Initialize each preview image in pipListLayout
        for (int i = 0; i < thumbnailResIds.length; i++) {
            // Copied into a final local so each click lambda keeps its own index.
            final int index = i;
            ImageView imgView = new ImageView(getApplicationContext());
            imgView.setImageBitmap(BitmapFactory.decodeResource(getResources(), thumbnailResIds[i]));
            imgView.setPadding(2, 4, 2, 4);
            pipListLayout.addView(imgView);
            imgView.setOnClickListener(v -> selectPipFrame(index, v));
        }

        // Only onStopTrackingTouch acts, so the costly blur and decode run once per release rather
        // than on every progress step.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A progress of 0 is raised to 1, so the radius passed to blur is never
                // below 1.
                if (seekBar.getProgress() == 0) {
                    blurRadius = 1;
                } else {
                    blurRadius = seekBar.getProgress();
                }
                updatePipPreview(selectedIndex);
            }
        });

        findViewById(R.id.sticker).setOnClickListener(v -> openStickerPicker(v));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field tells a save still running on the executor not to touch the dialog or
        // start the share page.
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }

    /**
     * Public counterpart of the canvas-touch handling, used before opening the sticker picker.
     */
    public void refreshStickerView() {
        stickerView.clearSelection();
        stickerView.invalidate();
    }
}
