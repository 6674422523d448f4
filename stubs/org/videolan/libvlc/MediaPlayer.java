/*
 * Stand-in for the VLC engine (org.videolan.android:libvlc-all). The published library carries only Android-native
 * libraries; on the JVM, constructing LibVLC calls System.exit(1) when they fail to load, which ends the test JVM.
 * This plain stand-in plays no picture or sound: it takes the media, reports opening, playing, the length read from
 * the media (a local file or a link), a position that advances with the main clock, the end and errors through the
 * events the app listens to, and has the track lists the app reads (an MP4's video, audio and subtitle tracks, added
 * subtitle files).
 * Only the members the app calls.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Plays nothing: play() opens the media once by reading its MP4 length and track types, then posts
 * Opening, Buffering, Playing, Vout and LengthChanged to the main looper. A 250 ms ticker adds
 * elapsed uptime to the time and posts TimeChanged until the length is reached, then EndReached.
 * pause() and stop() cancel the ticker, and the track lists are filled only by the first play().
 */
public class MediaPlayer {
    private static final long TICK_MS = 250;

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;

        public final int type;
        private final long arg;

        Event(int type, long arg) {
            this.type = type;
            this.arg = arg;
        }

        public int getVoutCount() {
            return (int) arg;
        }

        public float getBuffering() {
            return arg;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public enum ScaleType {
        SURFACE_BEST_FIT, SURFACE_FIT_SCREEN, SURFACE_FILL, SURFACE_16_9, SURFACE_4_3, SURFACE_ORIGINAL
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final LibVLC libVLC;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private boolean released;
    private boolean playing;
    private boolean opened;
    private long length;
    private long time;
    private long lastTick;
    private int volume = 100;
    private ScaleType scaleType = ScaleType.SURFACE_BEST_FIT;
    private final java.util.List<TrackDescription> videoTracks = new java.util.ArrayList<>();
    private final java.util.List<TrackDescription> audioTracks = new java.util.ArrayList<>();
    private final java.util.List<TrackDescription> spuTracks = new java.util.ArrayList<>();
    private int videoTrack = -1;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private final Runnable ticker = this::tick;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    /**
     * Empty here, so no video output is attached, whereas libvlc renders into the given layout.
     */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
        opened = false;
        time = 0;
        length = 0;
        videoTracks.clear();
        audioTracks.clear();
        spuTracks.clear();
        videoTrack = audioTrack = spuTrack = -1;
    }

    public IMedia getMedia() {
        return media;
    }

    private void post(int type, long arg) {
        handler.post(() -> {
            if (listener != null) {
                listener.onEvent(new Event(type, arg));
            }
        });
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        if (!opened) {
            post(Event.Opening, 0);
            // The length is read synchronously on the calling thread, so a link blocks play()
            // while the media is read; libvlc opens media asynchronously.
            length = media.readLength();
            if (length < 0) {
                post(Event.EncounteredError, 0);
                return;
            }
            opened = true;
            for (String type : media.trackTypes) {
                java.util.List<TrackDescription> tracks = "vide".equals(type) ? videoTracks : "soun".equals(type) ? audioTracks
                        : "sbtl".equals(type) || "subt".equals(type) || "text".equals(type) ? spuTracks : null;
                if (tracks != null) {
                    tracks.add(new TrackDescription(tracks.size(), null));
                }
            }
            videoTrack = videoTracks.isEmpty() ? -1 : 0;
            audioTrack = audioTracks.isEmpty() ? -1 : 0;
            post(Event.Buffering, 100);
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        post(Event.Playing, 0);
        post(Event.Vout, 1);
        post(Event.LengthChanged, length);
        handler.postDelayed(ticker, TICK_MS);
    }

    private void tick() {
        if (!playing) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        time += now - lastTick;
        lastTick = now;
        if (length > 0 && time >= length) {
            time = length;
            playing = false;
            post(Event.EndReached, 0);
            return;
        }
        post(Event.TimeChanged, time);
        handler.postDelayed(ticker, TICK_MS);
    }

    public void pause() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(ticker);
            post(Event.Paused, 0);
        }
    }

    public void stop() {
        playing = false;
        time = 0;
        handler.removeCallbacks(ticker);
        post(Event.Stopped, 0);
    }

    public void release() {
        stop();
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = Math.max(0, length > 0 ? Math.min(time, length) : time);
        lastTick = SystemClock.uptimeMillis();
    }

    public long getLength() {
        return length;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Only stores the value and always returns 0; no audio level changes, unlike libvlc.
     */
    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public void setVideoScale(ScaleType type) {
        scaleType = type;
    }

    /**
     * Empty here, as nothing is drawn.
     */
    public void updateVideoSurfaces() {
    }

    public boolean addSlave(int type, Uri uri, boolean select) {
        return addSlave(type, uri.toString(), select);
    }

    /**
     * Adds an external subtitle file as a subtitle track.
     */
    public boolean addSlave(int type, String path, boolean select) {
        // Audio slaves are refused with false here, though libvlc accepts them; a subtitle only
        // joins the track list, and its file is never read.
        if (media == null || type != Media.Slave.Type.Subtitle) {
            return false;
        }
        spuTracks.add(new TrackDescription(spuTracks.size(), Uri.parse(path).getLastPathSegment()));
        if (select) {
            spuTrack = spuTracks.size() - 1;
        }
        return true;
    }

    private static TrackDescription[] array(java.util.List<TrackDescription> tracks) {
        return tracks.isEmpty() ? null : tracks.toArray(new TrackDescription[0]);
    }

    private static boolean has(java.util.List<TrackDescription> tracks, int id) {
        for (TrackDescription track : tracks) {
            if (track.id == id) return true;
        }
        return false;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public TrackDescription[] getAudioTracks() {
        return array(audioTracks);
    }

    public int getAudioTracksCount() {
        return audioTracks.size();
    }

    public boolean setAudioTrack(int id) {
        if (!has(audioTracks, id)) return false;
        audioTrack = id;
        return true;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public TrackDescription[] getSpuTracks() {
        return array(spuTracks);
    }

    public int getSpuTracksCount() {
        return spuTracks.size();
    }

    public boolean setSpuTrack(int id) {
        if (!has(spuTracks, id)) return false;
        spuTrack = id;
        return true;
    }

    public int getVideoTrack() {
        return videoTrack;
    }

    public TrackDescription[] getVideoTracks() {
        return array(videoTracks);
    }

    public int getVideoTracksCount() {
        return videoTracks.size();
    }

    public boolean setVideoTrack(int id) {
        if (!has(videoTracks, id)) return false;
        videoTrack = id;
        return true;
    }
}
