/*
 * Single no-argument callback, invoked when preparation is reported.
 */
package unnamed;

public interface OnPreparedListener {
    void onPrepared();
}
