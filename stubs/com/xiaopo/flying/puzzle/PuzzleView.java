// Stand-in for the puzzle view library's PuzzleView (com.xiaopo.flying.puzzle, not served): draws
// each piece's photo centre-cropped into its area of the layout, the background showing between.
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
import android.graphics.Region;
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
    private int lineSize = 4, lineColor = Color.WHITE, selectedLineColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPuzzleLayout(PuzzleLayout value) {
        layout = value;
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

    public void clearHandling() {
        selected = null;
        invalidate();
    }

    public void setTouchEnable(boolean value) {
        touchEnable = value;
    }

    public void setNeedDrawLine(boolean value) {
        needDrawLine = value;
    }

    public void setNeedDrawOuterLine(boolean value) {
        needDrawOuterLine = value;
    }

    public void setLineSize(int value) {
        lineSize = value;
    }

    public void setLineColor(int value) {
        lineColor = value;
    }

    public void setSelectedLineColor(int value) {
        selectedLineColor = value;
    }

    /** No handle bars are drawn here. */
    public void setHandleBarColor(int color) {
    }

    /** Changes show at once, without animation. */
    public void setAnimateDuration(int duration) {
    }

    public void setPiecePadding(float value) {
        padding = value;
        invalidate();
    }

    public void setPieceRadian(float value) {
        radian = value;
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener value) {
        listener = value;
    }

    /**
     * Touch here only selects: on finger lift the piece under the finger becomes selected and the
     * listener is told, and a miss leaves nothing selected. The library's PuzzleView also lets
     * pieces be dragged, zoomed and swapped and lines be moved, which this stub does not do.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnable && event.getAction() == MotionEvent.ACTION_UP) {
            clearHandling();
            for (int i = 0; i < pieces.size(); i++) {
                Region area = new Region();
                area.setPath(path(i, padding), new Region(0, 0, getWidth(), getHeight()));
                if (area.contains((int) event.getX(), (int) event.getY())) {
                    selected = pieces.get(i);
                    if (listener != null) {
                        listener.onPieceSelected(selected, i);
                    }
                }
            }
        }
        return touchEnable || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        paint.setPathEffect(new CornerPathEffect(radian));
        for (int i = 0; i < pieces.size(); i++) {
            Path area = path(i, padding);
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

    /** Area i in pixels, less a band of inset along its edges. */
    private Path path(int i, float inset) {
        float[] unit = layout.areas.get(i);
        Path path = new Path();
        path.moveTo(unit[0] * getWidth(), unit[1] * getHeight());
        for (int k = 2; k < 8; k += 2) {
            path.lineTo(unit[k] * getWidth(), unit[k + 1] * getHeight());
        }
        path.close();
        if (inset > 0) {
            Paint edge = new Paint();
            edge.setStyle(Paint.Style.STROKE);
            edge.setStrokeWidth(2 * inset);
            Path band = new Path();
            edge.getFillPath(path, band);
            path.op(band, Path.Op.DIFFERENCE);
        }
        return path;
    }
}
