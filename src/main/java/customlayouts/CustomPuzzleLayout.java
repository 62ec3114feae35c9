package customlayouts;

import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

import puzzles.PuzzleLayouts;

/** A straight layout for a piece count: theme 0 in rows, theme 1 in columns. */
public class CustomPuzzleLayout extends StraightPuzzleLayout {

    private final int theme;

    public CustomPuzzleLayout(int pieceCount, int theme) {
        this.theme = theme % PuzzleLayouts.THEMES;
        cutStrips(pieceCount, PuzzleLayouts.strips(pieceCount, this.theme), this.theme == 1);
    }

    public int getTheme() {
        return theme;
    }
}
