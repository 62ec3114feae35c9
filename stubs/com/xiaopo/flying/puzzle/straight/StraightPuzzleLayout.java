// Stand-in for the puzzle view library's straight.StraightPuzzleLayout (com.xiaopo.flying.puzzle,
// not served): a layout of upright rectangles.
package com.xiaopo.flying.puzzle.straight;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public abstract class StraightPuzzleLayout extends PuzzleLayout {
}
