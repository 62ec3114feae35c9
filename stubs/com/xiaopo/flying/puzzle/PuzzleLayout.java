// Stand-in for the puzzle view library's PuzzleLayout (com.xiaopo.flying.puzzle, not served),
// written from its callers: a layout is the list of areas a PuzzleView divides itself into.
package com.xiaopo.flying.puzzle;

import java.util.ArrayList;
import java.util.List;

public abstract class PuzzleLayout {

    /** Each area as x, y of its corners (left-top, right-top, right-bottom, left-bottom), 0..1 across the view. */
    final List<float[]> areas = new ArrayList<>();
    /** How far the inner lines between the pieces of a strip lean, as a part of a piece's width. */
    protected float lean;

    public int getAreaCount() {
        return areas.size();
    }

    /**
     * Cuts the square into cells.length equal strips, rows (columns when columns is set), and strip i
     * into cells[i] pieces; the lines between pieces lean one way in even strips, the other in odd ones.
     */
    protected void cutStrips(int[] cells, boolean columns) {
        for (int i = 0; i < cells.length; i++) {
            float a = (float) i / cells.length, b = (float) (i + 1) / cells.length;
            float lean = i % 2 == 0 ? this.lean : -this.lean;
            for (int j = 0; j < cells[i]; j++) {
                float[] area = {line(j, cells[i], lean), a, line(j + 1, cells[i], lean), a,
                        line(j + 1, cells[i], -lean), b, line(j, cells[i], -lean), b};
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
