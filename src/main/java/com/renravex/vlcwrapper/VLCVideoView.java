/*
 * Wraps a libVLC media player in a video layout view. Each constructor builds the LibVLC instance
 * and the player and attaches this view as the video output. setVideoPath, setVideoURI and
 * setFileDescriptor wrap a source in a Media and start playback at once. Player events go through
 * handleEvent, which keeps the prepared, ended and lastDuration state read by the getters and
 * fires the listeners. An inner audio focus controller gates start and is given focus back by
 * pause, stop and release; stop clears the per-source state, and release frees the native objects.
 */
package com.renravex.vlcwrapper;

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
import org.videolan.libvlc.util.VLCVideoLayout;

import unnamed.FileDescriptorUtils;
import unnamed.FocusRequestBuilder;
import unnamed.LibVlcOptions;
import unnamed.OnBufferUpdateListener;
import unnamed.OnCompletionListener;
import unnamed.OnErrorListener;
import unnamed.OnLiveStreamListener;
import unnamed.OnPreparedListener;
import unnamed.VlcMedia;

public class VLCVideoView extends VLCVideoLayout {

    /**
     * Kept so that initPlayer can reach the audio service and setVideoPath can open content URIs.
     */
    private final Context context;

    /**
     * Stays null when the view runs in the layout editor, because initPlayer returns early there;
     * this is why the accessors check it.
     */
    private MediaPlayer mediaPlayer = null;

    private LibVLC libVlc = null;

    /**
     * Each constructor stores the context before initPlayer, which needs it.
     */
    public VLCVideoView(@NonNull Context context) {
        super(context);
        this.context = context;
        initPlayer();
    }

    public VLCVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPlayer();
    }

    public VLCVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPlayer();
    }

    protected AudioManager audioManager;

    /**
     * When false, the focus controller reports success without calling the AudioManager and
     * ignores focus changes.
     */
    protected boolean handleAudioFocus = true;

    /**
     * Only setVideoURI writes this, so path and descriptor sources leave the previous value in
     * place.
     */
    @Nullable
    protected Uri videoUri;

    /**
     * Set on the first Vout event that reports at least one video output; gates isPlaying,
     * getCurrentPosition and getDuration.
     */
    private boolean prepared;
    /**
     * Marks a source found to be live or past its length, and stops the live-stream listener from
     * firing twice until stop clears it.
     */
    private boolean ended;
    /**
     * Length from the previous LengthChanged event, compared against the new one to detect a live
     * stream.
     */
    private long lastDuration;

    /**
     * Inner rather than static because it reads handleAudioFocus and audioManager and calls the
     * view's start and pause.
     */
    protected class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Set when a request is refused, so that a later gain delivered to this listener starts
         * playback.
         */
        protected boolean focusDenied = false;
        /**
         * Set only when this controller paused playback, so a gain does not resume a video the
         * user paused.
         */
        protected boolean pausedByFocusLoss = false;
        /**
         * Last known focus state, starting at none; requestFocus skips the system call while it
         * equals gain.
         */
        protected int focusState = AudioManager.AUDIOFOCUS_NONE;

        /**
         * The current request object is kept so the same object can be handed back on abandon.
         */
        @TargetApi(Build.VERSION_CODES.O)
        protected AudioFocusRequest focusRequest;

        /**
         * The state is reset before the system call, so a later requestFocus asks again even if
         * abandoning fails.
         */
        public boolean abandonFocus() {
            if (!handleAudioFocus) {
                return true;
            }
            if (null == audioManager) {
                return false;
            }

            focusDenied = false;
            focusState = AudioManager.AUDIOFOCUS_NONE;

            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With no request outstanding there is nothing to abandon.
                if (null == focusRequest) {
                    return true;
                }

                result = audioManager.abandonAudioFocusRequest(focusRequest);
                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
                    // Cleared only on success, so a failed abandon can be retried with the same
                    // object.
                    focusRequest = null;
                }
            } else {
                result = audioManager.abandonAudioFocus(this);
            }

            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        }

        /**
         * Returns true at once when focus handling is off or focus is already held, and false when
         * there is no audio manager.
         */
        public boolean requestFocus() {
            if (!handleAudioFocus) {
                return true;
            }
            if (focusState == AudioManager.AUDIOFOCUS_GAIN) {
                return true;
            }
            if (null == audioManager) {
                return false;
            }

            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A new request is built on every call and replaces the stored one.
                focusRequest = FocusRequestBuilder.create(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setOnAudioFocusChangeListener(this)
                        .build();

                result = audioManager.requestAudioFocus(focusRequest);
            } else {
                result = audioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }

            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
                focusState = AudioManager.AUDIOFOCUS_GAIN;
                return true;
            } else {
                focusDenied = true;
            }
            return false;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (!handleAudioFocus) {
                return;
            }
            // Repeated notifications of the same state are ignored.
            if (focusState == focusChange) {
                return;
            }

            focusState = focusChange;

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    // For AUDIOFOCUS_GAIN, focusState is already gain, so start's requestFocus
                    // returns true at once; for a transient gain, start issues a new request.
                    if (focusDenied || pausedByFocusLoss) {
                        start();
                        focusDenied = false;
                        pausedByFocusLoss = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // pause also abandons focus, which resets focusState to none, while
                    // pausedByFocusLoss stays true.
                    if (isPlaying()) {
                        pausedByFocusLoss = true;
                        pause();
                    }
                    break;
                // Ducking is treated like a transient loss: playback pauses but focus is kept, so
                // a later gain can resume it.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {
                        pausedByFocusLoss = true;
                        pauseWithFocus(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @NonNull
    protected AudioFocusController audioFocus = new AudioFocusController();

    /**
     * Runs from the player's event listener set in setMediaSource; any exception is printed rather
     * than passed back to the event dispatch.
     */
    private void handleEvent(final MediaPlayer.Event event) {
        if (null == event) {
            return;
        }
        try {
            switch (event.type) {
                case MediaPlayer.Event.Buffering:
                    break;
                // Before preparation, ended becomes true when the time is already past the length
                // (time 5000 and length 3000 give true) and false otherwise.
                case MediaPlayer.Event.Playing: {
                    if (!prepared) {
                        long duration = mediaPlayer.getLength();
                        long current = mediaPlayer.getTime();
                        ended = current > 0 && current > duration;
                    }
                    break;
                }
                case MediaPlayer.Event.Vout:
                    // A source that never reports a video output leaves prepared false, so
                    // isPlaying returns false and the position and duration getters return -1.
                    if (null != mediaPlayer && !prepared) {
                        if (event.getVoutCount() > 0) {
                            prepared = true;
                            if (null != onPreparedListener) {
                                onPreparedListener.onPrepared();
                            }
                        }
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    if (null != onErrorListener) {
                        onErrorListener.onError(new Exception("EncounteredError"));
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    if (null != onCompletionListener) {
                        onCompletionListener.onCompletion();
                    }
                    break;
                // The extra track from setAddSlave is attached when each new media opens.
                case MediaPlayer.Event.Opening:
                    addSlave();
                    break;
                // A stream counts as live when its length changes between two positive values
                // (60000 then 65000) or its time passes its length. The listener then fires once
                // until stop clears ended, and lastDuration is updated either way.
                case MediaPlayer.Event.LengthChanged: {
                    long duration = mediaPlayer.getLength();
                    long current = mediaPlayer.getTime();
                    boolean isLive = duration > 0 &&
                            lastDuration > 0 &&
                            lastDuration != duration;
                    isLive = isLive || (current > 0 && current > duration);
                    if (isLive && !ended) {
                        ended = true;
                        if (null != onLiveStreamListener) {
                            onLiveStreamListener.onLiveStream();
                        }
                    }
                    lastDuration = duration;
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    private OnCompletionListener onCompletionListener;

    @Nullable
    private OnErrorListener onErrorListener;
    @Nullable

    private OnPreparedListener onPreparedListener;

    /**
     * A value containing "://" is attached as a Uri and anything else as a path, both as slave
     * type 0.
     */
    private String slaveUri;

    private OnLiveStreamListener onLiveStreamListener;

    /**
     * Does nothing when there is no player or slaveUri is null or empty.
     */
    private void addSlave() {
        if (null != mediaPlayer) {
            if (!TextUtils.isEmpty(slaveUri)) {
                if (slaveUri.contains("://")) {
                    mediaPlayer.addSlave(0, Uri.parse(slaveUri), true);
                } else {
                    mediaPlayer.addSlave(0, slaveUri, true);
                }
            }
        }
    }

    /**
     * The listener is set before setMedia so the new media's events reach handleEvent. The local
     * media reference is released once the player has it, and play is called directly, bypassing
     * start, so no focus request or keep-screen-on happens here.
     */
    private void setMediaSource(@NonNull Media media) {
        mediaPlayer.setEventListener(event -> handleEvent(event));
        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.play();
    }

    /**
     * Skipped in the layout editor so the preview creates no native player.
     */
    public void initPlayer() {
        if(isInEditMode()){
            return;
        }

        audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        ArrayList<String> options = LibVlcOptions.getOptions(getContext());
        libVlc = new LibVLC(getContext(), options);
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.attachViews(this, null,
                true,
                true);
     }

    public boolean isEnded() {
        return ended;
    }

    /**
     * Requires preparation, so it returns false until the first video output appears even if the
     * player is running.
     */
    public boolean isPlaying() {
        return prepared && null != mediaPlayer && mediaPlayer.isPlaying();
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void onPlaybackStart() {

    }

    /**
     * The track, volume and position getters return -1 without a player; track lists return null
     * and counts return 0.
     */
    public int getAudioTrack() {
        if (null != mediaPlayer) {
            return mediaPlayer.getAudioTrack();
        }
        return -1;
    }

    public MediaPlayer.TrackDescription[] getAudioTracks() {
        if (null != mediaPlayer) {
            return mediaPlayer.getAudioTracks();
        }
        return null;
    }

    public int getAudioTracksCount() {
        if (null != mediaPlayer) {
            return mediaPlayer.getAudioTracksCount();
        }
        return 0;
    }

    /**
     * Also returns -1 before preparation, so -1 cannot tell a missing player from an unprepared
     * one.
     */
    public long getCurrentPosition() {
        if (prepared && null != mediaPlayer) {
            return mediaPlayer.getTime();
        }
        return -1;
    }

    public long getDuration() {
        if (prepared && null != mediaPlayer) {
            return mediaPlayer.getLength();
        }
        return -1;
    }

    public int getSubtitleTrack() {
        if (null != mediaPlayer) {
            return mediaPlayer.getSpuTrack();
        }
        return -1;
    }

    public MediaPlayer.TrackDescription[] getSubtitleTracks() {
        if (null != mediaPlayer) {
            return mediaPlayer.getSpuTracks();
        }
        return null;
    }

    public int getSubtitleTracksCount() {
        if (null != mediaPlayer) {
            return mediaPlayer.getSpuTracksCount();
        }
        return 0;
    }

    public int getVideoTrack() {
        if (null != mediaPlayer) {
            return mediaPlayer.getVideoTrack();
        }
        return -1;
    }

    public MediaPlayer.TrackDescription[] getVideoTracks() {
        if (null != mediaPlayer) {
            return mediaPlayer.getVideoTracks();
        }
        return null;
    }

    public int getVideoTracksCount() {
        if (null != mediaPlayer) {
            return mediaPlayer.getVideoTracksCount();
        }
        return 0;
    }


    @Nullable
    public Uri getVideoUri() {
        return videoUri;
    }

    public int getVolume() {
        if (null != mediaPlayer) {
            return mediaPlayer.getVolume();
        }
        return -1;
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void onPlaybackStop() {

    }

    public void pause() {
        pauseWithFocus(false);
    }

    /**
     * Passing true keeps audio focus, as the controller does for a transient loss; the screen-on
     * flag is cleared either way.
     */
    public void pauseWithFocus(boolean withFocus) {
        if (!withFocus) {
            audioFocus.abandonFocus();
        }
        if (null != mediaPlayer) {
            mediaPlayer.pause();
        }
        setKeepScreenOn(false);
    }


    /**
     * The released checks let this run twice without releasing twice; the player is freed before
     * the LibVLC instance it was made from.
     */
    public void release() {
        audioFocus.abandonFocus();
        if (null != mediaPlayer && !mediaPlayer.isReleased()) {
            mediaPlayer.release();
        }
        if (null != libVlc && !libVlc.isReleased()) {
            libVlc.release();
        }
    }

    /**
     * No preparation check, so a seek can be sent while the media is still opening.
     */
    public void seekTo(long millis) {
        if (null != mediaPlayer) {
            mediaPlayer.setTime(millis);
        }
    }

    public boolean selectAudioTrack(int index) {
        if (null != mediaPlayer) {
            return mediaPlayer.setAudioTrack(index);
        }
        return false;
    }

    public boolean selectSubtitleTrack(int index) {
        if (null != mediaPlayer) {
            return mediaPlayer.setSpuTrack(index);
        }
        return false;
    }

    /**
     * Forwarded to the LibVLC instance, so it covers every player made from it.
     */
    public void setUserAgent(@NonNull String url, @NonNull String userAgent) {
        if (null != libVlc) {
            libVlc.setUserAgent(url, userAgent);
        }
    }

    public boolean selectVideoTrack(int index) {
        if (null != mediaPlayer) {
            return mediaPlayer.setVideoTrack(index);
        }
        return false;
    }

    /**
     * When focus is refused nothing plays, and focusDenied lets a later gain start playback.
     */
    public void start() {
        if (!audioFocus.requestFocus()) {
            return;
        }
        if (null != mediaPlayer) {
            mediaPlayer.play();
            setKeepScreenOn(true);
        }
    }

    /**
     * The event listener is removed so late events from the old media cannot change the state
     * reset below. lastDuration returns to 0, so the next source's first LengthChanged cannot
     * count as a change.
     */
    public void stop() {
        audioFocus.abandonFocus();
        try {
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.setEventListener(null);
                final VlcMedia media = mediaPlayer.getMedia();
                if(null!=media&&!media.isReleased()){
                    media.release();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        prepared = false;
        ended = false;
        lastDuration = 0;
        setKeepScreenOn(false);
    }

    public void refreshSurfaces() {
        if (null != mediaPlayer) {
            mediaPlayer.updateVideoSurfaces();
        }
    }

    /**
     * Must be set before the source is loaded, because the slave is attached at the Opening event.
     */
    public void setAddSlave(String slaveUri) {
        this.slaveUri = slaveUri;
    }

    /**
     * A null descriptor is ignored and the current media keeps playing.
     */
    public void setFileDescriptor(@Nullable FileDescriptor fd) {
        if (null != fd) {
            Media media = new Media(libVlc, fd);
            setMediaSource(media);
        }
    }

    public void setFileDescriptor(@Nullable AssetFileDescriptor afd) {
        if (null != afd) {
            Media media = new Media(libVlc, afd);
            setMediaSource(media);
        }
    }

    /**
     * Focus is abandoned under the old setting first, so focus taken while handling was on is
     * returned before handling is turned off.
     */
    public void setHandleAudioFocus(boolean handleAudioFocus) {
        audioFocus.abandonFocus();
        this.handleAudioFocus = handleAudioFocus;
    }

    public void setOnBufferUpdateListener(@Nullable OnBufferUpdateListener listener) {
        // Buffer updates are not reported.
    }

    public void setOnCompletionListener(@Nullable OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(@Nullable OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnLiveStreamListener(OnLiveStreamListener listener) {
        onLiveStreamListener = listener;
    }

    public void setOnPreparedListener(@Nullable OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setScaleType(@NonNull MediaPlayer.ScaleType scaleType) {
        if (null != mediaPlayer) {
            mediaPlayer.setVideoScale(scaleType);
        }
    }

    public void setVideoPath(@NonNull String path) {
        FileDescriptor fd = null;
        if(path.startsWith("content://")){
            fd = FileDescriptorUtils
                    .openFd(context,Uri.parse(path),"r");
        }
        if(null==fd) {
            fd = FileDescriptorUtils
                    .fromFile(new File(path));
        }
        if(null!=fd) {
            setFileDescriptor(fd);
        }
    }

    /**
     * The uri is stored even when there is no player or it is null; only URI sources get hardware
     * decoding turned on.
     */
    public void setVideoURI(@Nullable Uri uri) {
        videoUri = uri;
        if ( null != mediaPlayer) {
            if(null!=uri) {
                Media media = new Media(libVlc, uri);
                media.setHWDecoderEnabled(true, true);
                setMediaSource(media);
            }
        }
    }

    /**
     * The value is passed to the player unchanged, with no range check here.
     */
    public void setVolume(int volume) {
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(volume);
        }
    }
}
