/*
 * Groups attribute-id arrays, each mixing framework android.R.attr ids with fixed numeric ids,
 * together with small mode and index constants.
 */
package app.res;

public final class StyleableAttrs {
    /**
     * Modes run from 0 to 2, with MODE_NONE as the zero value.
     */
    public static final int MODE_NONE = 0;

    public static final int MODE_FIRST = 1;

    public static final int MODE_SECOND = 2;

    /**
     * These are positions 0 and 1 into an array; for example, ViewAttrs[INDEX_FIRST] is
     * android.R.attr.color and ViewAttrs[INDEX_SECOND] is android.R.attr.alpha.
     */
    public static final int INDEX_FIRST = 0;

    public static final int INDEX_SECOND = 1;

    /**
     * Each entry's position is its index, so reordering an array changes which attribute a given
     * index names.
     */
    public static final int[] ViewAttrs = {
            android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, 2130903088, 2130903659,
    };
    public static final int[] ButtonAttrs = {
            2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559,
    };
    public static final int[] TextAttrs = {
            android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex,
            android.R.attr.fontVariationSettings, 2130903551, 2130903560,
            2130903561, 2130903562, 2130904268,
    };
    public static final int[] FrameAttrs = {
            android.R.attr.name, android.R.attr.id, android.R.attr.tag,
    };
    public static final int[] ImageAttrs = {
            android.R.attr.name, android.R.attr.tag,
    };
    /**
     * Twelve framework gradient attributes, with no fixed numeric ids among them.
     */
    public static final int[] ListAttrs = {
            android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX,
            android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor,
            android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY,
    };
    public static final int[] ItemAttrs = {
            android.R.attr.color, android.R.attr.offset,
    };
}
