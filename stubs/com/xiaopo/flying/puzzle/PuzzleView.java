// Stand-in for the puzzle view library's PuzzleView (com.xiaopo.flying.puzzle, not served), written
// from its callers: it divides itself into its layout's areas and draws each piece's photo
// centre-cropped into its area, padded and with rounded corners, the background showing between.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private PuzzleLayout layout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private PuzzlePiece selected;
    private OnPieceSelectedListener listener;
    private boolean touchEnable, needDrawLine, needDrawOuterLine;
    private float padding, radian;
    private int lineSize = 4, lineColor = Color.WHITE, selectedLineColor, handleBarColor, animateDuration;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the layout; the view starts again without pieces. */
    public void setPuzzleLayout(PuzzleLayout layout) {
        this.layout = layout;
        pieces.clear();
        clearHandling();
    }

    /** Puts the photo into the next empty area; a photo beyond the last area is left out. */
    public void addPiece(Bitmap bitmap) {
        if (pieces.size() < layout.getAreaCount()) {
            pieces.add(new PuzzlePiece(bitmap));
            invalidate();
        }
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    public void rotate(float degrees) {
        turn(degrees, 1, 1);
    }

    public void flipHorizontally() {
        turn(0, -1, 1);
    }

    public void flipVertically() {
        turn(0, 1, -1);
    }

    private void turn(float degrees, float scaleX, float scaleY) {
        if (selected != null) {
            selected.turn.postRotate(degrees);
            selected.turn.postScale(scaleX, scaleY);
            invalidate();
        }
    }

    /** Drops the selection. */
    public void clearHandling() {
        selected = null;
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setSelectedLineColor(int selectedLineColor) {
        this.selectedLineColor = selectedLineColor;
    }

    public void setHandleBarColor(int handleBarColor) {
        this.handleBarColor = handleBarColor;
    }

    public void setAnimateDuration(int animateDuration) {
        this.animateDuration = animateDuration;
    }

    public void setPiecePadding(float padding) {
        this.padding = padding;
        invalidate();
    }

    public void setPieceRadian(float radian) {
        this.radian = radian;
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        this.listener = listener;
    }

    /** A tap selects the piece under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnable && event.getAction() == MotionEvent.ACTION_UP) {
            clearHandling();
            for (int i = 0; i < pieces.size(); i++) {
                if (path(i, padding).contains(event.getX(), event.getY())) {
                    selected = pieces.get(i);
                    if (listener != null) {
                        listener.onPieceSelected(selected, i);
                    }
                }
            }
        }
        return touchEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        paint.setPathEffect(new CornerPathEffect(radian));
        for (int i = 0; i < pieces.size(); i++) {
            Area area = path(i, padding);
            RectF box = new RectF();
            area.computeBounds(box, true);
            Bitmap bitmap = pieces.get(i).bitmap;
            Matrix matrix = new Matrix();
            matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postConcat(pieces.get(i).turn);
            RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(turned);
            float scale = Math.max(box.width() / turned.width(), box.height() / turned.height());
            matrix.postScale(scale, scale);
            matrix.postTranslate(box.centerX(), box.centerY());
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawPath(area, paint);
        }
        paint.setShader(null);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineSize);
        paint.setColor(lineColor);
        for (int i = 0; needDrawLine && i < layout.getAreaCount(); i++) {
            canvas.drawPath(path(i, 0), paint);
        }
        if (needDrawOuterLine) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (selected != null) {
            paint.setColor(selectedLineColor);
            canvas.drawPath(path(pieces.indexOf(selected), padding), paint);
        }
    }

    /** Area i in pixels, each edge moved inwards by inset: a corner is where its two moved edges meet. */
    private Area path(int i, float inset) {
        float[] unit = layout.areas.get(i), p = new float[8], line = new float[16];
        float cx = 0, cy = 0;
        for (int k = 0; k < 8; k += 2) {
            p[k] = unit[k] * getWidth();
            p[k + 1] = unit[k + 1] * getHeight();
            cx += p[k] / 4;
            cy += p[k + 1] / 4;
        }
        for (int k = 0; k < 8; k += 2) {
            float dx = p[(k + 2) % 8] - p[k], dy = p[(k + 3) % 8] - p[k + 1];
            float turn = (-dy * (cx - p[k]) + dx * (cy - p[k + 1]) < 0 ? -inset : inset) / (float) Math.hypot(dx, dy);
            line[2 * k] = p[k] - dy * turn;
            line[2 * k + 1] = p[k + 1] + dx * turn;
            line[2 * k + 2] = dx;
            line[2 * k + 3] = dy;
        }
        Area area = new Area();
        for (int k = 0; k < 8; k += 2) {
            int a = (2 * k + 12) % 16, b = 2 * k;
            float t = ((line[b] - line[a]) * line[b + 3] - (line[b + 1] - line[a + 1]) * line[b + 2])
                    / (line[a + 2] * line[b + 3] - line[a + 3] * line[b + 2]);
            area.corners[k] = line[a] + line[a + 2] * t;
            area.corners[k + 1] = line[a + 1] + line[a + 3] * t;
        }
        area.moveTo(area.corners[0], area.corners[1]);
        for (int k = 2; k < 8; k += 2) {
            area.lineTo(area.corners[k], area.corners[k + 1]);
        }
        area.close();
        return area;
    }

    private static class Area extends Path {
        final float[] corners = new float[8];

        /** Whether the point is inside: on the same side of every edge. */
        boolean contains(float x, float y) {
            int side = 0;
            for (int k = 0; k < 8; k += 2) {
                float cross = (corners[(k + 2) % 8] - corners[k]) * (y - corners[k + 1])
                        - (corners[(k + 3) % 8] - corners[k + 1]) * (x - corners[k]);
                side += (int) Math.signum(cross);
            }
            return Math.abs(side) == 4;
        }
    }
}
