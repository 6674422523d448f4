/*
 * Builds a Glide transformation that rounds a bitmap's corners by a radius in pixels.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ImageUtil {

    public static Transformation<Bitmap> roundedCorners(int radius) {
        return new RoundedCorners(radius);
    }
}
