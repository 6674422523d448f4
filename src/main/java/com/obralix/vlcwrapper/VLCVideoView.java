/*
 * Plays video through LibVLC inside a VLCVideoLayout. It turns player events into prepared,
 * completion, live-stream, buffering and error callbacks and manages Android audio focus around
 * playback. Construction creates the LibVLC instance and MediaPlayer, except in the layout editor.
 * A source set by URI, path or file descriptor is handed to the player and started at once, and
 * player events then drive the prepared, completed and lastLength state. Playback controls go
 * through the nested focus handler, and stopPlayback resets the per-media state so the next source
 * starts fresh.
 */
package com.obralix.vlcwrapper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

import unnamed.VlcOptions;
import unnamed.OnBufferUpdateListener;
import unnamed.OnCompletionListener;
import unnamed.OnErrorListener;
import unnamed.OnLiveStreamListener;
import unnamed.FileDescriptorUtils;
import unnamed.OnPreparedListener;

public class VLCVideoView extends VLCVideoLayout {

    /**
     * Tracks audio focus for the enclosing view and pauses or resumes it as the system moves
     * focus. It reads the outer handleAudioFocus and audioManager fields, so turning handling off
     * makes every method here a no-op that reports success.
     */
    protected class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

        /**
         * Set when a focus request is refused, so that a later GAIN callback starts the playback
         * that startPlayback could not.
         */
        protected boolean focusDenied = false;

        /**
         * Set when a focus loss paused content that was playing, so that regaining focus resumes
         * it.
         */
        protected boolean pausedByFocus = false;

        /**
         * Last focus state seen. onAudioFocusChange ignores a change equal to this value, and
         * requestAudioFocus skips the system call while it is AUDIOFOCUS_GAIN.
         */
        protected int focusState = AudioManager.AUDIOFOCUS_NONE;

        /**
         * Kept on API 26+ so the exact request that was granted can be abandoned later. It is
         * cleared only when abandoning succeeds.
         */
        @TargetApi(Build.VERSION_CODES.O)
        protected AudioFocusRequest focusRequest;

        public boolean abandonAudioFocus() {
            if (!handleAudioFocus) {
                return true;
            }
            if (audioManager == null) {
                return false;
            }

            // The local state is reset before the system call, so even a failed abandon lets the
            // next requestAudioFocus ask again instead of short-circuiting on GAIN.
            int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            focusDenied = false;
            focusState = AudioManager.AUDIOFOCUS_NONE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) {
                    result = audioManager.abandonAudioFocusRequest(focusRequest);
                    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
                        focusRequest = null;
                    }
                }
            } else {
                result = audioManager.abandonAudioFocus(this);
            }

            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        }

        public boolean requestAudioFocus() {

            if (!handleAudioFocus || focusState == AudioManager.AUDIOFOCUS_GAIN) {
                return true;
            }

            if (audioManager == null) {
                return false;
            }

            int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A new request is built on every call, replacing any earlier one in focusRequest.
                // It asks for full gain for media usage with this handler as the change listener.
                focusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(
                                        new AudioAttributes.Builder()
                                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                .build())
                                .setOnAudioFocusChangeListener(this)
                                .build();
                result = audioManager.requestAudioFocus(focusRequest);
            } else {
                result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }

            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
                focusState = AudioManager.AUDIOFOCUS_GAIN;
                return true;
            } else {
                // A refused request leaves focusState unchanged, so the next call asks again.
                focusDenied = true;

                return false;
            }
        }

        @Override
        public void onAudioFocusChange(int focusChange) {

            if (!handleAudioFocus || this.focusState == focusChange) {
                return;
            }
            // Stored before handling, so the startPlayback call below finds focusState already at
            // GAIN. Its requestAudioFocus then returns true without a new system request.
            this.focusState = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    // Resumes only playback this class stopped: a refused start or a focus pause.
                    // Content the user paused stays paused.
                    if (focusDenied || pausedByFocus) {
                        startPlayback();
                        focusDenied = false;
                        pausedByFocus = false;
                    }
                    break;

                // Ducking is handled like a transient loss: playback pauses rather than lowering
                // volume. keepFocus=true leaves focus registered so the regain callback can resume
                // it.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaybackActive()) {
                        pausedByFocus = true;
                        pausePlayback(true);
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss goes through pause(), which also abandons focus and resets
                    // focusState to AUDIOFOCUS_NONE.
                    if (isPlaybackActive()) {
                        pausedByFocus = true;
                        pause();
                    }
                    break;
            }
        }
    }

    private final Context context;
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * True only after the first video output appears; see the Vout case. Until then,
     * getCurrentPosition and getDuration return -1 and isPlaybackActive is false.
     */
    private boolean prepared;
    private boolean completed;
    /**
     * Length seen at the previous LengthChanged event. Zero means none yet, so the first event can
     * never count as a change.
     */
    private long lastLength;
    /**
     * Subtitle source applied on each Opening event, so it must be set before the media source.
     */
    private String slavePath;

    @Nullable
    protected Uri videoUri;

    @NonNull
    protected AudioFocusHandler audioFocus = new AudioFocusHandler();

    protected boolean handleAudioFocus = true;

    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    protected AudioManager audioManager;
    private OnBufferUpdateListener bufferListener;
    private OnLiveStreamListener liveStreamListener;
    private OnPreparedListener preparedListener;

    /**
     * Runs for every player event once setMediaSource registers it. Any exception, including one
     * thrown by a listener, is caught and printed, so event delivery continues.
     */
    private void onPlayerEvent(MediaPlayer.Event event) {

        if (event == null) {
            return;
        }

        try {

            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    if (!prepared) {

                        final long length = mediaPlayer.getLength();
                        final long currentTime = mediaPlayer.getTime();
                        // Example: time 5000 and length 4000 set completed to true. A time of 0
                        // always leaves it false.
                        completed = currentTime > 0 && currentTime > length;
                    }
                    break;
                case MediaPlayer.Event.Vout:
                    if (mediaPlayer != null && !prepared) {
                        // prepared flips once per media, at the first event reporting at least one
                        // video output. Only then does onPrepared fire, so media that never
                        // produces video output never reports prepared.
                        if (event.getVoutCount() > 0) {
                            prepared = true;
                            if (preparedListener != null) {
                                preparedListener.onPrepared();
                            }
                        }
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    if (errorListener != null) {
                        errorListener.onError(new Exception("EncounteredError"));
                    }
                    break;

                case MediaPlayer.Event.Opening:

                    // Attaching the subtitle here ties it to each newly opened media rather than
                    // to the player.
                    applySlave();
                    break;
                case MediaPlayer.Event.LengthChanged:

                    final long length = mediaPlayer.getLength();
                    final long position = mediaPlayer.getTime();
                    // A changing length or a position past the end is reported as a live stream
                    final boolean unknownLength =
                            length > 0 && lastLength > 0 && lastLength != length;
                    final boolean infinitePosition = position > 0 && position > length;

                    // completed doubles as a once-only guard: onLiveStream fires at most once
                    // until stopPlayback clears the flag, and isCompleted reports true afterwards.
                    if ((unknownLength || infinitePosition) && !completed) {
                        completed = true;
                        if (liveStreamListener != null) {
                            liveStreamListener.onLiveStream();
                        }
                    }

                    lastLength = length;
                    break;
                case MediaPlayer.Event.Buffering:
                    if (bufferListener != null) {
                        bufferListener.onBufferUpdate(event.getBuffering());
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    if (completionListener != null) {
                        completionListener.onCompletion();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is registered before setMedia so the Opening event, which applies the subtitle,
     * is seen. The local Media reference is released once the player has it. play() here bypasses
     * startPlayback, so no audio focus is requested and keep-screen-on is not set at this point.
     */
    private void setMediaSource(@NonNull final Media media) {

        mediaPlayer.setEventListener(VLCVideoView.this::onPlayerEvent);
        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.play();
    }

    private void applySlave() {

        if ( mediaPlayer != null && !TextUtils.isEmpty(slavePath)) {
            // A value containing "://" is treated as a URI; anything else is passed as a plain
            // path.
            if (slavePath.contains("://")) {
                mediaPlayer.addSlave(Media.Slave.Type.Subtitle, Uri.parse(slavePath), true);
            } else {
                mediaPlayer.addSlave(Media.Slave.Type.Subtitle, slavePath, true);
            }
        }
    }

    public VLCVideoView(@NonNull final Context context) {
        super(context);
        this.context = context;
        initPlayer();
    }

    public VLCVideoView(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPlayer();
    }

    public VLCVideoView(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPlayer();
    }

    /**
     * In the layout editor this returns before creating anything. libVlc and mediaPlayer then stay
     * null, and the null-guarded methods become no-ops.
     */
    public void initPlayer() {

        if (isInEditMode()) {
            return;
        }

        audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        ArrayList<String> options = VlcOptions.getOptions(getContext());
        libVlc = new LibVLC(getContext(), options);

        mediaPlayer = new MediaPlayer(libVlc);
        // Attaches this layout as the player's render target.
        mediaPlayer.attachViews(this, null, true, true);
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Requires prepared as well, so audio focus callbacks treat media without video output as not
     * playing.
     */
    public boolean isPlaybackActive() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getAudioTrack() {
        return mediaPlayer != null ? mediaPlayer.getAudioTrack() : -1;
    }

    public MediaPlayer.TrackDescription[] getAudioTracks() {
        return mediaPlayer != null ? mediaPlayer.getAudioTracks() : null;
    }

    public int getAudioTracksCount() {
        return mediaPlayer != null ? mediaPlayer.getAudioTracksCount() : 0;
    }

    public long getCurrentPosition() {
        return (prepared && mediaPlayer != null) ? mediaPlayer.getTime() : -1;
    }

    public long getDuration() {
        return prepared && mediaPlayer != null ? mediaPlayer.getLength() : -1;
    }

    public int getSubtitleTrack() {
        return mediaPlayer != null ? mediaPlayer.getSpuTrack() : -1;
    }

    public MediaPlayer.TrackDescription[] getSubtitleTracks() {
        return mediaPlayer != null ? mediaPlayer.getSpuTracks() : null;
    }

    public int getSubtitleTracksCount() {
        return mediaPlayer != null ? mediaPlayer.getSpuTracksCount() : 0;
    }

    public int getVideoTrack() {
        return mediaPlayer != null ? mediaPlayer.getVideoTrack() : -1;
    }

    public MediaPlayer.TrackDescription[] getVideoTracks() {
        return mediaPlayer != null ? mediaPlayer.getVideoTracks() : null;
    }

    public int getVideoTracksCount() {
        return mediaPlayer != null ? mediaPlayer.getVideoTracksCount() : 0;
    }

    @Nullable
    public Uri getVideoUri() {
        return videoUri;
    }

    public int getVolume() {
        return mediaPlayer != null ? mediaPlayer.getVolume() : -1;
    }

    public void onHidden() {

    }

    public void onVisible() {

    }

    public void pause() {

        pausePlayback(false);
    }

    /**
     * keepFocus=true is used for transient focus loss, so focus stays held and a regain callback
     * can resume playback. Otherwise focus is given up before pausing.
     */
    public void pausePlayback(final boolean keepFocus) {

        if (!keepFocus) {
            audioFocus.abandonAudioFocus();
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        setKeepScreenOn(false);
    }

    /**
     * Focus is abandoned first, then the player, then the LibVLC instance it was created from. The
     * isReleased checks keep repeated calls from releasing twice.
     */
    public void release() {

        audioFocus.abandonAudioFocus();

        if (mediaPlayer != null) {
            if (!mediaPlayer.isReleased()) {
                mediaPlayer.release();
            }
        }
        if (libVlc != null) {
            if (!libVlc.isReleased()) {
                libVlc.release();
            }
        }
    }

    public void seekTo(final long millis) {

        if (mediaPlayer != null) {
            mediaPlayer.setTime(millis);
        }
    }

    public boolean selectAudioTrack(final int index) {
        return mediaPlayer != null && mediaPlayer.setAudioTrack(index);
    }

    public boolean selectSubtitleTrack(final int index) {
        return mediaPlayer != null && mediaPlayer.setSpuTrack(index);
    }

    public void setUserAgent(@NonNull String agentName, @NonNull String userAgent) {

        if (libVlc != null) {
            libVlc.setUserAgent(agentName, userAgent);
        }
    }

    public boolean selectVideoTrack(final int index) {
        return mediaPlayer != null && mediaPlayer.setVideoTrack(index);
    }

    public void startPlayback() {

        // Plays only when focus is granted or handling is off. After a refusal, focusDenied lets a
        // later GAIN callback start playback instead.
        if (audioFocus.requestAudioFocus()) {
            if (mediaPlayer != null) {
                mediaPlayer.play();
                setKeepScreenOn(true);
            }
        }
    }

    public void stopPlayback() {

        audioFocus.abandonAudioFocus();

        try {
            if (mediaPlayer != null) {

                mediaPlayer.stop();
                // The listener is detached so no further events from this media reach
                // onPlayerEvent. The player's current media is then released if it is still held.
                mediaPlayer.setEventListener(null);
                IMedia media = mediaPlayer.getMedia();
                if (media != null) {
                    if (!media.isReleased()) {
                        media.release();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset so the next source goes through prepared, completion and live-stream detection
        // again from a clean start.
        prepared = false;
        completed = false;
        lastLength = 0;

        setKeepScreenOn(false);
    }

    public void updateSurfaces() {

        if (mediaPlayer != null) {
            mediaPlayer.updateVideoSurfaces();
        }
    }

    /**
     * Only stored; it takes effect at the next Opening event.
     */
    public void setAddSlave(String path){
        this.slavePath = path;
    }

    public void setFileDescriptor(@Nullable final AssetFileDescriptor descriptor) {

        // A null descriptor is ignored, leaving the current source untouched.
        if (descriptor != null) {
            setMediaSource(new Media(libVlc, descriptor));
        }
    }

    public void setFileDescriptor(@Nullable final FileDescriptor descriptor) {

        if (descriptor != null) {
            setMediaSource(new Media(libVlc, descriptor));
        }
    }

    public void setHandleAudioFocus(final boolean onOff) {

        // Focus is abandoned while the old flag still applies, so switching handling off first
        // gives up focus that is held. If handling was already off, the call returns immediately.
        audioFocus.abandonAudioFocus();
        handleAudioFocus = onOff;
    }

    public void setOnBufferUpdateListener(
            @Nullable final OnBufferUpdateListener listener) {
        bufferListener = listener;
    }

    public void setOnCompletionListener(
            @Nullable final OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(@Nullable final OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnLiveStreamListener(final OnLiveStreamListener listener) {
        liveStreamListener = listener;
    }

    public void setOnPreparedListener(
            @Nullable final OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setScaleType(@NonNull final MediaPlayer.ScaleType scale) {

        if (mediaPlayer != null) {
            mediaPlayer.setVideoScale(scale);
        }
    }

    public void setVideoPath(@NonNull final String path) {

        if (path.startsWith("content://")) {

            FileDescriptor descriptor = FileDescriptorUtils.openUri(context,
                    Uri.parse(path), "r");

            if (descriptor != null) {
                setFileDescriptor(descriptor);
                return;
            }

            // else process normally
        }

        // If neither open gives a descriptor, nothing is played and no error is reported. videoUri
        // is not updated on this path.
        FileDescriptor descriptor = FileDescriptorUtils.openFile(new File(path));

        if (descriptor != null) {
            setFileDescriptor(descriptor);
        }
    }

    public void setVideoURI(@Nullable final Uri uri) {
        // The URI is stored even when it is null or there is no player, so getVideoUri reflects
        // the last call.
        videoUri = uri;
        if (mediaPlayer != null && uri != null) {
            Media media = new Media(libVlc, uri);
            // Enables hardware decoding for this media before it is handed to the player.
            media.setHWDecoderEnabled(true, true);
            setMediaSource(media);
        }
    }

    public void setVolume(final int volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume);
        }
    }

}
