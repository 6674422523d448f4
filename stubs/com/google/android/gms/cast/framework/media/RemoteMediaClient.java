/*
 * Stand-in for the Google Cast framework's session side (play-services-cast-framework 21.2.0). The real CastContext
 * loads its implementation from Google Play services (a dynamite module), which Robolectric does not have. This plain
 * stand-in replaces only the classes that need it (CastContext, SessionManager, Session, CastSession, CastDevice,
 * RemoteMediaClient, CastButtonFactory), under their real names, with the members the app calls: it reads the
 * options of the app's OptionsProvider, connects a device when a session is started (SessionManager.startSession with
 * the device's name), receives the media the app loads, reports its player state and ends its session. The media
 * classes (MediaInfo, MediaLoadRequestData, MediaStatus...) are the real ones.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;

    public void registerCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * The device receives the media: it reports loading, then playing (or paused without
     * autoplay).
     */
    public void load(MediaLoadRequestData loadRequestData) {
        // Returns nothing, where the real load returns a PendingResult; only the request's media
        // info and autoplay flag are used.
        mediaInfo = loadRequestData.getMediaInfo();
        setState(MediaStatus.PLAYER_STATE_LOADING);
        boolean autoplay = Boolean.TRUE.equals(loadRequestData.getAutoplay());
        handler.post(() -> setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED));
    }

    public void togglePlayback() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            setState(MediaStatus.PLAYER_STATE_PAUSED);
        } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            setState(MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    public void stop() {
        setState(MediaStatus.PLAYER_STATE_IDLE);
    }

    private void setState(int state) {
        playerState = state;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }
}
