/*
 * Binds a list of NewApp entries to RecyclerView cells inflated from newapp_item. Each bind sets
 * the name text and starts a Glide load of the icon URL into the cell's ImageView.
 */
package newapps;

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

import java.util.List;

/**
 * The new apps grid: a cell per app with its icon (iconBaseUrl + icon) and name. Taps are
 * reported by the RecyclerItemClickListener that Launch adds to the grid.
 */
public class NewAppsAdapter extends RecyclerView.Adapter<NewAppsAdapter.AppHolder> {

    public Context context;
    /**
     * Held by reference and not copied, so after changing it the adapter must be notified before
     * the grid updates.
     */
    public List<NewApp> apps;
    public boolean flag;
    /**
     * Joined to the icon by plain concatenation, so it needs its own trailing separator: "icons/"
     * + "a.png" gives "icons/a.png".
     */
    public String iconBaseUrl;

    public NewAppsAdapter(Context context, List<NewApp> apps, boolean flag, String iconBaseUrl) {
        this.context = context;
        this.apps = apps;
        this.flag = flag;
        this.iconBaseUrl = iconBaseUrl;
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false takes layout params from the grid and leaves
        // attaching the cell to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newapp_item, parent, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        NewApp app = apps.get(position);
        holder.name.setText(app.getName());
        // Targeting the reused ImageView replaces that view's earlier pending Glide request, so a
        // recycled cell doesn't show the previous app's icon.
        Glide.with(context).load(iconBaseUrl + app.getIcon()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class AppHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public AppHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so binding skips findViewById.
            icon = itemView.findViewById(R.id.appIcon);
            name = itemView.findViewById(R.id.appName);
        }
    }
}
