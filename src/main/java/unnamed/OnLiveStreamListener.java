/*
 * Single no-argument callback named for a live stream.
 */
package unnamed;

public interface OnLiveStreamListener {
    void onLiveStream();
}
