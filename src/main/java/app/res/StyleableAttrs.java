package app.res;

/**
 * Groups attribute id arrays with mode and index constants.
 */
public final class StyleableAttrs {
    public static final int MODE_NONE = 0;

    public static final int MODE_FIRST = 1;

    public static final int MODE_SECOND = 2;

    /**
     * INDEX_ values are positions inside the arrays below, 0 and 1.
     */
    public static final int INDEX_FIRST = 0;

    public static final int INDEX_SECOND = 1;

    /**
     * Entries are read by position, so reordering an array changes what each index refers to.
     */
    public static final int[] ViewAttrs = {
            16843173, 16843551, 16844359, 2130903088, 2130903659,
    };
    public static final int[] ButtonAttrs = {
            2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559,
    };
    public static final int[] TextAttrs = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903551, 2130903560,
            2130903561, 2130903562, 2130904268,
    };
    public static final int[] FrameAttrs = {
            16842755, 16842960, 16842961,
    };
    public static final int[] ImageAttrs = {
            16842755, 16842961,
    };
    public static final int[] ListAttrs = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051,
    };
    public static final int[] ItemAttrs = {
            16843173, 16844052,
    };
}
