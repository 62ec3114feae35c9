/*
 * Lets the user place their photo into one of ten magazine-cover frames, decorate it with stickers
 * and text, and save the result as an image. onCreate scales the incoming photo, builds the frame
 * thumbnails and wires the buttons. Choosing a thumbnail calls applyFrame, which combines the
 * blurred photo with that frame's picture and mask. Stickers come back from StickerActivity
 * through stickerLauncher, and text comes back from AddText through onActivityResult; both are
 * added to stickerView. Saving draws captureLayout to a bitmap on the main thread, writes it on a
 * worker thread, then returns to the main thread to show an ad and open the share page.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvoro.pipcameraphotocollage.MyApplication;
import com.alvoro.pipcameraphotocollage.R.color;
import com.alvoro.pipcameraphotocollage.R.drawable;
import com.alvoro.pipcameraphotocollage.R.id;
import com.alvoro.pipcameraphotocollage.R.layout;
import com.alvoro.pipcameraphotocollage.R.mipmap;
import com.alvoro.pipcameraphotocollage.R.string;
import com.alvoro.pipcameraphotocollage.R.style;
import com.alvoro.pipcameraphotocollage.SharePage;
import com.alvoro.pipcameraphotocollage.stickers.StickerActivity;
import com.alvoro.pipcameraphotocollage.stickerview.StickerView;
import com.alvoro.pipcameraphotocollage.textandsticker.AddText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ads.AdManager;

import androidx.activity.result.ActivityResult;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sticker.BitmapSticker;
import sticker.TextStickerBuilder;

import touch.MultiTouchListener;

import utils.ImageUtils;
import utils.ActivityLauncher;

public class PipMagazine extends AppCompatActivity {
    /**
     * thumbnailIds, magazineIds and maskIds are parallel arrays: index i in each is the same
     * frame, so they must keep the same length and order. The thumbnail loop counts over
     * thumbnailIds, while applyFrame indexes the other two with that position.
     */
    public int[] thumbnailIds = {
            mipmap.mic9, mipmap.mic8, mipmap.mic7, mipmap.mic6, mipmap.mic10,
            mipmap.mic5, mipmap.mic4, mipmap.mic3, mipmap.mic2, mipmap.mic1};
    public int[] magazineIds = {
            drawable.magzine9, drawable.magzine8, drawable.magzine7, drawable.magzine6, drawable.magzine10,
            drawable.magzine5, drawable.magzine4, drawable.magzine3, drawable.magzine2, drawable.magzine1
    };
    public int[] maskIds = {
            drawable.magzinemask9, drawable.magzinemask8, drawable.magzinemask7, drawable.magzinemask6, drawable.magzinemask10,
            drawable.magzinemask5, drawable.magzinemask4, drawable.magzinemask3, drawable.magzinemask2, drawable.magzinemask1

    };

    public Dialog loadingDialog;
    public Bitmap processedPhoto;
    public RelativeLayout captureLayout;
    public StickerView stickerView;
    public Bitmap userBitmap;
    public HorizontalScrollView magazineScroller;
    public ImageView photoView;
    public ImageView pipFrameView;
    public ImageUtils bitmapHelper;
    public ActivityLauncher<Intent, ActivityResult> stickerLauncher;
    public AdManager adManager;
    public WeakReference<PipMagazine> activityRef;

    /**
     * Runs before onCreate, so Launch.bitmap must already hold the chosen photo when this screen
     * is created. The sticker launcher is also registered here, ahead of any launch.
     */
    public PipMagazine() {
        this.userBitmap = Launch.bitmap;
        this.bitmapHelper = ImageUtils.getInstance();
        this.adManager = MyApplication.getInstance().getAdManager();
        this.activityRef = new WeakReference<>(this);
        this.stickerLauncher = ActivityLauncher.registerActivityForResult(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout.pipmagazine);

        // The loading dialog is built once and kept: saveMagazine shows it, and showSavedAndShare
        // dismisses it.
        loadingDialog = new Dialog(activityRef.get(), style.Dialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setContentView(layout.dialog_loading);
        loadingDialog.setCancelable(false);
        TextView loadingText = loadingDialog.findViewById(id.dialogText);
        loadingText.setText(getString(string.loading));

        stickerView = findViewById(id.sticker_view);
        stickerView.configDefaultIcons();
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        captureLayout = findViewById(id.capture);
        LinearLayout pipThumbnails = findViewById(id.localpip);
        photoView = findViewById(id.imgView);
        pipFrameView = findViewById(id.pipframe);
        ImageView userPhotoView = findViewById(id.userpic);
        magazineScroller = findViewById(id.horscroll);

        userPhotoView.setOnTouchListener(new MultiTouchListener(stickerView));

        // magzine1 is decoded only for its size. Both the blurred copy and the user photo are
        // scaled to that width and height, so every frame works from bitmaps of the same
        // dimensions.
        Bitmap pipBmp = BitmapFactory.decodeResource(getResources(), drawable.magzine1);
        // processedPhoto is reassigned on the next line to its scaled version, and that scaled
        // version is the one applyFrame uses.
        processedPhoto = ImageUtils.blur(userBitmap, 0.18f, 4);
        processedPhoto = Bitmap.createScaledBitmap(processedPhoto, pipBmp.getWidth(), pipBmp.getHeight(), true);
        userBitmap = Bitmap.createScaledBitmap(userBitmap, pipBmp.getWidth(), pipBmp.getHeight(), true);

        pipFrameView.setImageResource(magazineIds[0]);
        // Once the frame is measured, size the capture area to match it
        pipFrameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the capture area is sized
                // once, to the frame's first measured width and height.
                getPipFrameView(PipMagazine.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int w = getPipFrameView(PipMagazine.this).getMeasuredWidth();
                int h = getPipFrameView(PipMagazine.this).getMeasuredHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                getCaptureLayout(PipMagazine.this).setLayoutParams(params);
            }
        });

        userPhotoView.setImageBitmap(userBitmap);
        // Replaces the plain frame image set above with frame 0 combined with the blurred photo.
        applyFrame(0);

        pipThumbnails.removeAllViews();
        for (int position = 0; position < thumbnailIds.length; position++) {
            ImageView thumbnailView = new ImageView(getApplicationContext());
            Bitmap thumbnailBmp = BitmapFactory.decodeResource(getResources(), thumbnailIds[position]);
            thumbnailView.setImageBitmap(thumbnailBmp);
            thumbnailView.setPadding(2, 4, 2, 4);
            pipThumbnails.addView(thumbnailView);

            // A per-iteration final copy, so each click listener keeps its own index; thumbnail 3,
            // for example, calls applyFrame(3).
            final int currentPosition = position;
            thumbnailView.setOnClickListener(view -> onMagazineSelected(currentPosition, view));
        }

        findViewById(id.magazines).setOnClickListener(view -> toggleMagazineList(view));
        findViewById(id.addtext).setOnClickListener(view -> openAddText(view));
        findViewById(id.magazinesave).setOnClickListener(view -> saveMagazine(view));
        findViewById(id.sticker).setOnClickListener(view -> openStickerPicker(view));

        captureLayout.setOnTouchListener((view, event) -> onCaptureTouch(view, event));
    }

    /**
     * Returning false leaves the touch unconsumed, so it still goes on to the views' normal
     * handling after the sticker selection is cleared.
     */
    private boolean onCaptureTouch(View view, MotionEvent event) {
        stickerView.invalidate();
        stickerView.clearSelection();
        return false;
    }

    private void openStickerPicker(View view) {
        refreshStickers();
        Intent intent = new Intent(getApplicationContext(), StickerActivity.class);
        stickerLauncher.launch(intent, result -> onStickerResult(result));
    }

    /**
     * Only the presence of data is checked, not the result code. The "name" extra is read as a
     * file path and decoded into the sticker bitmap.
     */
    private void onStickerResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            Bitmap stickerBitmap = BitmapFactory.decodeFile(data.getStringExtra("name"));
            BitmapSticker sticker = new BitmapSticker(stickerBitmap);
            stickerView.addSticker(sticker);
        }
    }

    /**
     * The selection is cleared and the view redrawn before the drawing cache is built, so the
     * capture shows the cleared selection.
     */
    private void saveMagazine(View view) {
        stickerView.invalidate();
        stickerView.clearSelection();

        loadingDialog.show();

        // The capture is drawn here on the main thread, which owns the views.
        captureLayout.setDrawingCacheEnabled(true);
        Bitmap captureBmp = Bitmap.createBitmap(captureLayout.getDrawingCache());
        captureLayout.setDrawingCacheEnabled(false);

        // The executor writes the file and ends with it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> saveCaptureToFile(handler, captureBmp));
        // shutdown stops new tasks from being accepted but lets the submitted save finish. After
        // that, the worker thread ends.
        executor.shutdown();
    }

    /**
     * Runs on the executor thread. The result is posted to the main looper because the dialog, the
     * ad and the next screen must be handled on the main thread.
     */
    private void saveCaptureToFile(Handler handler, Bitmap captureBmp) {
        String savedPath = ImageUtils.saveBitmap(getApplication(), captureBmp);

        handler.post(() -> showSavedAndShare(savedPath));
    }

    private void showSavedAndShare(String path) {
        // A screen destroyed while saving (adManager is cleared then) has no dialog or next step
        // left; the picture stays saved.
        if (adManager == null) {
            return;
        }
        loadingDialog.dismiss();
        // The share page opens only from the ad manager's callback, after the ad step finishes.
        adManager.showAdThen(this, () -> openSharePage(path));
    }

    private void openSharePage(String path) {
        Intent intent = new Intent(getApplicationContext(), SharePage.class);
        intent.putExtra("share_path", path);
        startActivity(intent);
    }

    private void openAddText(View view) {
        Intent intent = new Intent(getApplicationContext(), AddText.class);
        // Request code 102 must match the check in onActivityResult, or the returned text is
        // ignored.
        startActivityForResult(intent, 102);
    }

    /**
     * Flips between VISIBLE and INVISIBLE only. Any state other than INVISIBLE, including GONE,
     * becomes VISIBLE.
     */
    private void toggleMagazineList(View view) {
        int visibility = magazineScroller.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE;
        magazineScroller.setVisibility(visibility);
    }

    private void onMagazineSelected(int position, View view) {
        applyFrame(position);
    }

    /**
     * When the frame list is showing, the first back press only hides it; a second press leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (magazineScroller.getVisibility() == View.VISIBLE) {
            magazineScroller.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static accessors used by the layout listener in onCreate to reach this activity's views.
     */
    public static ImageView getPipFrameView(PipMagazine activity) {
        return activity.pipFrameView;
    }

    public static RelativeLayout getCaptureLayout(PipMagazine activity) {
        return activity.captureLayout;
    }

    /**
     * index must be 0 to 9, matching the ten entries in magazineIds and maskIds. The frame picture
     * and its mask are decoded again on every call, and the combined bitmap replaces whatever
     * pipFrameView showed before.
     */
    public void applyFrame(int index) {
        photoView.setImageBitmap(processedPhoto);
        Bitmap background = BitmapFactory.decodeResource(getResources(), magazineIds[index]);
        Bitmap mask = BitmapFactory.decodeResource(getResources(), maskIds[index]);
        Bitmap combined = ImageUtils.applyMask(processedPhoto, mask, background);
        pipFrameView.setImageBitmap(combined);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && data != null) {
            boolean hasText = data.getBooleanExtra("textvalue", false);
            String inputText = data.getStringExtra("text");
            int textColor = data.getIntExtra("color", ContextCompat.getColor(this, color.colorPrimary));
            int fontIndex = data.getIntExtra("font", 0);
            if (hasText) {
                // fontIndex comes from the AddText result and must be a valid index into
                // ImageUtils.fonts.
                Typeface font = Typeface.createFromAsset(getAssets(), ImageUtils.fonts[fontIndex]);
                addTextSticker(inputText, textColor, font);
            }
        }
    }

    /**
     * resizeText is called after the text, color, typeface and alignment are set, so the sizing
     * runs with all of them in place before the sticker is added.
     */
    public void addTextSticker(String text, int color, Typeface font) {
        TextStickerBuilder textSticker = new TextStickerBuilder(this);
        textSticker.setText(text);
        textSticker.setTextColor(color);
        textSticker.setTypeface(font);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();

        stickerView.addSticker(textSticker);
    }

    public void refreshStickers() {
        stickerView.clearSelection();
        stickerView.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adManager is set to null after destroy. That is the signal showSavedAndShare checks when
        // a save finishes after this screen is gone.
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }
}
