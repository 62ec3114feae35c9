/*
 * Shows every image of one album name in a four-column grid and passes a tapped image's path to
 * the host. newInstance stores the name in the arguments and onCreate copies it into albumName.
 * onCreateView titles the host toolbar, then starts a thread that runs loadImages and posts the
 * grid setup back to the UI thread. The host, cast in onAttach, receives selections through
 * ImageSelectionListener.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.R;

import app.decoration.ItemOffsetDecoration;

import app.adapter.ImageAdapter;

import app.model.Image;

import java.util.ArrayList;

/**
 * Shows images of one bucket display name in a grid.
 */
public class ImageGalleryFragment extends Fragment {

    /**
     * Replaced in onCreate by the "album" argument.
     */
    public String albumName = "";
    public View rootView;
    public ImageSelectionListener listener;
    public RecyclerView recyclerView;
    public ImageAdapter adapter;
    public ArrayList<Image> images;

    public interface ImageSelectionListener {
        void onImageSelected(String imageUrl);
    }

    /**
     * Use this factory: onCreate reads the name from the arguments, and a fragment built without
     * them has no arguments to read.
     */
    public static ImageGalleryFragment newInstance(String albumName) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        // The capacity is only a size hint; a single key is stored.
        Bundle args = new Bundle(2);
        args.putString("album", albumName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ImageSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement onSomeEventListener");
        }
    }

    /**
     * Both attach overloads cast the host the same way, so whichever the framework calls, the host
     * must implement ImageSelectionListener or attach throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ImageSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement onSomeEventListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        albumName = getArguments().getString("album");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.multi_frag_gallary, container, false);

        // Setup toolbar
        Toolbar tb = getActivity().findViewById(R.id.toolbar);
        // The toolbar belongs to the host activity rather than to this fragment's layout, and its
        // title becomes the album name.
        tb.setTitle(albumName);

        recyclerView = rootView.findViewById(R.id.rv_views);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setHasFixedSize(true);

        new Thread(new Runnable() {

            private void setupGrid() {
                // Runs on the UI thread, after run has filled images.
                adapter = new ImageAdapter(
                        getActivity(),
                        images,
                        url -> ImageGalleryFragment.this.listener.onImageSelected(url));

                // use a grid layout manager
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
                // The grid manager places four images per row.
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

            }

            @Override
            public void run() {
                // images is written here on the worker thread before setupGrid reads it, so the
                // adapter is always given the loaded list.
                images = loadImages();
                // Views may only be touched on the UI thread, so grid setup is posted there after
                // loading. A fragment detached meanwhile has no activity and shows nothing.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(this::setupGrid);
                }
            }
        }).start();

        return rootView;
    }

    public ArrayList<Image> loadImages() {
        ArrayList<Image> list_of_images = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
        };

        // Uses the same display-name filter and newest-first order as the album list's count
        // query, so the grid shows the images that were counted.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                new String[]{albumName},
                "datetaken desc");

        // No rows leaves the list empty and the grid blank.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            do {
                // Each Image holds the file path from the DATA column.
                Image image = new Image(cursor.getString(columnIndex));
                list_of_images.add(image);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list_of_images;
    }

}
