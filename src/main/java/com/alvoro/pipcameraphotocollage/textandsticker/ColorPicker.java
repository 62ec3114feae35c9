/*
 * Draws an HSV colour picker in a square view and edits the shared hsv array from touches. A hue
 * wheel bitmap sits in the middle inside a ring. The ring's left half is filled with the current
 * colour, and its right half runs from black at the top to the full-value colour at the bottom. A
 * knob on the wheel marks hue and saturation, and a line and triangle on the ring mark value.
 * Every radius, path, bitmap and the matrix come from width in onSizeChanged, which must run
 * before onDraw. Touches change hsv and invalidate; getColor and setColor convert between hsv and
 * a colour int, and the array is saved in a Bundle.
 */
package com.alvoro.pipcameraphotocollage.textandsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker
extends View {
    public final int knobSize = 10;
    public final int maxStroke = 5;
    public final int minStroke = 2;
    public final int padding = 4;
    /**
     * Set in onSizeChanged as percentages of width; the radii nest as wheelRadius < innerRadius <
     * outerRadius.
     */
    public int borderWidth;
    public int gapWidth;
    /**
     * Hue in degrees, with saturation and value in 0..1; the default is white. Drawing, touch
     * handling and getColor all read this one array.
     */
    public float[] hsv = new float[]{0.0f, 0.0f, 1.0f};
    public Bitmap hueBitmap;
    public int innerRadius;
    public RectF innerRect;
    public Paint knobPaint;
    public RectF knobRect;
    public Paint linePaint;
    /**
     * Rotates the value gradient 270 degrees about the centre, moving its start from the right
     * side to the top of the ring.
     */
    public Matrix rotationMatrix;
    public int ringWidth;
    public int outerRadius;
    public Paint wheelPaint;
    public int wheelPadding;
    public int wheelRadius;
    public Paint gradientPaint;
    public Path gradientPath;
    public Paint fillPaint;
    public Path fillPath;
    public RectF outerRect;
    public Paint trianglePaint;
    public Path trianglePath;

    public ColorPicker(Context context) {
        super(context);
        this.initPaints();
    }

    public ColorPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initPaints();
    }

    public ColorPicker(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initPaints();
    }

    /**
     * Builds the wheel image once per size. Thirteen hues start at 180 degrees, at the sweep's
     * starting angle on the right, and step by 30: index 2 gives 240 and index 6 wraps to 0. The
     * last entry is set to the first so the sweep closes without a seam. A radial gradient that is
     * white at the centre and clamped past wheelRadius is composed over the sweep.
     */
    public final Bitmap createHueBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] colors = new int[13];
        float[] hsvValues = new float[]{0.0f, 1.0f, 1.0f};
        int index = 0;
        while (index < 13) {
            hsvValues[0] = (180 + 30 * index) % 360;
            colors[index] = Color.HSVToColor(hsvValues);
            ++index;
        }
        colors[12] = colors[0];
        float centerX = width / 2;
        float centerY = height / 2;
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, null);
        RadialGradient radialGradient = new RadialGradient(centerX, centerY, this.wheelRadius, Color.WHITE, 16777215, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        this.wheelPaint.setShader(composeShader);
        new Canvas(bitmap).drawCircle(centerX, centerY, this.wheelRadius, this.wheelPaint);
        return bitmap;
    }

    /**
     * The tip touches outerRadius and the base lies ringWidth further out, spread a small fixed
     * angle to either side. The angle puts value 0 at the top, 0.5 at the right and 1 at the
     * bottom, the same mapping onTouchEvent uses. The triangle is filled with the current colour,
     * then outlined in black.
     */
    public final void drawTriangle(Canvas canvas) {
        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;
        double angle = (this.hsv[2] - 0.5f) * Math.PI;
        double angleRight = angle + 0.032724923474893676;
        double angleLeft = angle - 0.032724923474893676;
        double tipX = Math.cos(angle) * this.outerRadius;
        double tipY = Math.sin(angle) * this.outerRadius;
        double rightX = Math.cos(angleRight) * (this.outerRadius + this.ringWidth);
        double rightY = Math.sin(angleRight) * (this.outerRadius + this.ringWidth);
        double leftX = Math.cos(angleLeft) * (this.outerRadius + this.ringWidth);
        double leftY = Math.sin(angleLeft) * (this.outerRadius + this.ringWidth);
        this.trianglePath.reset();
        float tipPointX = (float)tipX + centerX;
        float tipPointY = (float)tipY + centerY;
        this.trianglePath.moveTo(tipPointX, tipPointY);
        this.trianglePath.lineTo((float)rightX + centerX, (float)rightY + centerY);
        this.trianglePath.lineTo((float)leftX + centerX, (float)leftY + centerY);
        this.trianglePath.lineTo(tipPointX, tipPointY);
        this.trianglePaint.setColor(Color.HSVToColor(this.hsv));
        this.trianglePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(this.trianglePath, this.trianglePaint);
        this.trianglePaint.setStyle(Paint.Style.STROKE);
        this.trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        this.trianglePaint.setColor(Color.BLACK);
        canvas.drawPath(this.trianglePath, this.trianglePaint);
    }

    /**
     * Allocates every paint, path and rect once. All three constructors call it, so onSizeChanged
     * and onDraw reuse these objects instead of allocating per frame.
     */
    public final void initPaints() {
        this.knobPaint = new Paint();
        this.knobPaint.setStyle(Paint.Style.STROKE);
        this.knobPaint.setStrokeWidth(2.0f);
        this.knobPaint.setARGB(128, 0, 0, 0);
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(2.0f);
        this.trianglePaint = new Paint();
        this.wheelPaint = new Paint();
        this.wheelPaint.setAntiAlias(true);
        this.wheelPaint.setDither(true);
        this.gradientPaint = new Paint();
        this.gradientPaint.setAntiAlias(true);
        this.gradientPaint.setDither(true);
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPath = new Path();
        this.gradientPath = new Path();
        this.trianglePath = new Path();
        this.outerRect = new RectF();
        this.innerRect = new RectF();
        this.knobRect = new RectF();
    }

    public int getColor() {
        return Color.HSVToColor(this.hsv);
    }

    @Override
    @SuppressLint(value={"DrawAllocation"})
    public void onDraw(Canvas canvas) {
        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;
        // The bitmap is wheelRadius*2 pixels square, so offsetting by wheelRadius centres it.
        canvas.drawBitmap(this.hueBitmap, centerX - this.wheelRadius, centerY - this.wheelRadius, null);
        this.fillPaint.setColor(Color.HSVToColor(this.hsv));
        canvas.drawPath(this.fillPath, this.fillPaint);
        float[] fullValue = new float[]{this.hsv[0], this.hsv[1], 1.0f};
        float cx = centerX;
        float cy = centerY;
        // With the rotation, black sits at the top and the full-value colour half a turn later at
        // the bottom. gradientPath covers only the right half, so the rightmost point shows the
        // midpoint between black and that colour.
        SweepGradient sweepGradient = new SweepGradient(cx, cy, new int[]{Color.BLACK, Color.HSVToColor(fullValue), Color.WHITE}, null);
        sweepGradient.setLocalMatrix(this.rotationMatrix);
        this.gradientPaint.setShader(sweepGradient);
        canvas.drawPath(this.gradientPath, this.gradientPaint);
        // knob position on the hue/saturation wheel
        double hueRadians = (float)Math.toRadians(this.hsv[0]);
        // Negating both terms puts hue 180 on the right, as in the wheel bitmap. For example, hue
        // 270, saturation 0.5 and wheelRadius 116 put the knob 58 px below the centre.
        double dirX = -Math.cos(hueRadians);
        double dirY = -Math.sin(hueRadians);
        // The knob scales with the wheel: wheelRadius 116 gives a diameter of 8.7 px. Its offset
        // is truncated to whole pixels.
        float knobDiameter = this.wheelRadius * 0.075f;
        float knobHalf = knobDiameter / 2.0f;
        float knobLeft = (int)((int)(dirX * this.hsv[1] * this.wheelRadius) + centerX - knobHalf);
        float knobTop = (int)((int)(dirY * this.hsv[1] * this.wheelRadius) + centerY - knobHalf);
        this.knobRect.set(knobLeft, knobTop, knobLeft + knobDiameter, knobDiameter + knobTop);
        canvas.drawOval(this.knobRect, this.knobPaint);
        // The line's grey is the inverse of value, so it is white over black and black at full
        // value, which keeps it visible.
        this.linePaint.setColor(Color.HSVToColor(new float[]{0.0f, 0.0f, 1.0f - this.hsv[2]}));
        double valueAngle = (this.hsv[2] - 0.5f) * Math.PI;
        float cos = (float)Math.cos(valueAngle);
        float sin = (float)Math.sin(valueAngle);
        canvas.drawLine(this.innerRadius * cos + cx, this.innerRadius * sin + cy, cos * this.outerRadius + cx, sin * this.outerRadius + cy, this.linePaint);
        // ringWidth is 0 for views narrower than 25 px, and then no triangle is drawn.
        if (this.ringWidth > 0) {
            this.drawTriangle(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller of the two spec sizes so the view is square, which the width-only
        // geometry in onSizeChanged relies on.
        int size = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        this.setMeasuredDimension(size, size);
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        // Only a Bundle from onSaveInstanceState carries the "color" array and the superclass
        // state under "super"; any other parcelable goes straight to the superclass.
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle)parcelable;
            this.hsv = bundle.getFloatArray("color");
            parcelable = bundle.getParcelable("super");
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", this.hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        int centerX = width / 2;
        int centerY = height / 2;
        // For width 400: padding 20, border 8, ring 16 and gap 40. That makes outerRadius
        // 200-8-16=176, innerRadius 136 and wheelRadius 116, and the hue bitmap 232 px square.
        this.wheelPadding = 5 * width / 100;
        this.borderWidth = 2 * width / 100;
        this.ringWidth = 4 * width / 100;
        this.gapWidth = 10 * width / 100;
        int radius = centerX - this.borderWidth - this.ringWidth;
        this.outerRadius = radius;
        this.innerRadius = radius - this.gapWidth;
        this.wheelRadius = this.innerRadius - this.wheelPadding;
        this.outerRect.set(centerX - radius, centerY - radius, centerX + radius, radius + centerY);
        this.innerRect.set(centerX - this.innerRadius, centerY - this.innerRadius, centerX + this.innerRadius, this.innerRadius + centerY);
        // Rebuilt on every size change, because it depends on wheelRadius.
        this.hueBitmap = this.createHueBitmap(this.wheelRadius * 2, this.wheelRadius * 2);
        this.rotationMatrix = new Matrix();
        this.rotationMatrix.preRotate(270.0f, centerX, centerY);
        // fillPath covers the left half of the ring and gradientPath the right half, each an outer
        // arc joined to an inner arc. Both are rebuilt for the new size.
        this.fillPath.reset();
        this.gradientPath.reset();
        this.fillPath.arcTo(this.outerRect, 270.0f, -180.0f);
        this.fillPath.arcTo(this.innerRect, 90.0f, 180.0f);
        this.gradientPath.arcTo(this.outerRect, 270.0f, 180.0f);
        this.gradientPath.arcTo(this.innerRect, 90.0f, -180.0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Only down and move change the colour. Other actions go to the superclass.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(motionEvent);
        }
        // Offsets are measured from the view centre, with y growing downward.
        int x = (int)motionEvent.getX();
        int y = (int)motionEvent.getY();
        int dx = x - this.getWidth() / 2;
        int dy = y - this.getHeight() / 2;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // For example, dx 0 and dy 58 with wheelRadius 116 give an angle of 90, so hue 270 and
        // saturation 0.5.
        if (distance <= this.wheelRadius) {
            // inside the wheel: hue from the angle, saturation from the distance
            this.hsv[0] = (float)(Math.toDegrees(Math.atan2(dy, dx)) + 180.0);
            this.hsv[1] = Math.max(0.0f, Math.min(1.0f, (float)(distance / this.wheelRadius)));
        } else {
            // right half of the outer ring: value from the angle
            if (x < this.getWidth() / 2) return true;
            // Touches on the left half or between wheelRadius and innerRadius are consumed with no
            // change. On the right half, any distance from innerRadius outward sets value.
            if (!(distance >= this.innerRadius)) return true;
            // The top of the ring gives 0, the right edge 0.5 and the bottom 1, clamped to that
            // range.
            this.hsv[2] = (float)Math.max(0.0, Math.min(1.0, Math.atan2(dy, dx) / Math.PI + 0.5));
        }
        // Redraws so the knob, fill and markers follow the new hsv.
        this.invalidate();
        return true;
    }

    public void setColor(int color) {
        // Writes into the existing hsv array in place and does not invalidate. The dialog calls it
        // before the view is shown, so the first draw already uses it.
        Color.colorToHSV(color, this.hsv);
    }

}
