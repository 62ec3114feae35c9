// Stand-in for the puzzle view library's PuzzleLayout (com.xiaopo.flying.puzzle, not served): the
// areas a PuzzleView divides itself into.
package com.xiaopo.flying.puzzle;

import java.util.ArrayList;
import java.util.List;

public abstract class PuzzleLayout {

    /** Each area: x, y of its four corners in turn, 0..1 across the view. */
    final List<float[]> areas = new ArrayList<>();
    /** How far the lines between pieces lean, as a part of a piece's width. */
    protected float lean;

    public int getAreaCount() {
        return areas.size();
    }

    /** Cuts the view into equal rows (or columns), the pieces spread evenly, later rows taking the rest. */
    protected void cutStrips(int pieceCount, int strips, boolean columns) {
        for (int i = 0; i < strips; i++) {
            float a = (float) i / strips, b = (float) (i + 1) / strips;
            float lean = i % 2 == 0 ? this.lean : -this.lean;
            int n = pieceCount / strips + (i >= strips - pieceCount % strips ? 1 : 0);
            for (int j = 0; j < n; j++) {
                float[] area = {line(j, n, lean), a, line(j + 1, n, lean), a, line(j + 1, n, -lean), b, line(j, n, -lean), b};
                for (int k = 0; columns && k < 8; k += 2) {
                    float x = area[k];
                    area[k] = area[k + 1];
                    area[k + 1] = x;
                }
                areas.add(area);
            }
        }
    }

    private static float line(int j, int n, float lean) {
        return (j + (j == 0 || j == n ? 0 : lean)) / n;
    }
}
