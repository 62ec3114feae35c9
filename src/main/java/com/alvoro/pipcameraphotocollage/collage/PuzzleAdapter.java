/*
 * Shows each layout in the list as a small preview that cannot be touched, filled with the shared
 * sample bitmaps. A tap reports the layout with a theme number read from it. The theme is 0 unless
 * the layout is a PieceCountLayout or CustomPuzzleLayout. The listener is optional; taps do
 * nothing until one is set.
 */
package com.alvoro.pipcameraphotocollage.collage;

import customlayouts.CustomPuzzleLayout;
import piecelayouts.PieceCountLayout;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoro.pipcameraphotocollage.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.util.List;

public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleHolder> {

    public PuzzleSelectListener listener;
    public List<PuzzleLayout> layouts;
    /**
     * Kept by reference as passed, so it is the same list the activity filled.
     */
    public List<Bitmap> bitmaps;

    public PuzzleAdapter(List<PuzzleLayout> layouts, List<Bitmap> bitmaps) {
        this.layouts = layouts;
        this.bitmaps = bitmaps;
    }

    @Override
    public PuzzleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puzzle, parent, false);
        return new PuzzleHolder(view);
    }

    @Override
    public void onBindViewHolder(PuzzleHolder holder, int position) {
        final PuzzleLayout layout = layouts.get(position);
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setNeedDrawOuterLine(true);
        // Pieces cannot be dragged in a preview; only the item click reacts.
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(layout);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Layouts of any other class, slant ones for example, report theme 0.
                    int theme = 0;
                    if (layout instanceof PieceCountLayout) {
                        theme = ((PieceCountLayout) layout).getTheme();
                    } else if (layout instanceof CustomPuzzleLayout) {
                        theme = ((CustomPuzzleLayout) layout).getTheme();
                    }
                    listener.onPuzzleSelected(layout, theme);
                }
            }
        });

        // With no bitmaps the preview gets no pieces, only its layout and lines.
        if (bitmaps == null || bitmaps.isEmpty()) {
            return;
        }

        int size = bitmaps.size();
        // For example, 2 bitmaps and 5 areas add samples 0,1,0,1,0.
        if (layout.getAreaCount() > size) {
            // When layout.getAreaCount() exceeds the bitmap count, the samples are reused in a cycle, the
            // same way CollageActivity fills the main view.
            for (int i = 0; i < layout.getAreaCount(); i++) {
                holder.puzzleView.addPiece(bitmaps.get(i % size));
            }
        } else {
            // When there are at least as many bitmaps as areas, the whole list is handed over as
            // it is.
            holder.puzzleView.addPieces(bitmaps);
        }

    }

    @Override
    public int getItemCount() {
        // A null layout list shows no items.
        return layouts == null ? 0 : layouts.size();
    }

    public void setListener(PuzzleSelectListener listener) {
        this.listener = listener;
    }

    public interface PuzzleSelectListener {
        void onPuzzleSelected(PuzzleLayout puzzleLayout, int theme);
    }

    public static class PuzzleHolder extends RecyclerView.ViewHolder {

        public SquarePuzzleView puzzleView;

        public PuzzleHolder(View itemView) {
            super(itemView);
            // The item_puzzle layout must contain a SquarePuzzleView with id puzzle.
            puzzleView = itemView.findViewById(R.id.puzzle);


        }
    }
}
