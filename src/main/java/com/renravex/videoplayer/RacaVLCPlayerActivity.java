/*
 * Plays a video through a VLC-backed view by filling in the playback, seek, scale, mute and
 * lifecycle hooks the base player activity calls, each one casting the shared playerView to
 * VLCVideoView. initPlayer routes the view's prepared, error, completion and live-stream events
 * back into base-class callbacks. loadVideoSource stops any current media, sets the user agent,
 * attaches an external subtitle for online sources and then hands over a URI or a file path. The
 * menu's track items open a single-choice dialog that turns the chosen row back into a VLC track
 * id. The scale type is stored as an index into scaleTypes under one preference key, shared by
 * toggleScale and refreshControls.
 */
package com.renravex.videoplayer;

import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.vlcwrapper.VLCVideoView;
import com.renravex.videoplayer.model.VideoModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.videolan.libvlc.MediaPlayer;

import unnamed.AppUtil;
import unnamed.Constants;
import unnamed.PrefsHelper;

public class RacaVLCPlayerActivity extends
        BaseVideoPlayerActivity {

    /**
     * The stored preference index picks an entry from this array, so with the default index of 1
     * the surface uses SURFACE_BEST_FIT.
     */
    public static final MediaPlayer.ScaleType[] scaleTypes = new MediaPlayer.ScaleType[]{
            MediaPlayer.ScaleType.SURFACE_FILL,
            MediaPlayer.ScaleType.SURFACE_BEST_FIT,
            MediaPlayer.ScaleType.SURFACE_FIT_SCREEN,
            MediaPlayer.ScaleType.SURFACE_ORIGINAL
    };

    @Override
    @NonNull
    public View createPlayerView() {
        return new VLCVideoView(this);
    }

    /**
     * The index passed in is a VLC track id taken from TrackDescription.id, not a dialog row;
     * onTrackChosen does the row-to-id mapping.
     */
    private void selectAudioTrack(int index){
        ((VLCVideoView) playerView).selectAudioTrack(index);
    }

    private void selectVideoTrack(int index){
        ((VLCVideoView) playerView).selectVideoTrack(index);
    }

    private void selectSubtitleTrack(int index){
        ((VLCVideoView) playerView).selectSubtitleTrack(index);
    }

    @Override
    public long getPosition() {
        return ((VLCVideoView) playerView).getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return ((VLCVideoView) playerView).getDuration();
    }

    /**
     * Unmuting always sets the volume to 100, so any other earlier level is not restored.
     */
    @Override
    public void setMuted(boolean value) {
        ((VLCVideoView) playerView).setVolume(value ? 0 : 100);
    }

    /**
     * Every error reaches onPlaybackError and false goes back to the view's error listener; the
     * exception itself is not inspected.
     */
    private boolean handlePlaybackError(Exception e) {
        onPlaybackError();
        return false;
    }

    @Override
    public String buildUserAgent(@NonNull String url) {
        // A user agent carried by the current video wins over the built one.
        if(currentVideo != null && currentVideo.hasUserAgent()) {
            return currentVideo.getUserAgent();
        }
        String userAgent = "Raca Player/1.0." + AppUtil.getVersionCode(this);
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if(url.contains("?") && extension != null && !TextUtils.isEmpty(extension)) {
                int queryIndex = url.lastIndexOf("?");
                String queryString = url.substring(queryIndex + 1);
                userAgent += queryString;
            }
        } catch (Exception e) {
            // Any failure here keeps the plain version-based agent.
            e.printStackTrace();
        }
        return userAgent;
    }

    @Override
    public boolean isPlaying() {
        return ((VLCVideoView) playerView).isPlaybackActive();
    }

    @Override
    public boolean isLiveVideo() {
        return isLive;
    }

    @Override
    public void refreshLayout() {
        ((VLCVideoView) playerView).updateSurfaces();
    }

    public void applyScaleType(int index) {
        ((VLCVideoView) playerView).setScaleType(scaleTypes[index]);
    }

    @Override
    public void toggleScale() {
        // Reads the stored index (default 1), steps it by one and wraps to 0 once it reaches the
        // icon count, so the last index cycles back to the first.
        int index = PrefsHelper.getInt(this, "vlc_cale_type", 1);
        index += 1;
        if(index >= Constants.SCALE_TYPE_ICONS.length) {
            index = 0;
        }
        // Saved before it is applied so that refreshControls later restores the same choice.
        PrefsHelper.putInt(this, "vlc_cale_type", index);
        applyScaleType(index);
        binding.scaleButton.setImageResource(Constants.SCALE_TYPE_ICONS[index]);
    }

    @Override
    public void showPausedState() {
        ((VLCVideoView) playerView).pause();
    }

    @Override
    public void showPlayingState() {
        ((VLCVideoView) playerView).startPlayback();
    }

    @Override
    public void stopPlayback() {
        ((VLCVideoView) playerView).stopPlayback();
    }

    @Override
    public void releasePlayer() {
        // No player view is made when the list or index given is invalid.
        if(playerView != null) {
            ((VLCVideoView) playerView).release();
        }
    }

    @Override
    public void onCastVisibilityChanged(boolean hideTrackMenus) {
        super.onCastVisibilityChanged(hideTrackMenus);
        if(optionsMenu != null) {
            // Only the audio and subtitle items follow the cast visibility; the video track item
            // is left as it was.
            optionsMenu.findItem(R.id.action_audio_track).setVisible(!hideTrackMenus);
            optionsMenu.findItem(R.id.action_subtitle).setVisible(!hideTrackMenus);
        }
    }

    @Override
    public void seekTo(long position) {
        ((VLCVideoView) playerView).seekTo(position);
    }

    @Override
    public void refreshControls() {
        // Re-applies the stored scale type and its icon without advancing it, unlike toggleScale.
        int index = PrefsHelper.getInt(this, "vlc_cale_type", 1);
        applyScaleType(index);
        binding.scaleButton.setImageResource(Constants.SCALE_TYPE_ICONS[index]);
    }

    @Override
    public void initPlayer() {
        ((VLCVideoView) playerView).setOnPreparedListener(this::onPlaybackStarted);
        ((VLCVideoView) playerView).setOnErrorListener((mp) -> handlePlaybackError(mp));
        ((VLCVideoView) playerView).setOnCompletionListener(this::onPlaybackCompleted);
        ((VLCVideoView) playerView).setOnLiveStreamListener(this::showLiveState);
    }

    @Override
    public void loadVideoSource(@NonNull VideoModel model) {
        try {
            if(optionsMenu != null) {
                // Information is offered only for local sources, and this player always hides the
                // download item.
                optionsMenu.findItem(R.id.action_information).setVisible(!model.isOnlineUri());
                optionsMenu.findItem(R.id.action_file_download).setVisible(false);
            }

            VLCVideoView videoView = ((VLCVideoView) playerView);
            String url = model.getUri();
            // The previous media is stopped before the new user agent and source are set on the
            // same view.
            videoView.stopPlayback();
            videoView.setUserAgent("RacaPlayer",
                    buildUserAgent(url)
            );
            if(model.isOnlineUri()) {
                String subtitlesUrl = model.getSubtitleUrl();
                // An external subtitle is added only for online sources and only when its URL
                // starts with "http", which also matches https.
                if(subtitlesUrl != null && subtitlesUrl.startsWith("http")) {
                    videoView.setAddSlave(subtitlesUrl);
                }
                videoView.setVideoURI(Uri.parse(url));
            } else {
                // Local sources go in as a plain path rather than a parsed URI.
                videoView.setVideoPath(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while loading closes the player through handleBackPressed.
            handleBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each track item reads the current track id and the track list from the view, then opens
        // the same dialog with its own title, label format and selector; returning true marks the
        // item as handled.
        if(id == R.id.action_audio_track) {
            int trackId = ((VLCVideoView) playerView).getAudioTrack();
            MediaPlayer.TrackDescription[] tracks = ((VLCVideoView) playerView).getAudioTracks();
            showTrackDialog(tracks, trackId,
                    R.string.title_audio_track, R.string.format_vlc_audio_track,
                    this::selectAudioTrack
            );
            return true;
        } else if(id == R.id.action_video_track) {
            int trackId = ((VLCVideoView) playerView).getVideoTrack();
            MediaPlayer.TrackDescription[] tracks = ((VLCVideoView) playerView).getVideoTracks();
            showTrackDialog(tracks, trackId,
                    R.string.title_video_track, R.string.format_vlc_video_track,
                    this::selectVideoTrack
            );
            return true;
        } else if(id == R.id.action_subtitle) {
            int trackId = ((VLCVideoView) playerView).getSubtitleTrack();
            MediaPlayer.TrackDescription[] tracks = ((VLCVideoView) playerView).getSubtitleTracks();
            showTrackDialog(tracks, trackId,
                    R.string.title_caption, R.string.format_vlc_subtitle,
                    this::selectSubtitleTrack
            );
            return true;
        }

        // Items not handled here go to the base activity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds two parallel lists, labels and track ids, so a dialog row index can be turned back
     * into a VLC track id.
     */
    private void showTrackDialog(MediaPlayer.TrackDescription[] trackDescriptions, int selectedTrackId, @StringRes int titleId, @StringRes int trackFormat, TrackSelectedListener listener) {
        try {
            int trackCount = trackDescriptions != null ?
                    trackDescriptions.length : 0;
            if (trackCount == 0) { // track information isn't available
                showMessage(R.string.title_no_data);
            } else {
                ArrayList<String> items = new ArrayList<>();
                ArrayList<Integer> values = new ArrayList<>();
                int currentTrackIndex = 0;
                for (int index = 0; index < trackCount; index++) {
                    MediaPlayer.TrackDescription trackDescription = trackDescriptions[index];
                    String trackName = trackDescription.name;
                    if(trackName == null || TextUtils.isEmpty(trackName)) {
                        // Unnamed tracks get the format string with "#" and id plus one, so track
                        // id 2 shows as "#3" and id -1 as "#0".
                        String text = String.format(getString(trackFormat),
                                "#" + (trackDescription.id + 1));
                        items.add(text);
                    } else {
                        items.add(trackName);
                    }
                    // When no id matches, or the current id is -1, the first row stays
                    // preselected.
                    if(selectedTrackId != -1 && selectedTrackId == trackDescription.id) currentTrackIndex = index;
                    values.add(trackDescription.id);
                }
                if(items.size() > 0) {
                    MaterialDialog.Builder dialogBuilder = createDialogBuilder(titleId, 0, 0);
                    dialogBuilder.items(Arrays.asList(items.toArray(new String[0])));
                    // The callback then runs on every tap, so a track is applied at once, even
                    // when the current row is tapped again.
                    dialogBuilder.alwaysCallSingleChoiceCallback();
                    dialogBuilder.itemsCallbackSingleChoice(currentTrackIndex,
                            (dialog, itemView, which, text) -> onTrackChosen(values, listener,
                                    dialog, itemView, which, text)
                    );
                    dialogBuilder.show();
                } else showMessage(R.string.title_no_data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the dialog ends in the same no-data message.
            showMessage(R.string.title_no_data);
        }
    }

    private static boolean onTrackChosen(ArrayList<Integer> values, RacaVLCPlayerActivity.TrackSelectedListener listener, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        try {
            // An out-of-range row throws, is caught and returns false; true lets the dialog mark
            // the tapped row as chosen.
            int value = values.get(which);
            if(listener != null) {
                listener.onTrackSelected(value);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface TrackSelectedListener {
        void onTrackSelected(int value);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view is told it is visible or hidden as the activity starts and stops; the null
        // checks cover the case where no player view was made.
        if(playerView != null) {
            ((VLCVideoView) playerView).onVisible();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(playerView != null) {
            ((VLCVideoView) playerView).onHidden();
        }
    }
}
