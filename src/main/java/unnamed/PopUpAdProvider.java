package unnamed;

import android.app.Activity;

/**
 * A network that shows only pop-up interstitials.
 */
public abstract class PopUpAdProvider extends BaseAdProvider {
    /**
     * Every id, the banner id included, is passed to BaseAdProvider unchanged.
     */
    public PopUpAdProvider(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, String testDeviceId) {
        super(activity, bannerAdUnitId, interstitialAdUnitId, testDeviceId);
    }
}
