package piecelayouts;

import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;

import puzzles.PuzzleLayouts;

/** A slant layout for a piece count: theme 0 in rows, theme 1 in columns. */
public class PieceCountLayout extends SlantPuzzleLayout {

    private final int theme;

    public PieceCountLayout(int pieceCount, int theme) {
        this.theme = theme % PuzzleLayouts.THEMES;
        cutStrips(pieceCount, PuzzleLayouts.strips(pieceCount, this.theme), this.theme == 1);
    }

    public int getTheme() {
        return theme;
    }
}
