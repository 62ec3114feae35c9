/*
 * Turns raw touches on a view into moves. Up to two pointers are converted into the parent's
 * coordinates and compared with the points of the previous event. One pointer translates the view.
 * Two pointers scale it by the change in their distance, rotate it by the change in their angle
 * and translate it by how far their midpoint moved. Using parent coordinates keeps the deltas
 * stable while the view's own transform changes under the fingers.
 */
package touch;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.alvoro.pipcameraphotocollage.stickerview.StickerView;

/**
 * Set on the user's photo view: one finger moves it, two fingers scale and rotate it. A touch on
 * it drops the selection of the StickerView it was given, if any.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private final StickerView stickerView;
    /** The last two pointers in the parent's coordinates. */
    private final float[] last = new float[4];
    private int lastCount;

    public MultiTouchListener() {
        this(null);
    }

    public MultiTouchListener(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && stickerView != null) {
            stickerView.clearSelection();
        }
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting pointer is still in the event, so it is skipped to keep
        // only the pointers that stay down.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] now = new float[4];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i != lifted) {
                now[2 * n] = event.getX(i);
                now[2 * n + 1] = event.getY(i);
                n++;
            }
        }
        // map the view's local points into the parent, through the view's current transform
        Matrix matrix = view.getMatrix();
        matrix.mapPoints(now);
        for (int i = 0; i < 2 * n; i += 2) {
            now[i] += view.getLeft();
            now[i + 1] += view.getTop();
        }
        // When the pointer count changes, for example a second finger landing, the new points are
        // only recorded, so the switch between one and two fingers doesn't make the view jump.
        if (action == MotionEvent.ACTION_MOVE && n == lastCount) {
            if (n == 1) {
                view.setTranslationX(view.getTranslationX() + now[0] - last[0]);
                view.setTranslationY(view.getTranslationY() + now[1] - last[1]);
            } else if (n == 2) {
                float lastDist = (float) Math.hypot(last[2] - last[0], last[3] - last[1]);
                float dist = (float) Math.hypot(now[2] - now[0], now[3] - now[1]);
                // Guards against dividing by zero when both fingers are at the same spot.
                if (lastDist > 0) {
                    float scale = view.getScaleX() * dist / lastDist;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                // The angle difference of the finger line, in radians, is added to the rotation in
                // degrees; for example, a line turning from 0 to π/2 adds 90.
                double turn = Math.atan2(now[3] - now[1], now[2] - now[0]) - Math.atan2(last[3] - last[1], last[2] - last[0]);
                view.setRotation(view.getRotation() + (float) Math.toDegrees(turn));
                view.setTranslationX(view.getTranslationX() + (now[0] + now[2] - last[0] - last[2]) / 2);
                view.setTranslationY(view.getTranslationY() + (now[1] + now[3] - last[1] - last[3]) / 2);
            }
        }
        System.arraycopy(now, 0, last, 0, 4);
        // Reset to zero once the last finger lifts, so this gesture's points are never compared
        // with the next gesture's.
        lastCount = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : n;
        return true;
    }
}
