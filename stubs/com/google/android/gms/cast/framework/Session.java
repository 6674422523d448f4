/*
 * Stand-in for the Google Cast framework's session side (play-services-cast-framework 21.2.0). The real CastContext
 * loads its implementation from Google Play services (a dynamite module), which Robolectric does not have. This plain
 * stand-in replaces only the classes that need it (CastContext, SessionManager, Session, CastSession, CastDevice,
 * RemoteMediaClient, CastButtonFactory), under their real names, with the members the app calls: it reads the
 * options of the app's OptionsProvider, connects a device when a session is started (SessionManager.startSession with
 * the device's name), receives the media the app loads, reports its player state and ends its session. The media
 * classes (MediaInfo, MediaLoadRequestData, MediaStatus...) are the real ones.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class Session {
    private final Context context;
    private final String category;
    private final String sessionId;
    boolean connected;

    protected Session(Context context, String category, String sessionId) {
        this.context = context;
        this.category = category;
        this.sessionId = sessionId;
    }

    public boolean isConnected() {
        return connected;
    }
}
