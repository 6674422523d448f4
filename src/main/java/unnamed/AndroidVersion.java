/*
 * Static checks against the running API level, plus one read of the global developer-options
 * setting.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks of the Android version the app runs on, and of the developer options.
 */
public class AndroidVersion {

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Scoped storage is taken to start with Android 10 (API 29), the same test as isAtLeastQ.
     */
    public static boolean isScopedStorage() {
        return isAtLeastQ();
    }

    public static boolean isAndroid13OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean hasImmutablePendingIntents() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isDeveloperModeEnabled(Context context) {
        // The setting defaults to 0 when absent, so a device without it counts as developer mode
        // off; any non-zero value counts as on.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }
}
