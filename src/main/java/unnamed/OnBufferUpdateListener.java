/*
 * Callback that receives a buffering progress value as a float.
 */
package unnamed;

public interface OnBufferUpdateListener {
    void onBufferUpdate(float percent);
}
