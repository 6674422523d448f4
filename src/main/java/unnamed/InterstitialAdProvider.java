package unnamed;

import android.app.Activity;

/**
 * A network that shows interstitials and rewarded ads.
 */
public abstract class InterstitialAdProvider extends BaseAdProvider {
    public InterstitialAdProvider(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, String testDeviceId) {
        // Adds no state; every argument goes unchanged to the base provider.
        super(activity, bannerAdUnitId, interstitialAdUnitId, testDeviceId);
    }
}
