/*
 * Shows an album's images as Glide-loaded grid cells and passes a tapped image's path to
 * ImageClickListener. The list is kept as given and read at bind time, so callers must notify the
 * adapter after changing it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.R;
import com.bumptech.glide.Glide;

import app.model.Image;

import java.util.ArrayList;

/**
 * One grid cell per image of an album. A tap reports the image's path.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    public Context context;
    public ArrayList<Image> images;
    public ImageClickListener clickListener;

    public interface ImageClickListener {
        void onImageClick(String path);
    }

    public ImageAdapter(Context context, ArrayList<Image> images, ImageClickListener clickListener) {
        this.context = context;
        this.images = images;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_image_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        String path = images.get(position).getPath();
        Glide.with(context).load(path).into(holder.image);
        // The listener is set on the ImageView, not on itemView, so only taps that land on the
        // image report; it sends the path captured at bind, which the next bind replaces.
        holder.image.setOnClickListener(v -> clickListener.onImageClick(path));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
