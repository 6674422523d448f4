package unnamed;

import com.renravex.videoplayer.R;

/**
 * The icon arrays are indexed by a player's scale index. Each must keep the length and order of
 * that player's list, or the wrong icon shows.
 */
public class Constants {
    /**
     * The icon of each scale mode of the EXO player, in the order of its RESIZE_MODES: fill, zoom,
     * fixed width, fit.
     */
    public static final int[] SCALE_ICONS = {R.drawable.ic_scale_fill, R.drawable.ic_scale_zoom,
            R.drawable.ic_scale_original, R.drawable.ic_scale_fit};

    /**
     * The icon of each scale type of the VLC player, in the order of its scaleTypes: fill, best
     * fit, fit screen, original.
     */
    public static final int[] SCALE_TYPE_ICONS = {R.drawable.ic_scale_fill, R.drawable.ic_scale_fit,
            R.drawable.ic_scale_zoom, R.drawable.ic_scale_original};
}
