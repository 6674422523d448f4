package unnamed;

import android.app.Activity;

/**
 * AdMob's ads. Google's ad service can't be reached from here, so no ad fills and every step
 * goes on without one.
 */
public class AdMobAds extends InterstitialAdProvider {
    private final String testDeviceId;

    public AdMobAds(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, String testDeviceId) {
        super(activity, bannerAdUnitId, null, interstitialAdUnitId);
        this.testDeviceId = testDeviceId;
    }

    /**
     * Shows the splash interstitial when one has loaded, then goes on.
     */
    public void show(AdCloseCallback closeCallback) {
        showPopUpAd(AppUtil.canShowAds(activity), closeCallback);
    }
}
