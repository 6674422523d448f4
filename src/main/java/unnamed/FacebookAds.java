/*
 * Shows Audience Network interstitials: showPopUpAd loads an ad and shows it as soon as it loads.
 * A timeout on the shared handler and the ad's own callbacks end in one close action. A boolean
 * flag makes sure the caller's callback runs only once, whichever path reaches the end first.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Audience Network's ads: pop-up interstitials that load on demand and show at once.
 */
public class FacebookAds extends PopUpAdProvider {

    public FacebookAds(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, String testDeviceId) {
        super(activity, bannerAdUnitId, interstitialAdUnitId, testDeviceId);
        // The test device is registered once, in the constructor, so that every later request from
        // this process is served test ads.
        if (!TextUtils.isEmpty(testDeviceId)) {
            AdSettings.addTestDevice(testDeviceId);
        }
    }

    /**
     * Loads an interstitial and shows it. The callback runs once: when the ad is dismissed, when
     * it fails, or when it takes longer than delayMillis to load.
     */
    @Override
    public void showPopUpAd(boolean resumeAdEnabled, AdCloseCallback closeCallback) {
        // If resume ads are turned off, ads cannot be shown, or there is no interstitial unit id,
        // the base class is called with ads turned off.
        if (!resumeAdEnabled || !AppUtil.canShowAds(activity) || TextUtils.isEmpty(interstitialAdUnitId)) {
            super.showPopUpAd(false, closeCallback);
            return;
        }
        InterstitialAd interstitialAd = new InterstitialAd(activity, interstitialAdUnitId);
        // A one-element array, so the lambda and the listener can both read and set the flag.
        // Whichever of timeout, dismissal or error comes first wins; later ones do nothing.
        boolean[] closed = {false};
        Runnable close = () -> {
            if (!closed[0]) {
                closed[0] = true;
                // This clears every pending message on the handler, including the timeout, not
                // only this ad's timeout.
                handler.removeCallbacksAndMessages(null);
                interstitialAd.destroy();
                if (closeCallback != null) closeCallback.onAdClosed();
            }
        };
        // The timeout closes the ad if it has not loaded within delayMillis, so the caller never
        // waits longer than that.
        handler.postDelayed(close, delayMillis);
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                close.run();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                RacaLogger.log("APP_ADS", "=====>facebook interstitial failed=" + adError.getErrorMessage());
                close.run();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A load that comes after the timeout has already closed is ignored. Otherwise the
                // timeout is removed before showing, so only dismissal or an error can close the
                // ad from here on.
                if (!closed[0]) {
                    handler.removeCallbacksAndMessages(null);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }
}
