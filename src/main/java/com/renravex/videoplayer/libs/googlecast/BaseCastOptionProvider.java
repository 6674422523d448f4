/*
 * Gives the Cast framework its options. The receiver application id comes from a string resource.
 * A media notification offers skip, play/pause and stop actions. The notification and the expanded
 * controller both open BaseCastExpandActivity. An image picker chooses which metadata image to
 * show for each hint type.
 */
package com.renravex.videoplayer.libs.googlecast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.renravex.videoplayer.R;

import java.util.Arrays;
import java.util.List;

public class BaseCastOptionProvider implements OptionsProvider {

    @Override
    public @NonNull
    CastOptions getCastOptions(Context context) {

        // The compact indices 1 and 2 select toggle-playback and stop-casting from the
        // three-action list; skip-next at index 0 appears only in the expanded notification.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setSmallIconDrawableResId(R.drawable.ic_notification_24dp)
                .setActions(Arrays.asList("com.google.android.gms.cast.framework.action.SKIP_NEXT",
                        "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[]{1, 2})
                .setTargetActivityClassName(BaseCastExpandActivity.class.getName()).build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder().setImagePicker(
                        new WebImagePicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(BaseCastExpandActivity.class.getName())
                .build();

        // The receiver id is read from resources on every call, using the given context.
        return new CastOptions.Builder().setReceiverApplicationId(
                        context.getString(R.string.google_cast_app_id)).setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(@NonNull Context context) {
        // No session providers are added beyond the default Cast one.
        return null;
    }

    /**
     * Chooses between the first and second metadata image based on the requested image type.
     */
    private static class WebImagePicker extends ImagePicker {
        @Override
        public WebImage onPickImage(@NonNull MediaMetadata mediaMetadata, @NonNull ImageHints hints) {
            if (!mediaMetadata.hasImages()) {
                // Without any images there is nothing to pick, so no image is returned.
                return null;
            }

            List<WebImage> images = mediaMetadata.getImages();
            if (images.size() == 1) {
                // Only one image to choose from
                return images.get(0);
            }

            // Reached only with at least two images. The route dialog's background takes the first
            // image, and every other type takes the second.
            if (hints.getType() == ImagePicker.IMAGE_TYPE_MEDIA_ROUTE_CONTROLLER_DIALOG_BACKGROUND) {
                return images.get(0);
            } else {
                return images.get(1);
            }
        }
    }
}
