/*
 * Turns incoming push messages that carry a notification payload into a system notification.
 * onMessageReceived takes the title, body and optional image URL and passes them to
 * showNotification, which builds the notification and creates its channel on Android O and later.
 * It then either posts the notification at once or first fetches the image through a Volley queue
 * shared by all instances through a static field. Both the success and the failure callbacks of
 * that fetch end in notifyWithLargeIcon. Every post uses id 0, so a new push replaces the one
 * shown before it.
 */
package com.renravex.videoplayer.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renravex.videoplayer.R;
import com.renravex.videoplayer.RacaPlayerSplashActivity;

import java.util.Objects;

import unnamed.AndroidVersion;
import unnamed.AppUtil;
import unnamed.PrefsHelper;

public class PushMessagingService extends FirebaseMessagingService {
    /**
     * Created on the first push that has an image and kept for the life of the process; it is
     * built from the application context so that it does not hold this service.
     */
    private static RequestQueue queue;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        try {
            String imageUrl = null;
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Data-only messages have no notification part and are dropped here without being
            // shown.
            if (notification == null) return;
            if (notification.getImageUrl() != null) imageUrl = notification.getImageUrl().toString();
            showNotification(notification.getTitle(), notification.getBody(), imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String title, String message, String imgUrl) {
        try {
            // A push with no body is never shown, while a missing title is replaced further down
            // with the app name.
            if (TextUtils.isEmpty(message)) return;

            Intent intent;
            // When the stored "is_online" flag is set, the tap intent names no target; otherwise a
            // tap opens the splash activity and clears any activities above it.
            if (PrefsHelper.getBoolean(this, "is_online")) {
                intent = new Intent();
            } else {
                intent = new Intent(this, RacaPlayerSplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            int flag = PendingIntent.FLAG_ONE_SHOT;
            // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE is added
            // only where the helper reports that immutable pending intents are supported.
            if (AndroidVersion.hasImmutablePendingIntents()) flag |= PendingIntent.FLAG_IMMUTABLE;

            if (TextUtils.isEmpty(title)) title = getString(R.string.app_name);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);

            // The channel id is built from the package name so that the builder and the channel
            // created below use the same id.
            String channelId = getPackageName() + ".N3";
            Uri defSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_notification_24dp)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSound(defSoundUri)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; creating a channel again with an id that already
            // exists is allowed, so doing this on each push is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        channelId, getPackageName() + "_CHANNEL1", NotificationManager.IMPORTANCE_HIGH);
                Objects.requireNonNull(notificationManager);
                notificationManager.createNotificationChannel(channel);
            }

            // The image is fetched only for a non-empty URL beginning with "http" (which also
            // covers "https") and only while a network is available; in every other case the
            // notification is posted at once, without a large icon.
            if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http") && AppUtil.isNetworkAvailable(this)) {
                // Volley scales the decoded bitmap to fit within 200 by 200 pixels using a center
                // crop before handing it to the callback.
                ImageRequest imageRequest =
                        new ImageRequest(imgUrl, bitmap -> notifyWithLargeIcon(notificationManager, notificationBuilder, bitmap), 200, 200, ImageView.ScaleType.CENTER_CROP, null, error -> onImageError(notificationManager, notificationBuilder, error));
                // One queue, with its threads, serves every push.
                if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
                queue.add(imageRequest);
            } else {
                // Uses the same id 0 as the image path, so both paths replace any earlier push
                // notification.
                if (notificationManager != null) notificationManager.notify(0, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the lambdas in showNotification capture only the manager and the builder and not
     * the service; a null bitmap posts the notification without a large icon.
     */
    private static void notifyWithLargeIcon(NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder, Bitmap bitmap) {
        if (notificationManager != null) {
            try {
                notificationBuilder.setLargeIcon(bitmap);
                notificationManager.notify(0, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without its image the push is posted as it is.
     */
    private static void onImageError(NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder, VolleyError error) {
        notifyWithLargeIcon(notificationManager, notificationBuilder, null);
    }

}
