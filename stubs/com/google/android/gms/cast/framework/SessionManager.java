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
import android.content.Intent;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    public static final String EXTRA_DEVICE_NAME = "CAST_INTENT_TO_CAST_DEVICE_NAME_KEY";
    private final Context context;
    private final String category;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;

    SessionManager(Context context, String category) {
        this.context = context;
        this.category = category;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (!listeners.contains(listener)) {
            // The session class is ignored; the real manager notifies a listener only of sessions
            // of that class.
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    /**
     * Connects the device named in the intent (extra {@link #EXTRA_DEVICE_NAME}), ending any
     * current session first.
     */
    public void startSession(Intent intent) {
        endCurrentSession(true);
        String sessionId = UUID.randomUUID().toString();
        CastSession session = new CastSession(context, category, sessionId, new CastDevice(intent.getStringExtra(EXTRA_DEVICE_NAME)));
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        // Connects at once, so listeners never see onSessionStartFailed.
        session.connected = true;
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        session.connected = false;
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
