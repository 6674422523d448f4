package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network's ads for a screen: banner, medium rectangle, interstitials and rewarded ads.
 * This base behaves as a network with no ad to fill: nothing loads, an empty ad place is hidden,
 * and every show hands on to its callback at once, so each place goes on without an ad.
 */
public abstract class BaseAdProvider {
    protected Activity activity;
    protected String bannerAdUnitId;
    protected String mrecAdUnitId;
    protected String interstitialAdUnitId;
    protected String rewardedAdUnitId;
    protected String nativeAdUnitId;
    /**
     * The main looper is used, so timeouts and posted callbacks run on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * How long a pop-up ad may take to load before the flow goes on without it.
     */
    protected long delayMillis = 5000L;
    /**
     * destroy sets this to true, and nothing here sets it back.
     */
    protected boolean loopStopped;

    /**
     * The ids of the places the app fills (an empty one asks its network nothing) and the test
     * device, which each network registers itself. The medium, rewarded and native ads have no id.
     */
    public BaseAdProvider(Activity activity, String bannerAdUnitId, String interstitialAdUnitId, String testDeviceId) {
        // testDeviceId is not stored here.
        this.activity = activity;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    /**
     * This base never sets nativeAdUnitId, so it stays null unless a subclass assigns it.
     */
    public String getAdId() {
        return nativeAdUnitId;
    }

    public boolean isRewardedAdReady() {
        return false;
    }

    public void loadBanner(ViewGroup container, boolean shouldLoadBannerAd) {
        hideEmpty(container);
    }

    public void loadMrec(ViewGroup container, boolean shouldLoadMrecAds) {
        hideEmpty(container);
    }

    private static void hideEmpty(ViewGroup container) {
        // Only an empty container is hidden. One that already holds an ad stays visible.
        if (container != null && container.getChildCount() == 0) {
            container.setVisibility(View.GONE);
        }
    }

    public void loadLoopInterstitial() {
    }

    public void loadRewardedAd(RewardedAdCallback rewardCallback) {
        if (rewardCallback != null) {
            // There are no rewarded ads here, so loading reports failure at once.
            rewardCallback.onAdLoadFailed();
        }
    }

    public void showPopUpAd(boolean resumeAdEnabled, AdCloseCallback closeCallback) {
        if (closeCallback != null) {
            closeCallback.onAdClosed();
        }
    }

    public void showLoopInterstitial(AdCloseCallback closeCallback) {
        if (closeCallback != null) {
            closeCallback.onAdClosed();
        }
    }

    public void showRewardedAd(RewardedAdCallback rewardCallback) {
        if (rewardCallback != null) {
            // This reports the ad as hidden without a reward.
            rewardCallback.onAdHidden();
        }
    }

    public void destroy() {
        loopStopped = true;
        // Every pending post on the handler is dropped, including the pop-up ad timeouts.
        handler.removeCallbacksAndMessages(null);
    }
}
