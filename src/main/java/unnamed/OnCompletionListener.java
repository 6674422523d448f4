/*
 * Single no-argument callback, invoked when completion is reported.
 */
package unnamed;

public interface OnCompletionListener {
    void onCompletion();
}
