/*
 * A FrameLayout that draws a list of stickers over its children and lets the user select, move,
 * scale, rotate and delete them. Each sticker keeps its own Matrix: dispatchDraw applies it, the
 * touch handler rewrites it. onInterceptTouchEvent claims a gesture only when its down lands on a
 * control or sticker; onTouchEvent then snapshots the matrix, centre, distance and angle, and each
 * move rebuilds the matrix from that snapshot. setLocked turns touch handling off, and
 * setConstrained keeps dragged centres inside the view.
 */
package com.alvoro.pipcameraphotocollage.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;

/**
 * Draws its stickers over its content. A tap selects the top sticker under the finger, a drag
 * moves it; the selected sticker gets a frame with a delete control (top-left) and a
 * scale-rotate control (bottom-right). A tap elsewhere drops the selection.
 */
public class StickerView extends FrameLayout {
    private static final int NONE = 0, DRAG = 1, ZOOM_ROTATE = 2;
    /**
     * List order is drawing order: later stickers are drawn on top, and stickerAt searches from
     * the end so a tap picks the top one.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Matrix at gesture start; every move rebuilds from it, so errors don't pile up across moves.
     */
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private Sticker selected;
    private boolean iconsEnabled;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    private float downX, downY, centerX, centerY, downDistance, downAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(iconRadius / 6);
        framePaint.setColor(Color.WHITE);
        iconPaint.setStrokeWidth(iconRadius / 5);
    }

    /** Sets up the corner controls of the selected sticker: delete and scale-rotate. */
    public void configDefaultIcons() {
        iconsEnabled = true;
        invalidate();
    }

    /** Adds the sticker in the centre, fitted to half the view, and selects it. */
    public void addSticker(Sticker sticker) {
        // Fits the larger side to half the smaller view side: in a 1000 by 800 view a 200 by 100
        // sticker gets scale 400 / 200 = 2 and shows as 400 by 200. Before layout the view size is
        // 0, so the scale is 0.
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
        Matrix m = sticker.getMatrix();
        // setTranslate replaces any earlier transform; centring first and then scaling about the
        // view's centre keeps the sticker centred.
        m.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        m.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (selected == null) {
            return;
        }
        // Four x,y pairs traced in order for the frame; the pair at index 0 carries the delete
        // control and the pair at index 4, the opposite corner, the scale-rotate control.
        float[] c = selected.getMappedCorners();
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        for (int i = 2; i < 8; i += 2) {
            frame.lineTo(c[i], c[i + 1]);
        }
        frame.close();
        canvas.drawPath(frame, framePaint);
        if (iconsEnabled) {
            drawIcon(canvas, c[0], c[1], Color.RED);
            float d = iconRadius / 2;
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, iconPaint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, iconPaint);
            drawIcon(canvas, c[4], c[5], Color.BLUE);
            canvas.drawLine(c[4] - d, c[5] - d, c[4] + d, c[5] + d, iconPaint);
            canvas.drawCircle(c[4] + d, c[5] + d, d / 3, iconPaint);
        }
    }

    private void drawIcon(Canvas canvas, float x, float y, int color) {
        iconPaint.setColor(color);
        canvas.drawCircle(x, y, iconRadius, iconPaint);
        iconPaint.setColor(Color.WHITE);
    }

    /** Which control of the selected sticker is at (x, y): 1 delete, 2 scale-rotate, 0 none. */
    private int iconAt(float x, float y) {
        if (selected == null || !iconsEnabled) {
            return 0;
        }
        float[] c = selected.getMappedCorners();
        // The hit radius is 1.5 times the icon radius, 36 px at a 24 px icon; delete is tested
        // first, so it wins where both overlap on a small sticker.
        if (Math.hypot(x - c[0], y - c[1]) <= iconRadius * 1.5) {
            return 1;
        }
        return Math.hypot(x - c[4], y - c[5]) <= iconRadius * 1.5 ? 2 : 0;
    }

    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down on a control or a sticker is taken from the children, so touches elsewhere
        // still reach them.
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (iconAt(ev.getX(), ev.getY()) != 0 || stickerAt(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int icon = iconAt(x, y);
                if (icon == 1) {
                    stickers.remove(selected);
                    selected = null;
                    mode = NONE;
                } else {
                    if (icon == 0) {
                        selected = stickerAt(x, y);
                        // A down on empty space drops the selection and returns false, so this
                        // view gets no more events of the gesture.
                        if (selected == null) {
                            invalidate();
                            return false;
                        }
                    }
                    mode = icon == 2 ? ZOOM_ROTATE : DRAG;
                    downMatrix.set(selected.getMatrix());
                    float[] center = selected.getMappedCenter();
                    centerX = center[0];
                    centerY = center[1];
                    downX = x;
                    downY = y;
                    downDistance = (float) Math.hypot(x - centerX, y - centerY);
                    downAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE || selected == null) {
                    break;
                }
                Matrix m = selected.getMatrix();
                m.set(downMatrix);
                if (mode == DRAG) {
                    float dx = x - downX;
                    float dy = y - downY;
                    if (constrained) {
                        // Limits the move so the centre stays inside the view: with width 1000 and
                        // centreX 900, dx is held between -900 and 100.
                        dx = Math.max(-centerX, Math.min(getWidth() - centerX, dx));
                        dy = Math.max(-centerY, Math.min(getHeight() - centerY, dy));
                    }
                    m.postTranslate(dx, dy);
                } else {
                    // Scale is the ratio of finger distances from the centre, so 100 px at down
                    // and 150 px now gives 1.5; the rotation is the change in finger angle, both
                    // applied about the centre.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / downDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    m.postScale(scale, scale, centerX, centerY);
                    m.postRotate(angle - downAngle, centerX, centerY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }
}
