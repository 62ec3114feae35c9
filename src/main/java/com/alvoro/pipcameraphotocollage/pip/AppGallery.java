/*
 * Shows the images saved by the app as a two-column grid, and opens the share screen for the one
 * the user taps after an ad step. onCreate builds the folder path under the public Pictures
 * directory and creates the folder if needed. It lists the .jpg, .jpeg and .png files there,
 * reverses their order and hands them to GalleryAdapter. A tap passes the grid position to
 * AdManager.showAdThen, and the callback sends that file's absolute path to SharePage. The ad
 * manager comes from the application singleton and is destroyed with the activity.
 */
package com.alvoro.pipcameraphotocollage.pip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.MyApplication;
import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.SharePage;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import utils.ImageUtils;

import adapter.GalleryAdapter;
import adapter.RecyclerItemClickListener;

public class AppGallery extends AppCompatActivity {
    public GalleryAdapter galleryAdapter;
    public RecyclerView recyclerView;
    /**
     * Taken from the application singleton when the activity is constructed; onDestroy destroys it
     * and sets the field to null.
     */
    public AdManager adManager = MyApplication.getInstance().getAdManager();

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Has the FilenameFilter shape so listFiles can take it as a method reference; dir is ignored
     * and the suffix test is case-sensitive, so "A.JPG" is left out.
     */
    public static boolean isImageFile(File dir, String name) {
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    /**
     * index is a grid position; because the array was reversed in place, position 0 is the last
     * file that listFiles returned.
     */
    private void openSharePage(File[] list, int index) {
        Intent intent = new Intent(getApplicationContext(), SharePage.class);
        intent.putExtra("share_path", list[index].getAbsolutePath());
        startActivity(intent);
    }

    private void showAdThenShare(File[] list, View view, int index) {
        // The share screen opens only when AdManager runs this callback.
        adManager.showAdThen(this, () -> {
            openSharePage(list, index);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appgallery);

        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        recyclerView = findViewById(R.id.galleryview);

        // The folder name is appended straight onto the Pictures path, so ImageUtils.folderName
        // must supply its own leading separator.
        String path = Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_PICTURES)) + ImageUtils.folderName;
        File file = new File(path);
        // mkdirs also returns false when the folder already exists, so false is the usual result
        // after the first run.
        boolean b = file.mkdirs();
        System.out.println("saved " + b);
        // listFiles returns null if the path is not a readable directory; the grid then gets no
        // adapter and stays empty.
        File[] list = file.listFiles(AppGallery::isImageFile);

        if (list != null) {
            // Arrays.asList is backed by the array, so reversing keeps list and array indices aligned
            List<File> collect = Arrays.asList(list);
            Collections.reverse(collect);

            galleryAdapter = new GalleryAdapter(getApplicationContext(), collect);
            GridLayoutManager horizontalLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(galleryAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), (view, position) -> {
                showAdThenShare(list, view, position);
            }));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after destroy means a repeated onDestroy does nothing.
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }
}
