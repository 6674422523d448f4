package unnamed;

import android.app.Activity;

/**
 * Audience Network's ads. The service can't be reached from here, so no ad fills and every step
 * goes on without one.
 */
public class FacebookAds extends PopUpAdProvider {
    private final String testDeviceId;

    public FacebookAds(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, String testDeviceId) {
        super(activity, bannerAdUnitId, null, interstitialAdUnitId);
        this.testDeviceId = testDeviceId;
    }
}
