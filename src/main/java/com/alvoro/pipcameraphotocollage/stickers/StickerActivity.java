/*
 * Lists the stickers in Launch.stickers in a GridView whose adapter reads that static list on
 * every call, loading each thumbnail with Glide from Launch.stickersUrl plus its file name. A tap
 * downloads the full sticker as a bitmap, writes it as a PNG to the cache directory and finishes
 * with RESULT_OK and the file's absolute path in the "name" extra. On a load or write failure a
 * toast is shown and the activity stays open.
 */
package com.alvoro.pipcameraphotocollage.stickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.pip.Launch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A grid of the stickers named by the app config. A tap fetches the sticker, writes it to the
 * cache dir and returns its path as extra "name".
 */
public class StickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // An empty list only triggers the toast; the grid is still set up and simply shows no
        // cells.
        if (Launch.stickers.isEmpty()) {
            Toast.makeText(this, "No stickers available", Toast.LENGTH_SHORT).show();
        }
        GridView grid = findViewById(R.id.stickerGrid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return Launch.stickers.size();
            }

            @Override
            public Object getItem(int position) {
                return Launch.stickers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView as is, so sticker_item's root must be an ImageView or the
                // casts fail.
                ImageView image = convertView != null ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.sticker_item, parent, false);
                Glide.with(StickerActivity.this).load(urlOf(position)).into(image);
                return image;
            }
        });
        // The click handler gets only the position; pickSticker resolves it against
        // Launch.stickers at that moment.
        grid.setOnItemClickListener((parent, view, position, id) -> pickSticker(position));
    }

    private String urlOf(int position) {
        return Launch.stickersUrl + Launch.stickers.get(position).getImage();
    }

    private void pickSticker(int position) {
        Glide.with(this).asBitmap().load(urlOf(position)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The millisecond timestamp gives each pick its own file; nothing here deletes
                // earlier ones.
                File file = new File(getCacheDir(), "sticker_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG keeps the sticker's transparency; being lossless, it ignores the quality
                    // argument of 100.
                    resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Toast.makeText(StickerActivity.this, "Sticker could not be saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result is set only after a successful write, so the caller never gets a path
                // to an unwritten file.
                setResult(RESULT_OK, new Intent().putExtra("name", file.getAbsolutePath()));
                finish();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Toast.makeText(StickerActivity.this, "Sticker could not be loaded", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
