/*
 * Builds a collage screen: a background image, either bundled or picked from the gallery and
 * optionally blurred, sits under a StickerView that holds image stickers, text stickers and
 * picture-in-picture images. The gallery and PiP buttons set pickMode and the crop aspect, then
 * launch an image picker with request 101; onActivityResult passes the pick to the Crop screen,
 * loads the crop through Glide and routes it by pickMode either to the background or on to
 * PipFrame (request 202), whose static capturedBitmap returns as a sticker. Saving draws
 * mainLayout into a bitmap on the main thread, writes it on a worker thread, and posts the path
 * back to show an ad and open SharePage.
 */
package com.alvoro.pipcameraphotocollage.pip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Layout;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvoro.pipcameraphotocollage.MyApplication;
import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.SharePage;
import com.alvoro.pipcameraphotocollage.stickers.StickerActivity;
import com.alvoro.pipcameraphotocollage.stickerview.StickerView;
import com.alvoro.pipcameraphotocollage.textandsticker.AddText;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.soundcloud.android.crop.Crop;

import ads.AdManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sticker.BitmapSticker;
import sticker.DrawableSticker;
import sticker.TextStickerBuilder;

import utils.ActivityLauncher;
import utils.ImageUtils;

public class PipCollage extends AppCompatActivity {
    /**
     * Crop aspect ratio for the next pick, set to 3:5 by the gallery button or 1:1 by the PiP
     * button and read only when the crop screen is started.
     */
    public int cropAspectX, cropAspectY;
    public ImageView collageBgView;
    public SeekBar seekBar;
    /**
     * Parallel to bgResIds: thumbnail i selects background i, and the loop in onCreate walks this
     * array while indexing bgResIds, so both must stay the same length.
     */
    public int[] thumbResIds = new int[]{
            R.mipmap.bg_ic1,
            R.mipmap.bg_ic2,
            R.mipmap.bg_ic3,
            R.mipmap.bg_ic4,
            R.mipmap.bg_ic5,
            R.mipmap.bg_ic6,
            R.mipmap.bg_ic7,
            R.mipmap.bg_ic8,
            R.mipmap.bg_ic9,
            R.mipmap.bg_ic10
    };
    public int[] bgResIds = new int[]{
            R.drawable.collage_bg1,
            R.drawable.collage_bg2,
            R.drawable.collage_bg3,
            R.drawable.collage_bg4,
            R.drawable.collage_bg5,
            R.drawable.collage_bg6,
            R.drawable.collage_bg7,
            R.drawable.collage_bg8,
            R.drawable.collage_bg9,
            R.drawable.collage_bg10};
    /**
     * Seek bar progress last applied as blur strength; it sets the bar's starting position and is
     * updated when the user releases the thumb.
     */
    public int blurLevel = 2;
    public HorizontalScrollView backgroundScroll;
    public StickerView stickerView;
    /**
     * 1 sends the next cropped image to PipFrame, 2 makes it the background; any other value,
     * including 0 before the first pick, leaves the loaded image unused.
     */
    public int pickMode;
    /**
     * Static, so they outlive this activity instance; currentBitmap is the unblurred background
     * source, and every blur starts from it rather than from the shown image, so blurs don't
     * stack.
     */
    public static Bitmap loadedBitmap, currentBitmap;
    public RelativeLayout mainLayout;
    public AdManager adManager = MyApplication.getInstance().getAdManager();
    /**
     * Used as the context for the loading dialogs.
     */
    public WeakReference<PipCollage> activityRef = new WeakReference<>(this);
    /**
     * Created as a field initializer, so the result callback is registered while the activity is
     * being constructed, before it starts.
     */
    public ActivityLauncher<Intent, ActivityResult> activityLauncher =
            ActivityLauncher.registerActivityForResult(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every crop writes to the same "cropped" file in the cache directory, replacing the
        // previous one.
        if (requestCode == 101 && data != null) {
            Crop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "cropped")))
                    .withAspect(cropAspectX, cropAspectY)
                    .start(PipCollage.this);
        } else if (requestCode == Crop.REQUEST_CROP && data != null) {
            // result of the crop screen
            Uri resultUri = Crop.getOutput(data);
            // Non-cancelable loading dialog shown while Glide decodes the cropped file; each Glide
            // callback except onLoadCleared dismisses it.
            Dialog dialog = new Dialog(activityRef.get(), R.style.Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.dialogText)).setText(getString(R.string.loading));
            dialog.show();

            // Memory and disk caching are off because every crop has the same file URI, so a
            // cached entry would hand back the previous crop; the size is capped by requesting 800
            // by 800.
            Glide.with(getApplicationContext()).asBitmap().load(resultUri).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).apply(new RequestOptions()
                    .override(800, 800)).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // No image (a crop error, or an unreadable file): only the dialog goes.
                    dialog.dismiss();
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                    dialog.dismiss();
                    loadedBitmap = resource;
                    // loadedBitmap is set even when the crop result is not RESULT_OK; only the
                    // routing below is skipped in that case.
                    if (resultCode == RESULT_OK) {

                        if (pickMode == 1) {
                            Intent intent = new Intent(getApplication(), PipFrame.class);
                            startActivityForResult(intent, 202);
                        } else if (pickMode == 2) {
                            currentBitmap = loadedBitmap;
                            // The bar is moved to 1 and the blur is done with 1 as well, so the
                            // shown image matches the bar's position until the user moves it.
                            seekBar.setProgress(1);
                            collageBgView.setImageBitmap(ImageUtils.blur(currentBitmap, 0.18f, 1));
                        }
                    }
                }
            });
        } else if (requestCode == 102 && data != null) {
            // "textvalue" false means the text screen returned nothing to add; "font" indexes
            // ImageUtils.fonts and defaults to entry 0, and the color defaults to colorPrimary.
            boolean result = data.getBooleanExtra("textvalue", false);
            String text = data.getStringExtra("text");
            int color = data.getIntExtra("color", ContextCompat.getColor(this, R.color.colorPrimary));
            int font = data.getIntExtra("font", 0);
            if (result) {
                addTextSticker(text, color, Typeface.createFromAsset(getAssets(), ImageUtils.fonts[font]));
            }
        } else if (requestCode == 202 && data != null) {
            boolean isOk = data.getBooleanExtra("isok", false);
            if (isOk) {
                // The PiP result is not carried in the intent; it is read from the static
                // PipFrame.capturedBitmap.
                BitmapDrawable drawable = new BitmapDrawable(getResources(), PipFrame.capturedBitmap);
                stickerView.addSticker(new DrawableSticker(drawable));
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pipcollage);
        mainLayout = findViewById(R.id.mainrelative);
        stickerView = findViewById(R.id.sticker_view);
        stickerView.configDefaultIcons();
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        seekBar = findViewById(R.id.seekBar);
        collageBgView = findViewById(R.id.collagebg);
        backgroundScroll = findViewById(R.id.hozbg);
        LinearLayout bgLL = findViewById(R.id.bgsll);
        currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.collage_bg1);
        collageBgView.setImageBitmap(currentBitmap);
        // Touching the layout outside any sticker clears the selection; returning false lets the
        // event go on to the other views.
        mainLayout.setOnTouchListener((view, event) -> {

            stickerView.invalidate();
            stickerView.clearSelection();
            return false;
        });

        seekBar.setProgress(blurLevel);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The blur is applied only when the thumb is released, not on each progress
                // change. Progress 0 shows currentBitmap as is; for example progress 3 shows
                // ImageUtils.blur(currentBitmap, 0.18f, 3).
                blurLevel = seekBar.getProgress();
                if (blurLevel == 0) {
                    collageBgView.setImageBitmap(currentBitmap);
                } else {
                    collageBgView.setImageBitmap(ImageUtils.blur(currentBitmap, 0.18f, blurLevel));
                }
            }
        });

        // One thumbnail view per thumbResIds entry; the index is copied into a final local so each
        // click listener keeps its own value.
        for (int i = 0; i < thumbResIds.length; i++) {
            ImageView image = new ImageView(getApplicationContext());
            image.setImageResource(thumbResIds[i]);
            image.setPadding(4, 4, 4, 4);
            bgLL.addView(image);
            final int index = i;
            image.setOnClickListener((view) -> onBackgroundSelected(index, view));
        }

        findViewById(R.id.sticker).setOnClickListener((view) -> onStickerClicked(view));
        findViewById(R.id.addpip).setOnClickListener((view) -> onAddPipClicked(view));
        findViewById(R.id.gallery123).setOnClickListener((view) -> onGalleryClicked(view));
        findViewById(R.id.background).setOnClickListener((view) -> onBackgroundClicked(view));
        findViewById(R.id.blur).setOnClickListener((view) -> onBlurClicked(view));
        findViewById(R.id.addtext).setOnClickListener((view) -> onAddTextClicked(view));
        findViewById(R.id.callagesave1).setOnClickListener((view) -> onSaveClicked(view));
    }

    /**
     * The bar goes back to 0 because the new background is shown unblurred.
     */
    private void onBackgroundSelected(int index, View view) {
        seekBar.setProgress(0);
        currentBitmap = BitmapFactory.decodeResource(getResources(),
                bgResIds[index]);
        collageBgView.setImageBitmap(currentBitmap);
    }

    /**
     * The selection is cleared and the background strip hidden first so that neither the selection
     * handles nor the strip end up in the captured image.
     */
    private void onSaveClicked(View view) {
        stickerView.invalidate();
        stickerView.clearSelection();
        backgroundScroll.setVisibility(View.INVISIBLE);
        Dialog dialog = new Dialog(activityRef.get(), R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialogText)).setText(getString(R.string.loading));
        dialog.show();

        // The layout is drawn into its cache here on the main thread, which owns the views. This
        // is a copy of that cache, which is then written out by ImageUtils.saveBitmap.
        mainLayout.setDrawingCacheEnabled(true);
        // createBitmap makes a copy, so the worker thread does not share the view's cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());

        // Saving runs on a new single-thread executor, which ends with it. The handler brings the
        // resulting path back to the main looper.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // The dialog and the bitmap are handed to the worker; the dialog is only touched again in
        // onSaveDone, which runs on the main looper.
        executor.execute(() -> saveCollageImage(handler, dialog, bitmap));
        executor.shutdown();
    }

    private void onAddTextClicked(View view) {

        Intent i = new Intent(getApplicationContext(), AddText.class);
        startActivityForResult(i, 102);
    }

    /**
     * The builder gets its text, color, typeface and centered alignment before resizeText, and is
     * then added to stickerView as the sticker.
     */
    public void addTextSticker(String text, int color, Typeface typeface) {
        TextStickerBuilder textStickerBuilder = new TextStickerBuilder(this);
        textStickerBuilder.setText(text);
        textStickerBuilder.setTextColor(color);
        textStickerBuilder.setTypeface(typeface);
        textStickerBuilder.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textStickerBuilder.resizeText();
        stickerView.addSticker(textStickerBuilder);
    }

    private void onBlurClicked(View view) {
        seekBar.setVisibility(View.VISIBLE);
        backgroundScroll.setVisibility(View.INVISIBLE);
    }

    /**
     * Only VISIBLE and INVISIBLE are toggled, so a strip in any other visibility state is left as
     * it is.
     */
    private void onBackgroundClicked(View view) {
        seekBar.setVisibility(View.INVISIBLE);
        if (backgroundScroll.getVisibility() == View.VISIBLE) {
            backgroundScroll.setVisibility(View.INVISIBLE);
        } else if (backgroundScroll.getVisibility() == View.INVISIBLE) {
            backgroundScroll.setVisibility(View.VISIBLE);
        }
    }

    private void onGalleryClicked(View view) {
        pickMode = 2;
        backgroundScroll.setVisibility(View.INVISIBLE);
        cropAspectX = 3;
        cropAspectY = 5;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 101);

        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
        }
    }

    /**
     * Picks an image for a picture-in-picture frame at 1:1; the flow goes on through crop to
     * PipFrame with request 202.
     */
    private void onAddPipClicked(View view) {

        pickMode = 1;
        backgroundScroll.setVisibility(View.INVISIBLE);
        cropAspectX = 1;
        cropAspectY = 1;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 101);

        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
        }
    }

    /**
     * Clears the current selection before opening the sticker screen; its result comes back
     * through activityLauncher to onStickerResult, not through onActivityResult.
     */
    private void onStickerClicked(View view) {
        resetStickers();
        Intent in = new Intent(getApplicationContext(), StickerActivity.class);
        activityLauncher.launch(in, this::onStickerResult);
    }

    /**
     * The result code is not checked: any returned intent has its "name" extra read as a file path
     * and decoded into a BitmapSticker.
     */
    private void onStickerResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            String imgname = data.getStringExtra("name");
            Bitmap bmp = BitmapFactory.decodeFile(imgname);
            stickerView.addSticker(new BitmapSticker(bmp));
        }
    }

    /**
     * Clearing adManager here is what onSaveDone checks to tell that the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }

    public void resetStickers() {
        stickerView.clearSelection();
        stickerView.invalidate();
    }


    private void onSaveDone(Dialog dialog, String path) {
        // A screen destroyed while saving (adManager is cleared then) has no dialog or next step
        // left; the picture stays saved.
        if (adManager == null) {
            return;
        }
        // The ad comes after the dialog is closed, and the share page opens only once showAdThen
        // runs its callback.
        dialog.dismiss();
        adManager.showAdThen(this, () -> openSharePage(path));
    }

    /**
     * Runs on the executor thread, so the file write stays off the main thread; the resulting path
     * is posted back to the main looper.
     */
    private void saveCollageImage(Handler handler, Dialog dialog, Bitmap bitmap) {
        String path = ImageUtils.saveBitmap(getApplication(), bitmap);
        handler.post(() -> onSaveDone(dialog, path));
    }

    /**
     * SharePage receives the saved file's path in the "share_path" extra.
     */
    private void openSharePage(String path) {
        Intent i = new Intent(getApplicationContext(), SharePage.class);
        i.putExtra("share_path", path);
        startActivity(i);
    }
}
