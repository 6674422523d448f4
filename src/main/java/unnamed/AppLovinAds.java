/*
 * Wraps the AppLovin MAX SDK to give one activity banner, MREC, pop-up interstitial, looping
 * interstitial and rewarded ads. The constructor starts SDK initialization. Each load method then
 * creates an SDK ad object and keeps it in a field, where the show methods and destroy later use
 * it and release it. Banner and MREC views are added to a container passed in by the caller, and a
 * failed load or display hides that container. The rewarded ad reloads itself after it is hidden.
 * The pop-up interstitial shows as soon as it loads, unless a delayed handler task clears it
 * first.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.renravex.videoplayer.R;

public class AppLovinAds extends BaseAdProvider {
    /**
     * Reset to false when a rewarded load starts and set to true when the SDK reports the reward.
     * Its value is passed to the callback when the rewarded ad is hidden.
     */
    private boolean rewardEarned;
    /**
     * Holds the banner view currently in a container. Each loadBanner call that passes its guard
     * destroys the old view and replaces it.
     */
    private MaxAdView bannerAdView;
    private MaxAdView mrecAdView;
    /**
     * A new instance is made for every pop-up request that is allowed to load. clearPopUpAd and
     * destroy set it back to null.
     */
    private MaxInterstitialAd popUpInterstitialAd;
    /**
     * Made once by loadLoopInterstitial and then reused. showLoopInterstitial loads it again after
     * each show.
     */
    private MaxInterstitialAd loopInterstitialAd;
    /**
     * Null means the next loadRewardedAd call must get a fresh instance. The listener sets it back
     * to null after a hide, a load failure or a display failure.
     */
    private MaxRewardedAd rewardedAd;

    /**
     * Passes null as the base class's fourth argument. It starts SDK initialization here, so
     * initialization is already under way before any load call.
     */
    public AppLovinAds(Activity activity, String bannerId, String interstitialId) {
        super(activity, bannerId, interstitialId, null);
        initSdk();
    }

    /**
     * Sets the mediation provider to "max" and turns off verbose logging before initializeSdk, so
     * both settings are in place when initialization runs.
     */
    private void initSdk() {
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(false);
        AppLovinSdk.initializeSdk(activity, configuration -> {
            onSdkInitialized(configuration);
        });
    }

    private static void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        RacaLogger.log("APP_ADS", "======>init AppLovinSdk=" + configuration);
    }

    /**
     * Run by the delayed handler task when the pop-up has not loaded in time. The listener is
     * removed before destroy, so the old listener no longer gets SDK events. The close callback is
     * called even when there was no ad to clear.
     */
    private void clearPopUpAd(AdCloseCallback closeCallback) {
        if (popUpInterstitialAd != null) {
            popUpInterstitialAd.setListener(null);
            popUpInterstitialAd.destroy();
            popUpInterstitialAd = null;
        }

        if (closeCallback != null) {
            closeCallback.onAdClosed();
        }
    }

    /**
     * True only when an instance exists and the SDK reports it has finished loading.
     */
    @Override
    public boolean isRewardedAdReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void destroy() {
        // The base class teardown runs before the SDK objects here are released.
        super.destroy();
        // All releases share one try, so an exception from one SDK object skips the releases after
        // it. Interstitials lose their listener, so no callback reaches a destroyed host; the
        // pop-up one is destroyed too.
        try {
            if (bannerAdView != null) {
                bannerAdView.destroy();
            }
            if (rewardedAd != null) {
                rewardedAd.destroy();
            }
            if (mrecAdView != null) {
                mrecAdView.destroy();
            }
            if (popUpInterstitialAd != null) {
                popUpInterstitialAd.setListener(null);
                popUpInterstitialAd.destroy();
            }
            // The field is cleared even when it was already null, so a later pop-up request starts
            // from nothing.
            popUpInterstitialAd = null;

            if (loopInterstitialAd != null) {
                loopInterstitialAd.setListener(null);
            }
            loopInterstitialAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadBanner(ViewGroup container, boolean shouldLoadBannerAd) {
        // Returns early when the banner is off or has no id, ads are not allowed, there is no
        // container, or the container already has a child, so repeat calls never stack banners.
        // Only an empty container is hidden.
        if (!shouldLoadBannerAd || !AppUtil.canShowAds(activity) || TextUtils.isEmpty(bannerAdUnitId)
                || container == null || container.getChildCount() > 0) {
            if (container != null && container.getChildCount() == 0) {
                container.setVisibility(View.GONE);
            }
            return;
        }

        // This line is reached only with an empty container. Any earlier banner is destroyed
        // before the field is overwritten, so it does not stay alive without a reference.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        bannerAdView = new MaxAdView(bannerAdUnitId, activity);

        // Width fills the parent, and the height comes from the banner_height dimension resource
        // converted to pixels.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        container.addView(bannerAdView, params);

        // Only a load failure or a display failure has an effect: it hides the container. The
        // other callbacks are left empty.
        bannerAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError errorCode) {
                RacaLogger.log("APP_ADS", "=====>applovin onAdDisplayFailed errorCode=" + errorCode);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
                RacaLogger.log("APP_ADS", "=====>applovin onAdLoadFailed errorCode=" + errorCode);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }
        });

        // Display Banner ads
        container.setVisibility(View.VISIBLE);
        // The listener is attached before loading, so failures reach it. The container was made
        // visible first, so it stays shown unless a failure hides it.
        bannerAdView.loadAd();
    }

    @Override
    public void loadLoopInterstitial() {
        try {
            if (AppUtil.canShowAds(activity)) {
                if (loopInterstitialAd == null) {
                    if (!TextUtils.isEmpty(interstitialAdUnitId)) {
                        loopInterstitialAd = new MaxInterstitialAd(interstitialAdUnitId, activity);
                        loopInterstitialAd.loadAd();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMrec(ViewGroup container, boolean shouldLoadMrecAds) {
        // Uses the same guard as loadBanner, with the MREC flag and unit id: it returns early and
        // hides the container only when that container is empty.
        if (!shouldLoadMrecAds || !AppUtil.canShowAds(activity) || TextUtils.isEmpty(mrecAdUnitId)
                || container == null || container.getChildCount() > 0) {
            if (container != null && container.getChildCount() == 0) {
                container.setVisibility(View.GONE);
            }
            return;
        }

        // Destroys the previous MREC view before replacing it, for the same reason as the banner.
        if (mrecAdView != null) {
            mrecAdView.destroy();
        }
        mrecAdView = new MaxAdView(mrecAdUnitId, MaxAdFormat.MREC, activity);

        // Uses a fixed 300x250 dp size converted to pixels, centred in the container by
        // CENTER_IN_PARENT.
        int width = AppLovinSdkUtils.dpToPx(activity, 300);
        int height = AppLovinSdkUtils.dpToPx(activity, 250);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width,
                height
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The layout params are set on the view before addView, so the container lays it out with
        // them.
        mrecAdView.setLayoutParams(params);
        container.addView(mrecAdView);

        mrecAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError errorCode) {
                RacaLogger.log("APP_ADS", "=======>medium applovin errorCode=" + errorCode);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
                RacaLogger.log("APP_ADS", "=======>medium applovin onAdLoadFailed=" + errorCode);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }
        });

        container.setVisibility(View.VISIBLE);
        // The container is shown before the load starts. Either failure callback above hides it
        // again.
        mrecAdView.loadAd();
    }

    @Override
    public void loadRewardedAd(RewardedAdCallback rewardCallback) {
        // Returns without calling the callback when ads are not allowed or no rewarded unit id is
        // set.
        if (!AppUtil.canShowAds(activity) || TextUtils.isEmpty(rewardedAdUnitId)) {
            return;
        }

        // Does nothing while an instance exists, so repeat calls do not start a second load or
        // replace the listener.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(rewardedAdUnitId, activity);
            // The listener captures this call's callback. Later results, including those triggered
            // by showRewardedAd, go to this callback.
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    RacaLogger.log("APP_ADS", "======>applovin reward onAdLoaded");
                    if (rewardCallback != null) {
                        rewardCallback.onAdDismissed();
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                }

                // Reports whether the reward was earned, then drops the instance and loads a new
                // one with the same callback, so the next ad starts loading as soon as this one
                // closes.
                @Override
                public void onAdHidden(MaxAd ad) {
                    RacaLogger.log("APP_ADS", "======>applovin reward onAdHidden");
                    if (rewardCallback != null) {
                        rewardCallback.onRewardResult(rewardEarned);
                    }

                    rewardedAd = null;
                    loadRewardedAd(rewardCallback);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
                    // Dropping the instance lets the next loadRewardedAd call try again instead of
                    // returning early.
                    rewardedAd = null;
                    if (rewardCallback != null) {
                        rewardCallback.onAdLoadFailed();
                    }
                    RacaLogger.log("APP_ADS", "======>applovin reward onAdLoadFailed=" + errorCode);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError errorCode) {
                    RacaLogger.log("APP_ADS", "======>applovin reward onAdDisplayFailed=" + errorCode);
                    // The failed instance is dropped, so the next load call gets a fresh one.
                    rewardedAd = null;
                    if (rewardCallback != null) {
                        rewardCallback.onAdHidden();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    RacaLogger.log("APP_ADS", "======>applovin reward onUserEarnedReward");
                    rewardEarned = true;
                    if (rewardCallback != null) {
                        rewardCallback.onAdDisplayed();
                    }
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad) {
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                }
            });
            rewardedAd.loadAd();
            // Cleared for the new ad, so a reward earned from the previous ad is not reported
            // again.
            rewardEarned = false;
        }

    }

    @Override
    public void showPopUpAd(boolean resumeAdEnabled, AdCloseCallback closeCallback) {
        // When ads are not allowed, the caller is released at once through the close callback.
        if (!AppUtil.canShowAds(activity)) {
            if (closeCallback != null) {
                closeCallback.onAdClosed();
            }
            return;
        }

        // With resumeAdEnabled set, any previous pop-up is destroyed and a new one is loaded. It
        // is shown as soon as the load completes.
        if (resumeAdEnabled) {
            if (popUpInterstitialAd != null) {
                popUpInterstitialAd.destroy();
            }
            popUpInterstitialAd = new MaxInterstitialAd(interstitialAdUnitId, activity);
            popUpInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError errorCode) {
                    RacaLogger.log("APP_ADS", "========> applovin pop up ads onAdDisplayFailed=" + errorCode);
                    // Cancels the pending timeout task, so clearPopUpAd does not call the close
                    // callback a second time. It also removes any other pending handler messages.
                    handler.removeCallbacksAndMessages(null);
                    // An exception thrown by the caller's callback is caught and printed, so it
                    // does not leave the SDK callback.
                    try {
                        if (closeCallback != null) {
                            closeCallback.onAdClosed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
                    RacaLogger.log("APP_ADS", "========> applovin pop up ads onAdLoadFailed=" + errorCode);
                    handler.removeCallbacksAndMessages(null);
                    try {
                        if (closeCallback != null) {
                            closeCallback.onAdClosed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    // The caller continues only after the user dismisses the shown ad.
                    if (closeCallback != null) {
                        closeCallback.onAdClosed();
                    }
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Cancels the timeout before showing, so clearPopUpAd cannot destroy an ad
                    // that is about to be on screen.
                    handler.removeCallbacksAndMessages(null);
                    try {
                        // Shows only if the field still holds a ready instance. After a timeout
                        // the field is null, so nothing is shown.
                        if (popUpInterstitialAd != null && popUpInterstitialAd.isReady()) {
                            popUpInterstitialAd.showAd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            popUpInterstitialAd.loadAd();
            // Give up on the pop-up if it has not loaded in time
            handler.postDelayed(() -> clearPopUpAd(closeCallback), delayMillis);
        } else {
            // With resumeAdEnabled false, nothing is loaded and the caller continues at once.
            if (closeCallback != null) {
                closeCallback.onAdClosed();
            }
        }
    }

    /**
     * Shows only an instance that is already loaded. A new listener that captures this call's
     * callback replaces the old one on each show.
     */
    @Override
    public void showLoopInterstitial(AdCloseCallback closeCallback) {
        if (loopInterstitialAd != null && loopInterstitialAd.isReady()) {
            loopInterstitialAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError errorCode) {
                    RacaLogger.log("APP_ADS", "====>applovin loop onAdDisplayFailed=" + errorCode);
                    // Closes and reloads as when the ad is hidden.
                    onAdHidden(ad);
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
                    RacaLogger.log("APP_ADS", "====>applovin loop onAdLoadFailed=" + errorCode);
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    try {
                        // Once loopStopped is set, a hidden ad neither calls the close callback
                        // nor reloads, so the loop ends.
                        if (!loopStopped) {
                            if (closeCallback != null) {
                                closeCallback.onAdClosed();
                            }
                            // Reloads after the close callback, so the next showLoopInterstitial
                            // call can find a ready ad.
                            loopInterstitialAd.loadAd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                }
            });
            loopInterstitialAd.showAd();
        } else {
            // An ad whose load failed is loaded again for the next show.
            if (loopInterstitialAd != null) {
                loopInterstitialAd.loadAd();
            }
            // When nothing is ready, the caller continues straight away instead of waiting for an
            // ad.
            if (closeCallback != null) {
                closeCallback.onAdClosed();
            }
        }
    }

    /**
     * Shows whatever instance exists. Results go to the callback that was given to loadRewardedAd.
     */
    @Override
    public void showRewardedAd(RewardedAdCallback callback) {
        if (rewardedAd != null) {
            rewardedAd.showAd();
        }
    }
}
