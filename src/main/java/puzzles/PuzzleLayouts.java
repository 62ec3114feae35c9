package puzzles;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import customlayouts.CustomPuzzleLayout;
import piecelayouts.PieceCountLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's puzzle layouts: type 0 is a slant PieceCountLayout, any other type a straight
 * CustomPuzzleLayout. Each type has THEMES themes for every piece count; a larger theme wraps.
 */
public class PuzzleLayouts {

    public static final int THEMES = 2;

    public static PuzzleLayout getLayout(int type, int pieceCount, int theme) {
        return type == 0 ? new PieceCountLayout(pieceCount, theme) : new CustomPuzzleLayout(pieceCount, theme);
    }

    /** Every theme of both types for the piece count, for the layout strip. */
    public static List<PuzzleLayout> getLayouts(int pieceCount) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        for (int type = 0; type < 2; type++) {
            for (int theme = 0; theme < THEMES; theme++) {
                layouts.add(getLayout(type, pieceCount, theme));
            }
        }
        return layouts;
    }

    /**
     * The pieces in each strip of a theme: about the square root of the count in strips (one strip
     * fewer for theme 1), the later strips taking the pieces left over.
     */
    public static int[] strips(int pieceCount, int theme) {
        int[] cells = new int[Math.max(1, (int) Math.round(Math.sqrt(pieceCount)) - theme)];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = pieceCount / cells.length + (i >= cells.length - pieceCount % cells.length ? 1 : 0);
        }
        return cells;
    }
}
