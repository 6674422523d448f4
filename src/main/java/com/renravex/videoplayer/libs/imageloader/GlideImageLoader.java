package com.renravex.videoplayer.libs.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images from links into views.
 */
public class GlideImageLoader {

    /**
     * Shows the placeholder until the image loads, and keeps it when the link fails.
     */
    public static void displayImage(Context context, ImageView imageView, String url, int placeholderRes) {
        // Glide binds the load to the context's lifecycle, so the load stops when that screen
        // ends.
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }
}
