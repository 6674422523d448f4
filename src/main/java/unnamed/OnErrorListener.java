/*
 * Callback given the exception of a failure; it answers with a boolean.
 */
package unnamed;

public interface OnErrorListener {
    boolean onError(Exception e);
}
