package puzzles;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import customlayouts.CustomPuzzleLayout;
import piecelayouts.PieceCountLayout;

import java.util.ArrayList;
import java.util.List;

/** The app's puzzle layouts: type 0 slant, any other straight; THEMES themes each, a larger one wraps. */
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

    /** The strips of a theme: about the square root of the piece count, one fewer for theme 1. */
    public static int strips(int pieceCount, int theme) {
        return Math.max(1, (int) Math.round(Math.sqrt(pieceCount)) - theme);
    }
}
