/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads). The served versions need
 * androidx.core 1.7 or later (which Debian's aapt can't compile) or Google Play services at run time, and the ad
 * service can't be reached from here. Only the members the app calls, under their real names; it answers as the
 * network does when it has no ad: every load fails with "no fill".
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    /**
     * The network has no ad: the load fails with no fill, on the main thread.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The unit ID and request are ignored; the real SDK sends the request.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", AdRequest.ERROR_DOMAIN)));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
