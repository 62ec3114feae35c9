/*
 * Static checks for analytics input against fixed limits: an origin must be in ORIGINS, an event
 * needs a valid name and a parameter bundle within size and value limits, and a user property name
 * must be valid. isValidName holds the shared name rules, and isValidEvent and isValidUserProperty
 * pass it their own length limits. The only state is three constant lists, so calls need no order.
 */
package validation;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * Checks origins, events, parameters and user properties against the analytics limits.
 */
public final class EventValidator {
    /**
     * Matched with equals, so case counts: "App" is not a valid origin.
     */
    public static final List<String> ORIGINS = Arrays.asList("app", "auto", "fcm", "fiam", "fdl", "crash");

    public static final List<String> RESERVED_EVENTS = Arrays.asList(
            "ad_activeview", "ad_click", "ad_exposure", "ad_query", "ad_reward", "adunit_exposure",
            "app_background", "app_clear_data", "app_exception", "app_remove", "app_update",
            "app_upgrade", "app_store_refund", "app_store_subscription_cancel",
            "app_store_subscription_convert", "app_store_subscription_renew", "error",
            "first_open", "first_visit", "in_app_purchase", "notification_dismiss",
            "notification_foreground", "notification_open", "notification_receive", "os_update",
            "screen_view", "session_start", "user_engagement");

    /**
     * Compared with startsWith, so "ga_x" is rejected while "x_ga" passes.
     */
    public static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    public static boolean isValidOrigin(String origin) {
        return ORIGINS.contains(origin);
    }

    public static boolean isValidName(String name, int maxLength) {
        // The name must be a letter followed by letters, digits or underscores. For example, "1st"
        // and "bad-name" fail, and so does a 41-character name when the limit is 40. A null name
        // returns before isEmpty is called.
        if (name == null || name.isEmpty() || name.length() > maxLength
                || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEvent(String name, Bundle params) {
        // params.size() is read at once, so the bundle must not be null. A bundle may hold at most
        // 25 entries, and 26 fails.
        if (!isValidName(name, 40) || params.size() > 25) {
            return false;
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            // Keys follow the event-name rules, so "_p" fails on its leading underscore. Only
            // String values are measured: 100 characters pass, 101 fail, and other value types are
            // never checked for size.
            if (!isValidName(key, 40) || value instanceof String && ((String) value).length() > 100) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllowedForOrigin(String origin, String name, Bundle params) {
        // Only the name decides the result here; origin and params are not read.
        return !RESERVED_EVENTS.contains(name);
    }

    public static void prepareParams(String origin, String name, Bundle params) {
        // The bundle is changed in place, and any earlier "_o" value is overwritten.
        params.putString("_o", origin);
    }

    public static boolean isValidUserProperty(String origin, String name) {
        // User property names use the shorter limit of 24. "favorite_food_of_the_yea" is exactly
        // 24 characters and passes, while adding "r" fails. The origin is not read here.
        return isValidName(name, 24);
    }
}
