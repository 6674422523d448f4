/*
 * Shows AdMob interstitials on request, with a time limit so that a slow or failed ad does not
 * hold up the caller. showPopUpAd arms a timeout on the provider's handler, starts a load, and
 * either shows the loaded ad or gives up. A single close runnable, guarded by a flag, ends the
 * step through whichever comes first: the timeout, the dismissal, a show failure or a load
 * failure. When ads are off, there is no network or there is no unit id, the step goes to the
 * parent's showPopUpAd with ads disabled.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * AdMob's ads: interstitials that load on demand and show at once.
 */
public class AdMobAds extends InterstitialAdProvider {

    public AdMobAds(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, String testDeviceId) {
        super(activity, bannerAdUnitId, interstitialAdUnitId, testDeviceId);
        // The test device joins the shared AdsHelper list, which goes into the request
        // configuration when ads start; that list ignores repeats.
        if (!TextUtils.isEmpty(testDeviceId)) {
            AdsHelper.getInstance().addTestDevice(testDeviceId);
        }
    }

    /**
     * Shows the splash interstitial when one loads, then goes on.
     */
    public void show(AdCloseCallback closeCallback) {
        showPopUpAd(true, closeCallback);
    }

    /**
     * Loads an interstitial and shows it. The callback runs once: when the ad closes, when it
     * fails, or when it takes longer than delayMillis to load.
     */
    @Override
    public void showPopUpAd(boolean resumeAdEnabled, AdCloseCallback closeCallback) {
        if (!resumeAdEnabled || !AppUtil.canShowAds(activity) || TextUtils.isEmpty(interstitialAdUnitId)) {
            super.showPopUpAd(false, closeCallback);
            return;
        }
        // A one-element array lets the lambdas flip the flag; once it is true, later triggers do
        // nothing, so the callback runs at most once.
        boolean[] closed = {false};
        Runnable close = () -> {
            if (!closed[0]) {
                closed[0] = true;
                // Clears every pending post on the provider's handler, the timeout included.
                handler.removeCallbacksAndMessages(null);
                if (closeCallback != null) closeCallback.onAdClosed();
            }
        };
        // Timeout: with the default 5000 ms, a load that finishes at 6 s finds closed already set
        // and its ad is dropped unshown.
        handler.postDelayed(close, delayMillis);
        InterstitialAd.load(activity, interstitialAdUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                if (closed[0]) {
                    return;
                }
                // The ad arrived in time, so the timeout is cancelled; from here only a dismissal
                // or a show failure ends the step.
                handler.removeCallbacksAndMessages(null);
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        close.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        close.run();
                    }
                });
                ad.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                RacaLogger.log("APP_ADS", "=====>admob interstitial failed=" + loadAdError);
                close.run();
            }
        });
    }
}
