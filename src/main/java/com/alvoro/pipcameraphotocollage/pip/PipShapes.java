/*
 * Lets the user set their picture inside one of 35 shape cutouts over a blurred copy of itself,
 * add text and picture stickers, and save the result. onCreate scales the user bitmap to the size
 * of the dummyshape drawable, builds the row of shape icons and shows shape 0. Choosing an icon or
 * releasing the blur seek bar calls updatePreview, which blurs again at the current radius and
 * masks it with the chosen shape. Text comes back from AddText through onActivityResult with
 * request code 102, and picture stickers through the ActivityLauncher callback. Saving captures
 * captureLayout on the main thread, writes the file on a worker thread, then returns to the main
 * thread to close the dialog, show an ad and open SharePage.
 */
package com.alvoro.pipcameraphotocollage.pip;

import android.annotation.SuppressLint;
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

import utils.ImageUtils;
import utils.ActivityLauncher;

public class PipShapes extends AppCompatActivity {

    // ── Views ─────────────────────────────────────────────────────────────
    public ImageView pipFrame, backgroundView;
    public StickerView stickerView;
    public RelativeLayout captureLayout;
    public HorizontalScrollView shapeScroll;
    public SeekBar blurSeek;
    public Dialog loadingDialog;

    // ── Data ──────────────────────────────────────────────────────────────
    public Bitmap userBitmap = Launch.bitmap;
    /**
     * Blurred copy of userBitmap. It is replaced on every updatePreview call, shown as the
     * background and passed to the mask.
     */
    public Bitmap blurBitmap;
    /**
     * Decoded once from dummyshape. Its width and height are the target size for the user bitmap,
     * the blur and every composite.
     */
    public Bitmap dummyBitmap;
    public ImageUtils imageUtils = ImageUtils.getInstance();

    /**
     * Shape thumbnails. Icon i selects shapeResIds[i], so both arrays must keep the same order and
     * length (35 each). An icon without a matching shape would make updatePreview index past the
     * end of shapeResIds.
     */
    public int[] iconResIds = {
            R.mipmap.icshape1,  R.mipmap.icshape2,  R.mipmap.icshape3,  R.mipmap.icshape4,
            R.mipmap.icshape5,  R.mipmap.icshape6,  R.mipmap.icshape7,  R.mipmap.icshape8,
            R.mipmap.icshape9,  R.mipmap.icshape10, R.mipmap.icshape11, R.mipmap.icshape12,
            R.mipmap.icshape13, R.mipmap.icshape14, R.mipmap.icshape15, R.mipmap.icshape16,
            R.mipmap.icshape17, R.mipmap.icshape18, R.mipmap.icshape19, R.mipmap.icshape20,
            R.mipmap.icshape21, R.mipmap.icshape22, R.mipmap.icshape23, R.mipmap.icshape24,
            R.mipmap.icshape25, R.mipmap.icshape26, R.mipmap.icshape27, R.mipmap.icshape28,
            R.mipmap.icshape29, R.mipmap.icshape30, R.mipmap.icshape31, R.mipmap.icshape32,
            R.mipmap.icshape33, R.mipmap.icshape34, R.mipmap.icshape35
    };

    public int[] shapeResIds = {
            R.drawable.shape1,  R.drawable.shape2,  R.drawable.shape3,  R.drawable.shape4,
            R.drawable.shape5,  R.drawable.shape6,  R.drawable.shape7,  R.drawable.shape8,
            R.drawable.shape9,  R.drawable.shape10, R.drawable.shape11, R.drawable.shape12,
            R.drawable.shape13, R.drawable.shape14, R.drawable.shape15, R.drawable.shape16,
            R.drawable.shape17, R.drawable.shape18, R.drawable.shape19, R.drawable.shape20,
            R.drawable.shape21, R.drawable.shape22, R.drawable.shape23, R.drawable.shape24,
            R.drawable.shape25, R.drawable.shape26, R.drawable.shape27, R.drawable.shape28,
            R.drawable.shape29, R.drawable.shape30, R.drawable.shape31, R.drawable.shape32,
            R.drawable.shape33, R.drawable.shape34, R.drawable.shape35
    };

    /**
     * Starts at 0 to match updatePreview(0) in onCreate. The seek bar reuses it, so changing the
     * blur keeps the current shape.
     */
    public int selectedShape;
    /**
     * Matches the seek bar's starting progress of 5. The seek bar handler never sets it below 1.
     */
    public int blurRadius = 5;
    /**
     * Set to null in onDestroy. shareAfterSave reads null as a sign that the screen has gone.
     */
    public AdManager adManager = MyApplication.getInstance().getAdManager();

    // Launcher used to get the chosen sticker back from StickerActivity
    public ActivityLauncher<Intent, ActivityResult> activityLauncher = ActivityLauncher.registerActivityForResult(this);
    /**
     * Supplies the context for the loading dialog.
     */
    public WeakReference<PipShapes> activityRef = new WeakReference<>(this);

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pipshapes);

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        // Loading dialog
        loadingDialog = new Dialog(activityRef.get(), R.style.Dialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setContentView(R.layout.dialog_loading);
        // Back cannot dismiss the dialog while a save runs. Only shareAfterSave closes it.
        loadingDialog.setCancelable(false);
        ((TextView) loadingDialog.findViewById(R.id.dialogText)).setText(getString(R.string.loading));

        // AdMob banner
        FrameLayout adContainerView = findViewById(R.id.frameLayout);
        // With no network the ad container is hidden and no banner is built.
        if (!ImageUtils.isNetworkAvailable(getApplicationContext())) {
            adContainerView.setVisibility(View.GONE);
        } else {
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float adWidthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            // The adaptive banner takes its width in dp, which is pixels divided by density. For
            // example, 1080 px at density 2.75 gives 392.7, which the int cast cuts to 392.
            int adWidth = (int) (adWidthPixels / density);
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
            adView.loadAd(adRequest);
        }

        // Sticker view
        stickerView = findViewById(R.id.sticker_view);
        stickerView.configDefaultIcons();
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        shapeScroll = findViewById(R.id.shapeshoz);

        blurSeek = findViewById(R.id.blurseek);
        // Matches the starting blurRadius of 5.
        blurSeek.setProgress(5);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Square whose side is the screen width (for example 1080 by 1080), centred in the parent.
        // It becomes the capture area, so saved pictures are square.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout shapeContainer = findViewById(R.id.localpip);
        backgroundView = findViewById(R.id.imgView);
        pipFrame = findViewById(R.id.pipframe);
        captureLayout = findViewById(R.id.capture);

        ImageView userImage = findViewById(R.id.userpic);
        userImage.setOnTouchListener(new MultiTouchListener(stickerView));

        dummyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dummyshape);

        captureLayout.setLayoutParams(params);
        // A touch on the capture area deselects stickers. It returns false so the event is not
        // consumed.
        captureLayout.setOnTouchListener(this::onCaptureTouch);

        // The blur is taken from the full-size bitmap before scaling. userBitmap is then swapped
        // for its scaled copy, so every later updatePreview blurs the scaled version.
        blurBitmap = imageUtils.blur(userBitmap, 0.18f, blurRadius);
        userBitmap = Bitmap.createScaledBitmap(userBitmap, dummyBitmap.getWidth(), dummyBitmap.getHeight(), true);
        blurBitmap = Bitmap.createScaledBitmap(blurBitmap, dummyBitmap.getWidth(), dummyBitmap.getHeight(), true);

        userImage.setImageBitmap(userBitmap);
        // First preview uses shape 0, in line with selectedShape's starting value.
        updatePreview(0);

        shapeContainer.removeAllViews();
        for (int i = 0; i < iconResIds.length; i++) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), iconResIds[i]));
            iv.setPadding(4, 4, 4, 4);
            shapeContainer.addView(iv);
            // The loop index is copied to a final local so the click lambda captures that icon's
            // own position.
            final int index = i;
            iv.setOnClickListener(v -> onShapeSelected(index, v));
        }

        // Only onStopTrackingTouch does any work, so the blur is computed once per drag and not on
        // every progress step.
        blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                // Progress 0 is mapped to radius 1, so the lowest setting still blurs lightly. For
                // example, 0 gives 1 and 7 gives 7.
                if (sb.getProgress() == 0) {
                    blurRadius = 1;
                } else {
                    blurRadius = sb.getProgress();
                }
                // Passes selectedShape so the current shape stays while the blur changes.
                updatePreview(selectedShape);
            }
        });

        findViewById(R.id.shapephoto).setOnClickListener(this::toggleShapeList);
        findViewById(R.id.shapeblur).setOnClickListener(this::toggleBlurSeek);
        findViewById(R.id.addtext).setOnClickListener(this::openAddText);
        findViewById(R.id.sticker).setOnClickListener(this::openStickers);
        findViewById(R.id.shapesave).setOnClickListener(this::onSaveClicked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 102 is the request code that openAddText uses.
        if (requestCode == 102) {
            if (data != null) {
                // A sticker is added only when textvalue is true. The colour falls back to
                // colorPrimary, and the font falls back to index 0 of ImageUtils.fonts.
                boolean textvalue = data.getBooleanExtra("textvalue", false);

                String text = data.getStringExtra("text");
                int cl = data.getIntExtra("color", ContextCompat.getColor(this, R.color.colorPrimary));
                int font = data.getIntExtra("font", 0);

                if (textvalue) {
                    addTextSticker(text, cl, Typeface.createFromAsset(getAssets(), ImageUtils.fonts[font]));
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check makes destroy run at most once. Clearing the field lets a save still in
        // progress see that the screen is gone.
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }

    // ── Click Handlers ────────────────────────────────────────────────────


    private void onShapeSelected(int index, View view) {
        selectedShape = index;
        updatePreview(index);
    }

    private void toggleShapeList(View v) {
        // Each toggle flips its own panel and hides the other one, so only one panel shows at a
        // time.
        if (shapeScroll.getVisibility() == View.INVISIBLE) {
            shapeScroll.setVisibility(View.VISIBLE);
        } else {
            shapeScroll.setVisibility(View.INVISIBLE);
        }
        blurSeek.setVisibility(View.INVISIBLE);
    }

    private void toggleBlurSeek(View v) {
        shapeScroll.setVisibility(View.INVISIBLE);
        if (blurSeek.getVisibility() == View.INVISIBLE) {
            blurSeek.setVisibility(View.VISIBLE);
        } else {
            blurSeek.setVisibility(View.INVISIBLE);
        }
    }

    private void openAddText(View v) {
        // The result is handled in onActivityResult under the same code, 102.
        startActivityForResult(new Intent(getApplicationContext(), AddText.class), 102);
    }

    private void onStickerResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            // The "name" extra is used as a file path, and that file is decoded into the sticker
            // bitmap.
            String name = data.getStringExtra("name");

            Bitmap bitmap = BitmapFactory.decodeFile(name);
            BitmapSticker sticker = new BitmapSticker(bitmap);
            stickerView.addSticker(sticker);
        }
    }

    private void openStickers(View v) {
        // Stickers are deselected and redrawn before the picker opens.
        refreshStickers();
        Intent intent = new Intent(getApplicationContext(), StickerActivity.class);
        // The picked sticker comes back through onStickerResult, not onActivityResult.
        activityLauncher.launch(intent, this::onStickerResult);
    }

    private void openSharePage(String path) {
        Intent intent = new Intent(getApplicationContext(), SharePage.class);
        // SharePage receives the saved file's path under the "share_path" key.
        intent.putExtra("share_path", path);
        startActivity(intent);
    }

    /**
     * The loading dialog is closed before the interstitial. The share page is opened only through
     * the callback passed to showAdThen.
     */
    private void shareAfterSave(String path) {
        // A screen destroyed while saving (adManager is cleared then) has no dialog or next step
        // left; the picture stays saved.
        if (adManager == null) {
            return;
        }
        loadingDialog.dismiss();
        // The share page opens only from the ad callback, after the ad step finishes.
        adManager.showAdThen(this, () -> openSharePage(path));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private boolean onCaptureTouch(View v, MotionEvent ev) {
        stickerView.invalidate();
        stickerView.clearSelection();
        return false;
    }

    /**
     * Runs on the background executor with the captured picture.
     */
    private void saveCollage(Handler mHandler, Bitmap bitmap) {
        // Runs on the executor thread. The path is posted back to the main thread because
        // shareAfterSave closes the dialog and starts an activity.
        String path = ImageUtils.saveBitmap(getApplication(), bitmap);
        mHandler.post(() -> shareAfterSave(path));
    }

    private void onSaveClicked(View v) {
        stickerView.invalidate();
        stickerView.clearSelection();
        // The dialog is shown before any work starts and stays up until shareAfterSave.
        loadingDialog.show();

        // The capture is drawn here on the main thread, which owns the views. The cache is copied
        // with createBitmap before it is disabled, because disabling it discards the cached bitmap.
        captureLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
        captureLayout.setDrawingCacheEnabled(false);

        // A new single-thread executor writes the file on every save click and ends with it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so anything the worker posts through it runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> saveCollage(handler, bitmap));
        // shutdown lets the queued save still run, then the thread ends and the executor takes no
        // more tasks.
        executor.shutdown();
    }

    // ── Canvas & Logic ────────────────────────────────────────────────────

    public void updatePreview(int shapeIndex) {
        // The blur is recomputed from userBitmap at the current blurRadius on every call, so the
        // background and the shape always reflect the latest choices.
        blurBitmap = ImageUtils.blur(userBitmap, 0.18f, blurRadius);
        backgroundView.setImageBitmap(blurBitmap);

        // The frame and the cutout are decoded again on each call, and no decoded bitmap is kept
        // between calls.
        Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.dummyshape, null);
        Bitmap cutout = BitmapFactory.decodeResource(getResources(), shapeResIds[shapeIndex], null);
        Bitmap composite = ImageUtils.applyMask(blurBitmap, cutout, frame);
        // The composite is scaled to the dummyshape size, the same size as the scaled user
        // picture.
        composite = Bitmap.createScaledBitmap(composite, dummyBitmap.getWidth(), dummyBitmap.getHeight(), true);
        pipFrame.setImageBitmap(composite);
    }

    public void addTextSticker(String text, int cl, Typeface typeface) {
        TextStickerBuilder textSticker = new TextStickerBuilder(this);
        textSticker.setText(text);
        textSticker.setTextColor(cl);
        textSticker.setTypeface(typeface);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();
        // The finished text sticker goes into the same sticker view as picture stickers.
        stickerView.addSticker(textSticker);
    }

    public void refreshStickers() {
        // Only clears the selection and redraws. openStickers calls it before leaving for the
        // picker.
        stickerView.clearSelection();
        stickerView.invalidate();
    }
}
