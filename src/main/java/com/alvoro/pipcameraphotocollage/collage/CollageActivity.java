/*
 * Runs the collage editing screen. It reads photo paths, a piece count and a theme id from the
 * launching intent and arranges the photos in a PuzzleView. The user can switch layout, corner
 * radius and padding, set a background image or colour, and add text stickers on a StickerView
 * layered above. onCreate decodes small sample bitmaps for the layout picker, chooses the starting
 * layout and hands off to initViews. initViews wires both horizontal pickers and posts the first
 * fill of the puzzle. Saving snapshots the capture area on the main thread and writes the file on
 * a background thread. It then returns to the main looper to show an ad and open the share screen.
 */
package com.alvoro.pipcameraphotocollage.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alvoro.pipcameraphotocollage.MyApplication;
import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.SharePage;
import com.alvoro.pipcameraphotocollage.stickerview.StickerView;
import com.alvoro.pipcameraphotocollage.textandsticker.AddText;
import com.alvoro.pipcameraphotocollage.textandsticker.ColorPickerDialog;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.PuzzleView;
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;

import ads.AdManager;
import sticker.TextStickerBuilder;
import utils.ImageUtils;
import puzzles.PuzzleLayouts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollageActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so it is shared by every instance of this activity. Each onCreate points it at the
     * current screen's view.
     */
    public static StickerView stickerView;
    /**
     * Set from the display width before initViews runs. It is both sides of the square capture
     * area and the target size of each full photo load.
     */
    public int screenWidth = 0;
    public PuzzleLayout puzzleLayout;
    public RecyclerView collageRecycler, bgRecycler;
    public LinearLayout editLayout, seekBarLayout;
    public ArrayList<String> photoPaths;
    /**
     * Comes from the piece_size extra, 0 when the extra is missing. It is passed to
     * PuzzleLayouts.getLayout on every layout change.
     */
    public int pieceSize;
    public PuzzleView puzzleView;
    public RelativeLayout captureLayout;
    /**
     * The order is significant. BackgroundAdapter reports positions into this same array, and
     * setPuzzleBackground decodes bgResIds[index].
     */
    public final int[] bgResIds = {
            R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4,
            R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8,
            R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_12
    };
    /**
     * One sample per photo path, in path order, each bounded near 150 px. Only the layout picker
     * previews use them; the main view gets separate full-size loads.
     */
    public final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Holds the last colour picked, which the picker opens with next time.
     */
    public int bgColor = Color.WHITE;
    public AdManager adManager = MyApplication.getInstance().getAdManager();

    /**
     * Supplies the context for the loading dialog shown while saving.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(this);

    private static void onPieceSelected(PuzzlePiece piece, int index) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);

        // Handle back button
        findViewById(R.id.back).setOnClickListener(this::closeActivity);

        // Configure sticker view
        stickerView = findViewById(R.id.sticker_view);
        stickerView.configDefaultIcons();
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // Obtain screen width
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

        // Get data from intent
        pieceSize = getIntent().getIntExtra("piece_size", 0);
        int themeId = getIntent().getIntExtra("theme_id", 1);
        // The intent must carry the photo_path list, because its size is read immediately below.
        photoPaths = getIntent().getStringArrayListExtra("photo_path");

        // Prepare small preview bitmaps for the collage frames
        int layoutType = photoPaths.size() > 3 ? 1 : 0;
        for (int i = 0; i < photoPaths.size(); i++) {
            // Each decode is sized for a 150x150 preview. For example, a 4000x3000 photo is
            // decoded at a sample size of 16.
            Bitmap bmp = decodeSampledBitmap(photoPaths.get(i), 150, 150);
            bitmaps.add(bmp);
        }

        // The type depends on photo count: 4 or more photos give type 1, and 3 or fewer give type
        // 0.
        puzzleLayout = PuzzleLayouts.getLayout(layoutType, pieceSize, themeId);
        // Must run last, because initViews reads pieceSize, photoPaths, bitmaps and puzzleLayout.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an application that supplied no manager. The cleared field is what
        // shareWhenReady tests when a save finishes later.
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every button first drops the sticker selection and redraws the sticker layer.
        stickerView.invalidate();
        stickerView.clearSelection();
        int id = v.getId();
        // Each panel button shows at most one of the four bottom panels and hides the others. The
        // text, save, rotate and flip buttons leave the panels as they are.
        if (id == R.id.btn_collage) {
            editLayout.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            collageRecycler.setVisibility(View.VISIBLE);
            bgRecycler.setVisibility(View.GONE);
        } else if (id == R.id.btn_edit) {
            editLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.GONE);
            collageRecycler.setVisibility(View.GONE);
            bgRecycler.setVisibility(View.GONE);
        } else if (id == R.id.btn_size) {
            editLayout.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.VISIBLE);
            collageRecycler.setVisibility(View.GONE);
            bgRecycler.setVisibility(View.GONE);
        } else if (id == R.id.btn_text) {
            Intent intent = new Intent(getApplicationContext(), AddText.class);
            // Request code 102 is the one onActivityResult checks for.
            startActivityForResult(intent, 102);
        } else if (id == R.id.btn_color) {
            editLayout.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            collageRecycler.setVisibility(View.GONE);
            bgRecycler.setVisibility(View.GONE);
            // The colour button hides all four panels and opens a dialog instead.
            showColorPicker();
        } else if (id == R.id.btn_bgs) {
            editLayout.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            collageRecycler.setVisibility(View.GONE);
            bgRecycler.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_save) {
            // Selection state is cleared before the snapshot below, so the capture is taken with
            // no active piece or sticker.
            puzzleView.clearHandling();
            stickerView.invalidate();
            stickerView.clearSelection();
            Dialog loadDialog = new Dialog(activityRef.get(), R.style.Dialog);
            loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (loadDialog.getWindow() != null) {
                loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            loadDialog.setContentView(R.layout.dialog_loading);
            // Not cancelable, so it stays up until shareWhenReady dismisses it.
            loadDialog.setCancelable(false);
            TextView text = loadDialog.findViewById(R.id.dialogText);
            text.setText(getString(R.string.loading));
            loadDialog.show();
            // The capture is drawn here on the main thread, which owns the views.
            captureLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
            captureLayout.setDrawingCacheEnabled(false);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            // The file write runs on a single background thread, which ends with it. The handler
            // brings the result back to the main looper.
            executor.execute(() -> saveCollage(handler, loadDialog, bitmap));
            executor.shutdown();
        } else if (id == R.id.btn_rotate) {
            // Rotate and flip go through puzzleView's own methods and do not touch panel
            // visibility.
            puzzleView.rotate(90);
        } else if (id == R.id.btn_flip_horizontal) {
            puzzleView.flipHorizontally();
        } else if (id == R.id.btn_flip_vertical) {
            puzzleView.flipVertically();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        // Progress counts in dp and is converted with the system density. For example, progress 10
        // at density 2.0 sets 20 px. fromUser is ignored, so programmatic changes apply too.
        if (id == R.id.corner_seekbar) {
            puzzleView.setPieceRadian(dpToPx(progress));
        } else if (id == R.id.padding_seekbar) {
            puzzleView.setPiecePadding(dpToPx(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // required method
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // required method
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode is accepted. Only the presence of data and the textvalue flag decide
        // whether a sticker is added.
        if (requestCode == 102 && data != null) {
            boolean isAdded = data.getBooleanExtra("textvalue", false);
            String text = data.getStringExtra("text");
            int color = data.getIntExtra("color", ContextCompat.getColor(this, R.color.colorPrimary));
            int fontIndex = data.getIntExtra("font", 0);
            if (isAdded) {
                // fontIndex, default 0, indexes ImageUtils.fonts, whose entry is used as an asset
                // path.
                Typeface typeface = Typeface.createFromAsset(getAssets(), ImageUtils.fonts[fontIndex]);
                addTextSticker(text, color, typeface);
            }
        }
    }

    /**
     * Initialize UI components and attach listeners.
     */
    public final void initViews() {
        editLayout = findViewById(R.id.edit_layout);
        seekBarLayout = findViewById(R.id.seekBar_layout);
        collageRecycler = findViewById(R.id.collage_recycler);
        bgRecycler = findViewById(R.id.bg_recycler);
        captureLayout = findViewById(R.id.capture);

        // Adjust collage capture area to 1:1 aspect ratio
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        params.setMargins(0, 35, 0, 0);
        captureLayout.setLayoutParams(params);

        puzzleView = findViewById(R.id.puzzle_view);
        SeekBar cornerSeekBar = findViewById(R.id.corner_seekbar);
        SeekBar paddingSeekBar = findViewById(R.id.padding_seekbar);

        cornerSeekBar.setOnSeekBarChangeListener(this);
        paddingSeekBar.setOnSeekBarChangeListener(this);

        // This setup repeats the one in applyPuzzleLayout, so a change here usually belongs there
        // too.
        puzzleView.setPuzzleLayout(puzzleLayout);
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setLineSize(dpToPx(1));
        puzzleView.setLineColor(Color.BLACK);
        puzzleView.setSelectedLineColor(Color.BLACK);
        puzzleView.setHandleBarColor(Color.BLACK);
        puzzleView.setAnimateDuration(300);
        puzzleView.setOnPieceSelectedListener(CollageActivity::onPieceSelected);
        // post runs the first fill on a later turn of the main looper, not inside initViews.
        puzzleView.post(this::onPuzzleReady);
        // Because the fill is posted, this 3 dp padding is already applied when the pieces are
        // added.
        puzzleView.setPiecePadding(dpToPx(3));

        // Background RecyclerView
        BackgroundAdapter bgAdapter = new BackgroundAdapter(getApplicationContext(), bgResIds);
        bgRecycler.setAdapter(bgAdapter);
        bgRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        bgAdapter.setClickListener(this::setPuzzleBackground);

        // Collage RecyclerView
        PuzzleAdapter puzzleAdapter = new PuzzleAdapter(PuzzleLayouts.getLayouts(bitmaps.size()), bitmaps);
        collageRecycler.setAdapter(puzzleAdapter);
        collageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        collageRecycler.setHasFixedSize(true);

        // The theme number passed to applyPuzzleLayout comes from PuzzleAdapter's tap handler.
        puzzleAdapter.setListener((selected, index) ->
                applyPuzzleLayout(selected, index));
    }

    /**
     * Called when the puzzle view is ready to be drawn.
     */
    private void onPuzzleReady() {
        fillPuzzleWithPhotos();
    }
    // -------------------------------------------------------------------------
    // Helper Methods
    // -------------------------------------------------------------------------

    /**
     * Sets a new background for the puzzle.
     */
    private void setPuzzleBackground(int index) {
        stickerView.invalidate();
        stickerView.clearSelection();
        // The full resource is decoded on every tap. REPEAT tiles it across puzzleView, replacing
        // any colour background, while bgColor keeps the last picked colour.
        BitmapDrawable drawable = new BitmapDrawable(getResources(),
            BitmapFactory.decodeResource(getResources(), bgResIds[index]));
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        puzzleView.setBackground(drawable);
    }

    /**
     * Applies a new puzzle layout and refills with photos.
     */
    private void applyPuzzleLayout(PuzzleLayout selected, int theme) {
        stickerView.invalidate();
        stickerView.clearSelection();
        // Instances of SlantPuzzleLayout map to layout type 0; every other layout maps to type 1.
        int layoutType = !(selected instanceof SlantPuzzleLayout) ? 1 : 0;
        // The tapped layout object is not installed itself; a new one is built from type,
        // pieceSize and theme. For example, a slant layout with theme 3 gives getLayout(0,
        // pieceSize, 3).
        puzzleLayout = PuzzleLayouts.getLayout(layoutType, pieceSize, theme);
        puzzleView.setPuzzleLayout(puzzleLayout);
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setLineSize(dpToPx(1));
        puzzleView.setLineColor(Color.BLACK);
        puzzleView.setSelectedLineColor(Color.BLACK);
        puzzleView.setHandleBarColor(Color.BLACK);
        puzzleView.setAnimateDuration(300);
        puzzleView.setOnPieceSelectedListener(CollageActivity::onPieceSelected);
        // The fill is posted, as in initViews, so it runs after this setup.
        puzzleView.post(this::fillPuzzleWithPhotos);
    }

    /**
     * Fills the puzzle with selected photos, repeating them if there are fewer photos than pieces.
     */
    public final void fillPuzzleWithPhotos() {
        int photoCount = photoPaths.size();
        // loopCount is the smaller of the photo count and puzzleLayout.getAreaCount(), so no path beyond getAreaCount()
        // is loaded.
        int loopCount = photoCount > puzzleLayout.getAreaCount() ?
            puzzleLayout.getAreaCount() : photoCount;
        // This local list shadows the bitmaps field. It collects the full-size loads for this fill
        // only, each in the slot of its photo, whatever order they arrive in.
        List<Bitmap> bitmaps = new ArrayList<>(Collections.nCopies(loopCount, (Bitmap) null));
        // Each load writes only its own slot, so completion order does not affect piece order.
        for (int j = 0; j < loopCount; j++) {
            int finalLoopCount = loopCount;
            int index = j;
            Glide.with(this).asBitmap()
                    .load(photoPaths.get(j))
                    .override(screenWidth, screenWidth)
                .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                @Nullable Transition<? super Bitmap> transition) {
                            bitmaps.set(index, resource);
                            // Pieces are added only when no slot is still null, that is, by
                            // whichever load finishes last. A load that never succeeds leaves its
                            // slot null, so nothing is added.
                            if (!bitmaps.contains(null)) {
                                // In this branch photoPaths.size() equals loopCount, because
                                // loopCount is the smaller value.
                                if (photoPaths.size() < puzzleLayout.getAreaCount()) {
                                    for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                                        // Photos are reused in a cycle: 2 photos and a getAreaCount() of 5
                                        // give indexes 0,1,0,1,0.
                                        puzzleView.addPiece(bitmaps.get(i % finalLoopCount));
                                    }
                                } else {
                                    // Here the photo count is at least the area count, so the list
                                    // holds exactly getAreaCount() bitmaps.
                                    puzzleView.addPieces(bitmaps);
                                }
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }

    }

    /**
     * Shows a color picker dialog.
     */
    public final void showColorPicker() {
        // The dialog opens at bgColor. A pick sets a plain colour background on puzzleView,
        // replacing any tiled image, and becomes the next starting colour.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, bgColor,
                new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        puzzleView.setBackgroundColor(color);
                        bgColor = color;
                    }

                });
        colorPickerDialog.show();
    }

    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        // Two passes: the first reads only the image size into options, and the second decodes
        // with the chosen sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // Halving continues while both halved sides, divided by the sample, still reach the
        // request. For a 4000x3000 image and 150x150, halves are 2000x1500, and the loop doubles
        // 1, 2, 4, 8, 16, stopping when 1500/16 is 93. This gives about 250x187.
        if (options.outHeight > height || options.outWidth > width) {
            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= height
                    && (halfWidth / inSampleSize) >= width) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        // BitmapFactory returns null when the file cannot be decoded; if the size was unreadable,
        // the sample stays 1.
        return BitmapFactory.decodeFile(path, options);
    }

    public static int dpToPx(int dp) {
        // Uses the system density, and the cast truncates. For example, 3 dp at density 2.75 gives
        // 8 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void addTextSticker(String text, int color, Typeface typeface) {
        TextStickerBuilder builder = new TextStickerBuilder(this);
        builder.setText(text);
        builder.setTextColor(color);
        builder.setTypeface(typeface);
        builder.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        builder.resizeText();
        // The sticker goes onto the shared static stickerView above the puzzle.
        stickerView.addSticker(builder);
    }

    private void closeActivity(View v) {
        finish();
    }

    private void openSharePage(String path) {
        Intent intent = new Intent(getApplicationContext(), SharePage.class);
        intent.putExtra("share_path", path);
        startActivity(intent);
    }

    private void shareWhenReady(Dialog loadDialog, String path) {
        // A screen destroyed while saving (adManager is cleared then) has no dialog or next step
        // left; the picture stays saved.
        if (adManager == null) {
            return;
        }
        // The dialog is dismissed before the ad. The share page opens only when the ad manager
        // calls back.
        loadDialog.dismiss();
        adManager.showAdThen(this, () -> openSharePage(path));
    }

    private void saveCollage(Handler handler, Dialog loadDialog, Bitmap bitmap) {
        // Runs on the executor thread. The path is then posted to the main looper, because the
        // dialog and activity start belong there.
        String path = ImageUtils.saveBitmap(getApplication(), bitmap);
        handler.post(() -> shareWhenReady(loadDialog, path));
    }

}
