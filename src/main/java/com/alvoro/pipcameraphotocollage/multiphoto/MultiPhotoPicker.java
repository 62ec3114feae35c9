/*
 * Activity where the user picks up to nine images for a collage. An album list fragment fills the
 * display area first, and choosing an album swaps in that album's image gallery on the back stack.
 * Each image chosen in the gallery is appended to selectedPhotos, the same list instance that
 * backs the horizontal preview strip's adapter, so every change is followed by
 * notifyDataSetChanged and a refresh of the count label. Tapping next plays a bounce animation,
 * and only when it ends, with at least one photo chosen, does the ad manager run and
 * CollageActivity start with the paths and their count.
 */
package com.alvoro.pipcameraphotocollage.multiphoto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.MyApplication;
import com.alvoro.pipcameraphotocollage.R;
import com.alvoro.pipcameraphotocollage.collage.CollageActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.decoration.ItemOffsetDecoration;

import adapter.PhotoPickerAdapter;

import app.gallery.AlbumListFragment;
import app.gallery.ImageGalleryFragment;

import ads.AdManager;

import java.util.ArrayList;

public class MultiPhotoPicker extends AppCompatActivity implements AlbumListFragment.AlbumListener, ImageGalleryFragment.ImageSelectionListener {

    public RecyclerView recyclerView;
    public PhotoPickerAdapter photoAdapter;
    public ArrayList<String> selectedPhotos;
    public TextView instructionText;
    public TextView nextButton;
    /**
     * Fetched from the application singleton when the activity is constructed; onDestroy destroys
     * it and clears this field.
     */
    public AdManager adManager = MyApplication.getInstance().getAdManager();

    /**
     * Handles back button click
     *
     * @param v view
     */
    private void onBackClicked(View v) {
        // Finishes the activity outright, even when a gallery fragment is on the back stack,
        // unlike the system back key.
        finish();
    }

    /**
     * Remove the photo from adapter list
     *
     * @param photoPath photo path
     * @param pos       position
     */
    private void removePhoto(String photoPath, int pos) {
        // Removes the first list entry equal to this path; paths are unique because
        // onImageSelected refuses duplicates.
        selectedPhotos.remove(photoPath);
        photoAdapter.notifyDataSetChanged();
        // Scrolls to the item before the removed one, e.g. removing position 3 scrolls to 2, while
        // removing position 0 gives -1 and leaves the scroll unchanged.
        pos--;

        if (pos >= 0) {
            recyclerView.scrollToPosition(pos);
        }
        // Label is the photoStr resource text followed by the new count, e.g. the resource text
        // plus "2".
        instructionText.setText(getString(R.string.photoStr).concat(String.valueOf(selectedPhotos.size())));
    }

    /**
     * Animate the next button on clicked
     */
    private void animateNext(Animation animation, View view) {
        // The click only starts the bounce; the size check and navigation run in the animation
        // listener's onAnimationEnd.
        nextButton.startAnimation(animation);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_activity_main);

        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MultiPhotoPicker.this);
        SharedPreferences.Editor editor = sp.edit();
        // Resets the "index" preference to 0 each time the picker is created.
        editor.putInt("index", 0);
        editor.apply();

        /*
         * Add albums list fragment
         */
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.displayList, new AlbumListFragment())
                .commit();


        recyclerView = findViewById(R.id.rv_views);
        instructionText = findViewById(R.id.tv_ins);
        nextButton = findViewById(R.id.next);

        Animation animHideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(this, R.dimen.item_offset);
        recyclerView.addItemDecoration(itemOffsetDecoration);
        recyclerView.setHasFixedSize(true);

        selectedPhotos = new ArrayList<>();

        // The adapter receives the same list object, not a copy, and its remove callback routes
        // back to removePhoto with the tapped path and position.
        photoAdapter = new PhotoPickerAdapter(this, selectedPhotos, (photoPath, pos) -> removePhoto(photoPath, pos));

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(photoAdapter);

        nextButton.setOnClickListener(v -> animateNext(animHideIn, v));

        animHideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing the animation with an empty selection shows a toast instead of
                // navigating.
                if (selectedPhotos.size() > 0) {
                    /*
                     * Launch the Collage view
                     */
                    adManager.showAdThen(MultiPhotoPicker.this,this::launchCollage);
                } else {
                    Toast.makeText(MultiPhotoPicker.this.getApplicationContext(), "Select Minimum One Photo", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            private void launchCollage(){
                Intent collageActivity = new Intent(MultiPhotoPicker.this.getApplicationContext(), CollageActivity.class);
                // CollageActivity receives the chosen paths under "photo_path" and their count
                // under "piece_size".
                collageActivity.putStringArrayListExtra("photo_path", selectedPhotos);
                collageActivity.putExtra("piece_size", selectedPhotos.size());
                MultiPhotoPicker.this.startActivity(collageActivity);

            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroy();
            // Clearing the field makes a repeated destroy a no-op.
            adManager = null;
        }
    }

    @Override
    public void onImageSelected(String imageUrl) {
        // A size above 8 means nine photos are already chosen, so the tenth is rejected; with 8
        // chosen, the ninth is still accepted.
        if (selectedPhotos.size() > 8) {
            Toast.makeText(MultiPhotoPicker.this.getApplicationContext(), "Select Maximum 9 Photos", Toast.LENGTH_SHORT).show();
        } else if (!selectedPhotos.contains(imageUrl)) {
            selectedPhotos.add(imageUrl);
            photoAdapter.notifyDataSetChanged();
            // The new path was appended, so the last index brings it into view.
            recyclerView.scrollToPosition(selectedPhotos.size() - 1);
            instructionText.setText(getString(R.string.photoStr).concat(String.valueOf(selectedPhotos.size())));
        } else {
            Toast.makeText(MultiPhotoPicker.this.getApplicationContext(), "This Photo Already Selected", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAlbumSelected(String albumName) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.displayList,
                ImageGalleryFragment.newInstance(albumName));
        // Adding to the back stack makes the system back key return to the album list instead of
        // finishing the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
