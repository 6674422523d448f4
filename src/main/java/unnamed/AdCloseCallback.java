package unnamed;

/**
 * Called once an ad step is over, whether an ad was shown or not.
 */
public interface AdCloseCallback {
    /**
     * The shown providers call this at most once per show request.
     */
    void onAdClosed();
}
