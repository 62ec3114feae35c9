// Stand-in for the puzzle view library's PuzzlePiece (com.xiaopo.flying.puzzle, not served): a
// photo in one area of a PuzzleView, with the turns and flips done to it.
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PuzzlePiece {

    final Bitmap bitmap;
    final Matrix turn = new Matrix();

    PuzzlePiece(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
