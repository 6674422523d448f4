/*
 * Two no-argument callbacks, one for a granted and one for a denied permission.
 */
package unnamed;

public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
