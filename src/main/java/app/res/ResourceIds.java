/*
 * Keeps three fixed resource ids as named integer constants.
 */
package app.res;

public final class ResourceIds {
    public static final int itemIcon = 2131230993;
    public static final int itemBackground = 2131231261;
    public static final int itemPlaceholder = 2131231359;
}
