/*
 * Single no-argument callback, invoked on a single tap.
 */
package unnamed;

public interface OnSingleTapListener {
    void onSingleTap();
}
