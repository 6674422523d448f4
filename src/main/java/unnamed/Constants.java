package unnamed;

import com.renravex.videoplayer.R;

public class Constants {
    /**
     * The icon of each of the four scale modes of the players, in the order they cycle.
     */
    public static final int[] SCALE_ICONS = {R.drawable.ic_scale_fit, R.drawable.ic_scale_fill,
            R.drawable.ic_scale_zoom, R.drawable.ic_scale_original};
}
