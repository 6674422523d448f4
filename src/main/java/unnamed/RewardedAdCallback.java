package unnamed;

/**
 * Follows a rewarded ad from loading to its close.
 */
public interface RewardedAdCallback {
    /**
     * The ad closed; earned tells whether the user got the reward.
     */
    void onRewardResult(boolean earned);

    /**
     * The ad is on screen.
     */
    void onAdDisplayed();

    /**
     * The ad could not be shown.
     */
    void onAdHidden();

    /**
     * An ad is ready to show.
     */
    void onAdDismissed();

    /**
     * No ad could be loaded.
     */
    void onAdLoadFailed();
}
