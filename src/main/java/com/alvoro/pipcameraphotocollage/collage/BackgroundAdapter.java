/*
 * Shows each drawable resource id from the given array as a tile in a RecyclerView and reports
 * taps by array position to one registered listener. The tap handler calls the listener directly,
 * so setClickListener must be called before any tile can be tapped.
 */
package com.alvoro.pipcameraphotocollage.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoro.pipcameraphotocollage.R;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BgHolder> {

    /**
     * Both the item count and each tile's image come from this array, so position n always shows
     * bgResId[n].
     */
    public int[] bgResId;
    public Context context;
    public BgClickListener clickListener;

    public BackgroundAdapter(final Context context, final int[] bgResId) {
        this.context = context;
        this.bgResId = bgResId;
    }

    @NonNull
    @Override
    public BgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bg_item, parent, false);
        return new BgHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BgHolder holder, final int position) {

        // Glide loads the int as a drawable resource id into the row's image, off the main thread.
        Glide.with(context).load(bgResId[position]).into(holder.icon);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time. CollageActivity uses it to index the
                // same bgResIds array it handed to this adapter.
                clickListener.onBgClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bgResId.length;
    }

    public void setClickListener(BgClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface BgClickListener{
        void onBgClick(int position);
    }

    public class BgHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public BgHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated bg_item layout must contain a view with id icon, or icon stays null.
            icon=itemView.findViewById(R.id.icon);
        }
    }
}
