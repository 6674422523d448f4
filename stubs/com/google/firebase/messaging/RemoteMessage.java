/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging). The published 24.0.1 needs
 * firebase-installations 17.2.0 and jars of Play services that the registry does not serve, and no Firebase
 * project backs this build. Only the members the app calls, under their real names: a message read from the
 * extras of the MESSAGING_EVENT intent (gcm.notification.title, .body and .image).
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    @Nullable
    public Notification getNotification() {
        return isNotification(bundle) ? new Notification(bundle) : null;
    }

    static boolean isNotification(Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.") || key.startsWith("gcm.n.")) {
                return true;
            }
        }
        return false;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String imageUrl;

        Notification(Bundle bundle) {
            title = get(bundle, "title");
            body = get(bundle, "body");
            imageUrl = get(bundle, "image");
        }

        private static String get(Bundle bundle, String key) {
            String value = bundle.getString("gcm.notification." + key);
            return value != null ? value : bundle.getString("gcm.n." + key);
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getBody() {
            return body;
        }

        @Nullable
        public Uri getImageUrl() {
            return imageUrl != null ? Uri.parse(imageUrl) : null;
        }
    }
}
