/*
 * Static getters and setters over one private SharedPreferences file, opened through the
 * application context so every caller reaches the same file. Missing keys read as false, 0, 0L or
 * null unless the caller passes a default. Writes use apply, so the new value can be read at once
 * while the disk write finishes in the background. The ad-type reader normalizes the stored text,
 * and the placement reader returns the same value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's preferences, one shared file for every screen, service and view.
 */
public class PrefsHelper {
    /**
     * Renaming the file would leave every saved value behind under the old name.
     */
    private static final String PREFS_NAME = "raca_player_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The ad network chosen by the remote "ad_types" setting: admob (the default), facebook or
     * applovin. Never null.
     */
    public static String getAdType(Context context) {
        String type = getString(context, "ad_types", "admob");
        // An empty stored value also gives "admob"; other values are trimmed and lowercased in the
        // default locale, so " Facebook " gives "facebook", and an unknown name passes through
        // unchanged.
        return TextUtils.isEmpty(type) ? "admob" : type.trim().toLowerCase();
    }

    public static void setAdTypes(Context context, String adTypes) {
        // Stored raw; trimming and lowercasing happen only when getAdType reads it.
        putString(context, "ad_types", adTypes);
    }

    /**
     * Where the lists place native ads: the same network as the other ads.
     */
    public static String getPlacement(Context context) {
        // Always the same string as getAdType returns.
        return getAdType(context);
    }
}
