/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads). The served versions need
 * androidx.core 1.7 or later (which Debian's aapt can't compile) or Google Play services at run time, and the ad
 * service can't be reached from here. Only the members the app calls, under their real names; it answers as the
 * network does when it has no ad: every load fails with "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // Completes at once with an empty status; the real SDK initializes adapters first.
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
        }
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
