package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Glide request options of the app's images.
 */
public final class ImageOptions extends BaseRequestOptions<ImageOptions> {

    /**
     * The app's image defaults: crop to fill the view.
     */
    @NonNull
    public ImageOptions defaults() {
        // Returns the options typed as ImageOptions, so calls can be chained.
        return centerCrop();
    }
}
