package unnamed;

import android.Manifest;

/**
 * What the screens that list the phone's videos need: the permissions to read them.
 */
public interface FragmentContract {
    /**
     * Asked for on Android 13 and later, where reading videos has its own permission.
     */
    String[] permissionsAndroid13 = {Manifest.permission.READ_MEDIA_VIDEO};
    /**
     * Writing is asked for only where the manifest declares it: before scoped storage.
     */
    String[] permissionsLegacy = AndroidVersion.isScopedStorage()
            ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
