// Stand-in for the puzzle view library's slant.SlantPuzzleLayout (com.xiaopo.flying.puzzle, not
// served): a layout whose lines between the pieces lean.
package com.xiaopo.flying.puzzle.slant;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public abstract class SlantPuzzleLayout extends PuzzleLayout {

    protected SlantPuzzleLayout() {
        lean = 0.3f;
    }
}
