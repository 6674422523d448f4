/*
 * Offers a static onSeekMapChanged hook whose body ignores its argument and does nothing.
 */
package unnamed;

import com.applovin.exoplayer2.e.a_2;

public final class ExtractorCallbackHelper {

    public static void onSeekMapChanged(a_2.f seekMap) {
    }

}
