/*
 * Lays text out with StaticLayout in a box 240 by 120 dp wide and high, and binary-searches a size
 * between 6 and 200 dp. A size fits when the wrapped text is no taller than the box and no single
 * word is wider than it. Setters that change the layout drop the cached StaticLayout, and draw
 * rebuilds it at the paint's current size. resizeText has to be called again after such changes to
 * refit the text.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** A text sticker: the text laid out in a fixed box, at the size resizeText() picks to fill it. */
public class TextStickerBuilder extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int boxWidth;
    private final int boxHeight;
    private final float minTextSize;
    private final float maxTextSize;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextStickerBuilder(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        boxWidth = (int) (240 * density);
        boxHeight = (int) (120 * density);
        minTextSize = 6 * density;
        maxTextSize = 200 * density;
        // Until resizeText runs, text is drawn at the maximum size.
        paint.setTextSize(maxTextSize);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
    }

    public void setTextColor(int color) {
        // No new layout is needed, because the layout draws with this same paint object.
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    /** Picks the largest text size whose lines fit the box's width and height. */
    public void resizeText() {
        float low = minTextSize;
        float high = maxTextSize;
        // low starts at the minimum and only moves to sizes that passed fits, so if nothing fits,
        // the minimum is used. The search stops once the range is within half a pixel.
        while (high - low > 0.5f) {
            float mid = (low + high) / 2;
            if (fits(mid)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        // fits leaves the paint at the last size it probed, so the chosen size is set again before
        // the kept layout is built.
        paint.setTextSize(low);
        layout = makeLayout();
    }

    private boolean fits(float size) {
        paint.setTextSize(size);
        StaticLayout l = makeLayout();
        if (l.getHeight() > boxHeight) {
            return false;
        }
        // StaticLayout breaks an over-wide word across lines, so the height check alone would
        // accept it; each word is measured on its own.
        for (String word : text.split("\\s+")) {
            if (paint.measureText(word) > boxWidth) {
                return false;
            }
        }
        return true;
    }

    private StaticLayout makeLayout() {
        return new StaticLayout(text, paint, boxWidth, alignment, 1f, 0f, false);
    }

    @Override
    public int getWidth() {
        return boxWidth;
    }

    @Override
    public int getHeight() {
        return boxHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            layout = makeLayout();
        }
        canvas.save();
        // Centres the text vertically: a 120 px box with an 80 px layout shifts it down 20 px.
        canvas.translate(0, (boxHeight - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
