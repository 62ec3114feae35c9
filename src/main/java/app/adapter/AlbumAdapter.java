/*
 * Lists albums as rows with a Glide-loaded cover, the name and the image count, passing the name
 * of a tapped row to AlbumClickListener. The adapter keeps the list it is given and reads it at
 * bind time, so changes need a notify call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.R;
import com.bumptech.glide.Glide;

import app.model.Album;

import java.util.ArrayList;

/**
 * One row per album: cover, name and image count. A tap reports the album's name.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    public Context context;
    public ArrayList<Album> albums;
    public AlbumClickListener clickListener;

    /**
     * Gets the tapped album's display name, the only album data passed on.
     */
    public interface AlbumClickListener {
        void onAlbumClick(String albumName);
    }

    public AlbumAdapter(Context context, ArrayList<Album> albums, AlbumClickListener clickListener) {
        this.context = context;
        this.albums = albums;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_album_item, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        Album album = albums.get(position);
        holder.name.setText(album.getName());
        // String.valueOf is needed: setText with a bare int would treat the count as a string
        // resource id.
        holder.count.setText(String.valueOf(album.getImageCount()));
        Glide.with(context).load(album.getCoverPath()).into(holder.cover);
        // The lambda captures this row's Album, so a recycled holder gets a new listener for its
        // new album each time it is bound.
        holder.itemView.setOnClickListener(v -> clickListener.onAlbumClick(album.getName()));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class AlbumHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView name;
        public TextView count;

        public AlbumHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_cover);
            name = itemView.findViewById(R.id.album_name);
            count = itemView.findViewById(R.id.album_count);
        }
    }
}
