/*
 * Lists the device's image albums from the MediaStore in a vertical RecyclerView and reports the
 * picked album name to the host. onCreateView starts a worker thread that runs loadAlbums. In it,
 * queryAlbums builds one Album per distinct bucket id, and createAlbum fills each one with a
 * second query for its image count and newest cover path. The list is then posted to the UI
 * thread, where setupRecyclerView binds the adapter and restores the saved scroll position.
 * onAttach must have stored the host as listener before any item is tapped.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumAdapter;

import app.model.Album;

import com.alvoro.pipcameraphotocollage.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends Fragment {

    public View rootView;
    public Context context;
    /**
     * Set in onAttach to the host context; tapped albums reach it through notifyAlbumSelected.
     */
    public AlbumListener listener;
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;
    /**
     * Assigned on the worker thread in loadAlbums and read by setupRecyclerView only after the
     * post to the UI thread.
     */
    public ArrayList<Album> list_of_albums;

    public interface AlbumListener {
        void onAlbumSelected(String album_name);
    }

    private void notifyAlbumSelected(String album_name) {
        listener.onAlbumSelected(album_name);
    }

    private void setupRecyclerView() {
        adapter = new AlbumAdapter(
                getActivity(),
                list_of_albums,
                this::notifyAlbumSelected);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing "index" key yields 0, so the list starts at the top and no scroll is issued.
        int position = preferences.getInt("index", 0);

        // scroll to the stored list position
        if (position > 0) {
            recyclerView.scrollToPosition(preferences.getInt("index", 0));
        }
    }

    private void loadAlbums() {
        list_of_albums = queryAlbums();
        // The query runs on a background thread, but RecyclerView must be set up on the UI thread.
        // A fragment detached meanwhile has no activity and shows nothing.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::setupRecyclerView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.context = context;
            // The host must implement AlbumListener; otherwise the cast fails and attach throws
            // with a message naming the context.
            listener = (AlbumListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement onSomeEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.multi_frag_gallary, container, false);

        recyclerView = rootView.findViewById(R.id.rv_views);
        recyclerView.setHasFixedSize(true);

        // Each album costs its own MediaStore query, so loading runs on a separate thread instead
        // of the UI thread.
        new Thread(this::loadAlbums).start();

        return rootView;
    }

    public final ArrayList<Album> queryAlbums() {
        // Holds the bucket ids already turned into albums; contains is a linear scan, so the cost
        // grows with rows times albums.
        List<Integer> addedAlbums = new ArrayList<>();
        ArrayList<Album> list_of_albums = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                BaseColumns._ID,
                MediaStore.Images.ImageColumns.ORIENTATION
        };

        // Null lets the provider choose the row order, so albums appear in the order their first
        // image is met.
        String mSortOrder = null;

        Cursor cursor = requireActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                mSortOrder);

        // A null cursor or an empty result gives an empty album list.
        if (cursor != null && cursor.moveToFirst()) {
            int bucketNameColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            int bucketIdColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_ID);

            // one album per bucket
            do {
                int bucketId = cursor.getInt(bucketIdColumn);

                // Example: rows with bucket ids 5, 7, 5 give two albums, each named from the first
                // row seen for its bucket.
                if (!addedAlbums.contains(bucketId)) {
                    String albumName = cursor.getString(bucketNameColumn);
                    addedAlbums.add(bucketId);

                    Album album = createAlbum(albumName);
                    list_of_albums.add(album);
                }

            } while (cursor.moveToNext());

        }

        if (cursor != null) {
            cursor.close();
        }

        return list_of_albums;
    }

    public final Album createAlbum(String albumName) {
        Album album = new Album();

        try {
            album.setName(albumName);

            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA
            };

            // Filters by display name rather than bucket id, so buckets sharing a name are counted
            // together; newest-first order puts the cover in row 0.
            Cursor cursor = requireActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                    new String[]{albumName},
                    "datetaken desc");

            if (cursor != null) {
                // With no matching rows the album keeps only its name, with no count or cover set.
                if (cursor.getCount() > 0) {
                    album.setImageCount(cursor.getCount());

                    if (cursor.moveToFirst()) {
                        String temp_path = cursor.getString(0);
                        album.setCoverPath(temp_path);

                    }
                }

                cursor.close();
            }

        } catch (Exception e) {
            // Any failure is printed and the partly filled album is still returned.
            e.printStackTrace();
        }

        return album;
    }

}
