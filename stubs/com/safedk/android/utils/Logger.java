/*
 * Stand-in for SafeDK's call logger (com.safedk.android.utils.Logger), which an ad SDK's build tool injects and the
 * registry does not serve. Only the member the app calls: it writes the line to the log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
