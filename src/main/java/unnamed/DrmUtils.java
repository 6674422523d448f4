package unnamed;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;

import java.util.Locale;
import java.util.UUID;

public class DrmUtils {

    /**
     * The DRM scheme of a type such as "widevine", "clearkey" or "playready"; what follows an
     * underscore (a size hint like "widevine_1280x720") is ignored. Widevine when unknown.
     */
    public static UUID getDrmUuid(String drmType) {
        // A null or empty type falls to the default. For example, "ClearKey_640x360" gives
        // "clearkey". Locale.US keeps lower-casing the same in every device locale.
        String scheme = TextUtils.isEmpty(drmType) ? "" : drmType.split("_")[0].toLowerCase(Locale.US);
        switch (scheme) {
            case "clearkey":
                return C.CLEARKEY_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            default:
                return C.WIDEVINE_UUID;
        }
    }
}
