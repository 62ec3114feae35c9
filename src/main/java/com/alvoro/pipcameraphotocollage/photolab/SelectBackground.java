/*
 * Shows the backgrounds passed in the "bgs" extra as a three-column grid of thumbnails, each
 * loaded by Glide from Launch.photolabUrl plus its file name. A tap shows a loading dialog,
 * downloads the full image as a bitmap and saves it through ImageUtils, then shows the
 * interstitial from the shared AdManager and only after that opens SharePage with the saved path.
 * The inner adapter reads backgrounds from the activity, so that list must be set in onCreate
 * before the adapter is attached.
 */
package com.alvoro.pipcameraphotocollage.photolab;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.MyApplication;
import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.SharePage;
import com.alvoro.pipcameraphotocollage.pip.Launch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import ads.AdManager;
import api.BackgroundItem;
import utils.ImageUtils;

/**
 * Photo Lab: a grid of the backgrounds from the "bgs" extra, each loaded from
 * Launch.photolabUrl + its image. A tap saves the full image and opens SharePage with it.
 */
public class SelectBackground extends AppCompatActivity {

    public ArrayList<BackgroundItem> backgrounds;
    /**
     * Taken from the application object when the activity is constructed, so every screen shares
     * one interstitial and its reload cycle.
     */
    public AdManager adManager = MyApplication.getInstance().getAdManager();
    public Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_background);
        // Precondition: the starting Intent carries this list, since the grid's item count reads
        // it directly.
        backgrounds = getIntent().getParcelableArrayListExtra("bgs");

        loadingDialog = new Dialog(this, R.style.Dialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not cancelable, so the dialog stays until the download succeeds or fails, and a second
        // tap cannot start a parallel load while it is up.
        loadingDialog.setCancelable(false);

        RecyclerView recycler = findViewById(R.id.bgRecycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setAdapter(new BackgroundGridAdapter());
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    private void onBackgroundClick(BackgroundItem item) {
        loadingDialog.show();
        // Unlike the 300 by 300 thumbnails, this loads the full-size bitmap, since that is what
        // gets saved.
        Glide.with(this).asBitmap().load(Launch.photolabUrl + item.getImage()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                String path = ImageUtils.saveBitmap(getApplicationContext(), resource);
                // The dialog is dismissed before the ad so it doesn't linger behind it; SharePage
                // opens only once the ad closes or fails, or at once when no ad is loaded.
                loadingDialog.dismiss();
                adManager.showAdThen(SelectBackground.this, () -> openSharePage(path));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed download only closes the dialog; the user stays on the grid and may tap
                // again.
                loadingDialog.dismiss();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private void openSharePage(String path) {
        Intent intent = new Intent(getApplicationContext(), SharePage.class);
        intent.putExtra("share_path", path);
        startActivity(intent);
    }

    public class BackgroundGridAdapter extends RecyclerView.Adapter<BackgroundGridAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.background_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            BackgroundItem item = backgrounds.get(position);
            Glide.with(SelectBackground.this).load(Launch.photolabUrl + item.getImage()).override(300, 300)
                    .centerCrop().into(holder.image);
            holder.itemView.setOnClickListener(v -> onBackgroundClick(item));
        }

        @Override
        public int getItemCount() {
            return backgrounds.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            public ImageView image;

            public Holder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.bgImage);
            }
        }
    }
}
