package unnamed;

import android.util.Log;

/**
 * The app's log, switched off in release starts by the splash screen.
 */
public class RacaLogger {
    /**
     * Logging starts on, so messages written before the splash screen switches it off still
     * appear.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into "null" instead of passing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
