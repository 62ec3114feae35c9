/*
 * Shows the selected photo paths as cells with a thumbnail and a remove button. onBindViewHolder
 * loads each path with Glide and wires the button to RemoveListener; the adapter itself never
 * changes paths, so the listener must drop the entry and notify the adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The strip of selected photos. Each cell's remove control reports the photo's path and position.
 */
public class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoPickerAdapter.PhotoHolder> {

    public Context context;
    public ArrayList<String> paths;
    public RemoveListener removeListener;

    /**
     * Called with the path and current adapter position of the cell whose remove button was
     * tapped.
     */
    public interface RemoveListener {
        void onRemove(String path, int position);
    }

    public PhotoPickerAdapter(Context context, ArrayList<String> paths, RemoveListener removeListener) {
        this.context = context;
        this.paths = paths;
        this.removeListener = removeListener;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_picked_item, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        String path = paths.get(position);
        Glide.with(context).load(path).into(holder.photo);
        // The path is fixed at bind time but the position is read when tapped, so after earlier
        // removals the listener gets the cell's current index; getAdapterPosition returns -1
        // (NO_POSITION) while an update is not yet laid out.
        holder.remove.setOnClickListener(v -> removeListener.onRemove(path, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {

        public ImageView photo;
        public ImageView remove;

        public PhotoHolder(@NonNull View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            remove = itemView.findViewById(R.id.remove);
        }
    }
}
