/*
 * Shows a list of image files as a grid of thumbnails: onCreateViewHolder inflates gallery_item
 * into a GalleryHolder that keeps the cell's ImageView, and onBindViewHolder has Glide load the
 * file at that position into it. The adapter keeps the list reference it is given, so the caller
 * must notify it after changing that list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.pipcameraphotocollage.R;

import java.io.File;
import java.util.List;

/**
 * Grid of the saved pictures, one thumbnail cell per file. Taps are reported by the
 * RecyclerItemClickListener that AppGallery adds to the grid.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {

    public Context context;
    public List<File> files;

    public GalleryAdapter(final Context context, final List<File> files) {
        this.context = context;
        this.files = files;
    }

    @NonNull
    @Override
    public GalleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new GalleryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryHolder holder, final int position) {
        // override(300, 300) with centerCrop makes every cell a square 300 by 300 pixel crop
        // whatever the file's shape, and keeps Glide from decoding full-size images for small
        // cells.
        Glide.with(context).load(files.get(position)).override(300, 300).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class GalleryHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public GalleryHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.galleryimage);
        }
    }
}
