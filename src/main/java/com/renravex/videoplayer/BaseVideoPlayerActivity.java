/*
 * Runs a video player screen over a list of videos and a start index passed in the launching
 * intent, and leaves the actual player to subclasses through abstract hooks. initView checks those
 * extras, wires the buttons, seek bar, gestures and cast controller, calls initPlayer and
 * refreshControls, then hands the chosen entry to setUpVideo. setUpVideo either sends the video to
 * a connected cast device or resets the UI and calls loadVideoSource; the subclass reports back
 * through onPlaybackStarted, onPlaybackCompleted and onPlaybackError. The flags playbackStarted,
 * isPlaying and isLive, plus currentIndex and currentVideo, are shared by all these paths, and
 * five handlers run the delayed hide, progress, cast, volume and orientation tasks, all cancelled
 * in onDestroy. Preferences hold the last video id, bucket and position so a local video can
 * resume, and they also hold the repeat, shuffle, mute and ad switches.
 */
package com.renravex.videoplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.renravex.videoplayer.model.VideoModel;
import com.renravex.videoplayer.views.MoreControlView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Random;

import unnamed.AndroidVersion;
import unnamed.AppLovinAds;
import unnamed.AppUtil;
import unnamed.CastHelper;
import unnamed.DataBindingBase;
import unnamed.DownloadHelper;
import unnamed.ImageOptions;
import unnamed.ImageUtil;
import unnamed.InterstitialAdProvider;
import unnamed.MediaUtil;
import unnamed.Permissions;
import unnamed.PopUpAdProvider;
import unnamed.PrefsHelper;
import unnamed.RacaLogger;
import unnamed.RewardedAdCallback;

public abstract class BaseVideoPlayerActivity extends RacaPlayerFragmentActivity<DataBindingBase>
        implements View.OnClickListener, RewardedAdCallback {

    /**
     * Time the controls stay visible after playback starts, a play toggle or a tap before
     * hideControls runs; each reschedule restarts the full countdown.
     */
    private static final int HIDE_DELAY = 3500;
    /**
     * Delay after a back press or orientation change before hideMoreControl locks the more-control
     * view's orientation.
     */
    private static final int MORE_CONTROL_DELAY = 3000;
    /**
     * The volume overlay is hidden this long after the last volume key press, because every press
     * clears the previous pending hide.
     */
    private static final int VOLUME_DELAY = 500;
    /**
     * Period of the progress loop: updateProgress posts itself again with this delay for as long
     * as playbackStarted stays true.
     */
    private static final int PROGRESS_UPDATE_DELAY = 1000;
    /**
     * Gap between starting the web server and restorePlayback when the cast UI appears.
     */
    private static final int WEB_SERVER_DELAY = 300;

    /**
     * Used only by playAdjacent to pick a shuffled index.
     */
    private final Random random = new Random();
    /**
     * Each kind of delayed task has its own Handler, so removeCallbacksAndMessages(null) on one
     * cancels that kind alone; the no-argument constructor binds each one to the looper of the
     * thread that builds the activity.
     */
    private final Handler progressHandler = new Handler();
    private final Handler hideControlsHandler = new Handler();
    private final Handler castHandler = new Handler();
    private final Handler volumeHandler = new Handler();
    private final Handler moreControlHandler = new Handler();

    /**
     * Stays null until onCreateOptionsMenu runs, which is why onPlaybackStarted checks it before
     * showing or hiding the download item.
     */
    protected Menu optionsMenu;

    /**
     * Built by the subclass in setupPlayerView; applyOrientation swaps its layout params on every
     * rotation.
     */
    protected View playerView;

    /**
     * Assigned only in setUpVideo, and only after the empty-uri and offline checks pass, so a
     * rejected model never becomes current.
     */
    protected VideoModel currentVideo;

    /**
     * Read from the list_model extra and may be null if the extra is missing; onDestroy clears and
     * nulls it.
     */
    protected ArrayList<VideoModel> videoList;

    /**
     * Created lazily by restorePlayback when casting starts; its state listener is removed and the
     * reference dropped when the cast UI hides or the activity is destroyed.
     */
    private CastHelper castSessionHelper;
    /**
     * Index into videoList; initView only proceeds when 0 <= index < size, and playAdjacent moves
     * it afterwards.
     */
    private int currentIndex;

    /**
     * True while an ad is on screen; onPlaybackStarted pauses the video when it is set so playback
     * does not run under the ad.
     */
    private boolean isAdInProgress;
    protected boolean hiddenShare;
    /**
     * Set when the cast UI appears so the current video is reloaded locally through setUpVideo
     * once it disappears.
     */
    private boolean reloadAfterCast;
    protected boolean isDownload;
    /**
     * Local play flag written by setPlaying and setUpVideo; for live video handlePlayRequest
     * toggles this field instead of asking the player.
     */
    private boolean isPlaying;
    /**
     * True from onPlaybackStarted until completion, error, a reset or the next setUpVideo; it
     * gates seeking and the progress loop, and decides whether the play button toggles or reloads.
     */
    private boolean playbackStarted;
    protected boolean isLive;
    /**
     * While true, setAdViewVisible does nothing; it is set when leaving for share, download or
     * finish, and cleared in onResumeRefresh.
     */
    protected boolean isExternalOpen;

    @Override
    protected DataBindingBase inflateBinding() {
        return DataBindingBase.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        super.initView();
        final Intent intent = getIntent();
        if (intent != null) {
            videoList = intent.getParcelableArrayListExtra("list_model");
            // The -1 default fails the range check below, so a missing index closes the screen.
            currentIndex = intent.getIntExtra("index_model", -1);
            hiddenShare = intent.getBooleanExtra("hidden_share", false);
            isDownload = intent.getBooleanExtra("is_dl", false);
        }
        // Example: a list of 3 with index 3 fails the check, shows the error message and goes back
        // instead of initialising the player.
        final int videosCount = videoList != null ? videoList.size() : 0;
        if (videosCount != 0 && currentIndex >= 0 && currentIndex < videosCount) {
            setupAdSlot(0, true);
            setClickListeners();
            setupPlayerView();
            binding.progressSection.seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                }

                @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    try {
                        // Drags made before playback starts are ignored.
                        if (playbackStarted) {
                            final long total = getDuration();
                            if (total > 0) {
                                // The percentage is scaled to the duration; with a duration of
                                // 200000 and progress 25 the seek target is 50000, while progress
                                // 100 gives the full duration and fails the check below, so no
                                // seek happens.
                                final long position = (int) (total * seekBar.getProgress() / 100f);
                                if (position < total) {
                                    seekTo(position);
                                }
                            } else {
                                // With no known duration the thumb snaps back to 0.
                                binding.progressSection.seekBar.setProgress(0);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override public void onSeeking(SeekParams seekParams) {
                }
            });
            // The cast controller is skipped only when this is a download session and the entry's
            // isStopChromecast is true.
            if (!isDownload || !videoList.get(currentIndex).isStopChromecast()) {
                initCastController();
            }
            // The lock layout swallows every touch so nothing reaches the player or gestures while
            // the screen is locked.
            binding.lockLayout.setOnTouchListener(BaseVideoPlayerActivity::consumeTouch);
            binding.gestureView.initView();
            binding.gestureView.setSingleTouchListener(this::onSingleTap);
            // The player is initialised and the controls refreshed before setUpVideo loads the
            // first entry.
            initPlayer();
            refreshControls();
            setupMoreControls();
            setUpVideo(videoList.get(currentIndex));
        } else {
            showMessage(R.string.info_play_video_error);
            handleBackPressed();
        }
    }

    /**
     * Always returns true so the touch counts as consumed.
     */
    private static boolean consumeTouch(final View view, final MotionEvent event) {
        return true;
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        // Returning from share, download or permission screens re-enables banner toggling.
        isExternalOpen = false;
    }

    @Override
    public void onAdsLoaded() {
        super.onAdsLoaded();
        // A rewarded ad is preloaded only when the reward_ads preference is on; requestDownload
        // later checks whether it is ready.
        final boolean rewardAds = PrefsHelper.getBoolean(this, "reward_ads");
        if (adProvider != null && rewardAds) {
            adProvider.loadRewardedAd(this);
        }
    }

    /**
     * Stops the progress loop, disables seeking and shows the live label with a zero duration.
     */
    protected void showLiveState() {
        progressHandler.removeCallbacksAndMessages(null);
        isLive = true;
        binding.progressSection.seekBar.setEnabled(false);
        binding.progressSection.currentTimeView.setText(getString(R.string.title_live));
        binding.progressSection.currentTimeView.setTextColor(getResources().getColor(R.color.color_reset));
        binding.progressSection.durationView.setText("00:00");
    }

    @Override
    public void loadMediumAd() {
        final boolean isMedium = PrefsHelper.getBoolean(this, "medium_ads");
        if (adProvider != null && isMedium) {
            adProvider.loadMrec(binding.adContainer, true);
        }
    }

    @Override
    public void onCastVisibilityChanged(boolean visible) {
        super.onCastVisibilityChanged(visible);
        try {
            // While casting, the lock buttons and progress bar are hidden and a thumbnail stands
            // in for the local picture.
            binding.controlsLayout.lockButton.setVisibility(visible ? View.GONE : View.VISIBLE);
            binding.controlsLayout.unlockButton.setVisibility(visible ? View.GONE : View.VISIBLE);
            binding.progressSection.getRoot().setVisibility(visible ? View.GONE : View.VISIBLE);
            binding.thumbnailView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                reloadAfterCast = true;
                loadThumbnail();
                // Local playback is stopped so only the cast device plays.
                if (isPlaying()) {
                    stopPlayback();
                    resetPlaybackState();
                }
                // The web server is started first, and restorePlayback runs 300 after it.
                startWebServer();
                castHandler.postDelayed(this::restorePlayback, WEB_SERVER_DELAY);
            } else {
                // A pending restore is cancelled so a quick disconnect does not start casting
                // after the UI is gone.
                castHandler.removeCallbacksAndMessages(null);
                stopWebServer();
                // Reloads the same video locally, only once per cast session.
                if (reloadAfterCast) {
                    setUpVideo(currentVideo);
                    reloadAfterCast = false;
                }
                if (castSessionHelper != null) {
                    castSessionHelper.setStateListener(null);
                    castSessionHelper = null;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected void onPlaybackCompleted() {
        try {
            // The saved resume point is cleared so a finished video does not later resume near its
            // end.
            clearLastPlayback();
            binding.controlsLayout.playButton.setImageResource(R.drawable.ic_play_circle_outline_24dp);
            playbackStarted = false;
            isLive = false;
            hideControlsHandler.removeCallbacksAndMessages(null);
            binding.progressSection.seekBar.setProgress(100);
            // Controls are shown unless the screen is locked.
            if (binding.lockLayout.getVisibility() != View.VISIBLE) {
                setControlsVisible(true);
            }
            // Moves on automatically; with autoPlay true, repeat mode 1 replays the same entry
            // instead.
            playAdjacent(1, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected void onPlaybackError() {
        try {
            // The resume point is dropped on failure too.
            clearLastPlayback();
            setLoadingVisible(false);
            binding.controlsLayout.playButton.setImageResource(R.drawable.ic_play_circle_outline_24dp);
            playbackStarted = false;
            isLive = false;
            // The dialog's retry reloads the entry at currentIndex.
            showLoadError();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected void onPlaybackStarted() {
        try {
            // A player reports ready again after each rebuffer or seek; the loop of the earlier
            // report is dropped so only one progress loop runs.
            progressHandler.removeCallbacksAndMessages(null);
            setLoadingVisible(false);
            playbackStarted = true;
            binding.controlsLayout.playButton.setImageResource(R.drawable.ic_pause_circle_outline_24dp);
            isPlaying = true;
            // If an ad is showing, handlePlayRequest(false) sees playbackStarted true and the
            // player playing, so it calls setPlaying(false) and pauses right away.
            if (isAdInProgress) {
                handlePlayRequest(false);
            }
            setAdViewVisible(false);
            scheduleHideControls();
            final boolean isLiveVideo = isLiveVideo();
            isLive = isLiveVideo;
            // In a download session a live stream is stopped with a non-cancelable warning unless
            // the video is flagged or the iptv_live_tv preference is on.
            final boolean allow = currentVideo.isCopyright() || PrefsHelper.getBoolean(this, "iptv_live_tv");
            if (!allow && isDownload && isLiveVideo) {
                setPlaying(false);
                stopPlayback();
                setAdViewVisible(false);
                showCopyrightWarning();
                return;
            }
            if (currentVideo != null) {
                currentVideo.setLiveVideo(isLiveVideo);
                if (optionsMenu != null) {
                    optionsMenu.findItem(R.id.action_file_download).setVisible(currentVideo.isAbleToDownload());
                }
                // Only ids above 0 are recorded as the last video.
                if (currentVideo.getId() > 0) {
                    PrefsHelper.putLong(this, "last_video_id", currentVideo.getId());
                    PrefsHelper.putLong(this, "last_bucket_id", currentVideo.getBucketId());
                }
            }
            binding.progressSection.seekBar.setEnabled(!isLiveVideo);
            binding.progressSection.currentTimeView.setText(isLiveVideo ? getString(R.string.title_live) : "00:00");
            binding.progressSection.currentTimeView.setTextColor(getResources().getColor(
                    isLiveVideo ? R.color.color_reset : R.color.play_color_text));
            binding.progressSection.durationView.setText("00:00");
            // Only local, non-live videos resume; for example a saved 30000 on a 120000 video
            // seeks there after 200 and resumeFromPosition starts the progress loop, while a saved
            // 0 or a value past the duration starts the loop at once.
            if (!isLiveVideo && currentVideo != null && !currentVideo.isOnlineUri()) {
                final long position = PrefsHelper.getLong(this, "last_video_time");
                if (position > 0 && position < getDuration()) {
                    progressHandler.postDelayed(() -> resumeFromPosition(position), 200);
                    return;
                }
            }
            scheduleProgressUpdate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onClick(final View view) {
        // Any control press ends the ad-in-progress state.
        isAdInProgress = false;
        final int id = view.getId();
        if (id == R.id.btn_play) {
            handlePlayRequest(true);
        } else if (id == R.id.btn_next) {
            playAdjacent(1, false);
        } else if (id == R.id.btn_prev) {
            playAdjacent(-1, false);
        } else if (id == R.id.btn_scale) {
            toggleScale();
        } else if (id == R.id.btn_lock) {
            setLockVisible(true);
        } else if (id == R.id.btn_un_lock) {
            setLockVisible(false);
        }
    }

    @Override public void onRewardResult(boolean earned) {
        // Local playback is toggled back on unless a cast device is connected, and then the
        // download starts.
        isAdInProgress = false;
        if (castController == null || !castController.isConnected()) {
            handlePlayRequest(false);
        }
        startDownload();
    }

    /**
     * A tap always shows the controls, but auto-hide is scheduled only when not casting, so they
     * stay up during a cast.
     */
    public void onSingleTap() {
        setControlsVisible(true);
        if (castController == null || !castController.isConnected()) {
            scheduleHideControls();
        }
    }

    @Override
    public void onAdDisplayed() {
        isAdInProgress = true;
    }

    @Override
    public void onAdHidden() {
        isAdInProgress = false;
        if (adProvider != null) {
            // For the two interstitial-style provider kinds, the download runs through runAfterAd
            // once the ad closes.
            if (adProvider instanceof InterstitialAdProvider || adProvider instanceof AppLovinAds) {
                runAfterAd(true, this::startDownload);
            }
        }
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onAdLoadFailed() {
    }

    @Override
    public void onConfigurationChanged(final @NonNull Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Orientation changes are handled here rather than by recreating the activity, so the
        // player keeps its state.
        applyOrientation(newConfiguration);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_player, menu);
            optionsMenu = menu;
            // Information is offered only for local files, and share is hidden when the
            // hidden_share extra was set.
            menu.findItem(R.id.action_information).setVisible(currentVideo != null && !currentVideo.isOnlineUri());
            menu.findItem(R.id.action_share).setVisible(!hiddenShare);
            // The cast route button is attached when a controller exists and hidden otherwise.
            if (castController != null) {
                castController.addMediaRouteMenuItem(menu, R.id.action_route_menu_item);
            } else {
                menu.findItem(R.id.action_route_menu_item).setVisible(false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The menu is still shown if any of the setup above threw.
        return true;
    }

    @Override protected void onDestroy() {
        // The cast listener is removed and every handler cleared before releasePlayer, so no
        // delayed task can touch the released player.
        if (castSessionHelper != null) {
            castSessionHelper.setStateListener(null);
            castSessionHelper = null;
        }
        moreControlHandler.removeCallbacksAndMessages(null);
        volumeHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        castHandler.removeCallbacksAndMessages(null);
        hideControlsHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (videoList != null) {
            videoList.clear();
            videoList = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Volume keys are consumed here and passed to the gesture view as 2 for up and 1 for down,
        // with the overlay hidden 500 after the last press.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeHandler.removeCallbacksAndMessages(null);
            binding.gestureView.adjustVolume(2);
            volumeHandler.postDelayed(this::hideVolumeUpIndicator, VOLUME_DELAY);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeHandler.removeCallbacksAndMessages(null);
            binding.gestureView.adjustVolume(1);
            volumeHandler.postDelayed(this::hideVolumeDownIndicator, VOLUME_DELAY);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if (id == R.id.action_share) {
            // Banner changes are frozen while the share target is open.
            isExternalOpen = true;
            shareVideo(currentVideo);
        } else if (id == R.id.action_information) {
            loadVideoInfo(currentVideo);
        } else if (id == R.id.action_file_download) {
            requestDownload();
        }
        // Falls through to the superclass result for every item, including the ones handled here.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Live streams cannot pause, so they are stopped and reset, with the banner shown. Other
     * videos are toggled to paused. Nothing else happens if the player is not playing.
     */
    @Override protected void onPause() {
        super.onPause();
        // The position of a local video is kept for the resume in onPlaybackStarted; ids of 0 or
        // less are never recorded, as there.
        if (playbackStarted && !isLive && currentVideo != null && currentVideo.getId() > 0) {
            PrefsHelper.putLong(this, "last_video_time", getPosition());
        }
        if (!isPlaying()) {
            return;
        }
        if (isLive) {
            stopPlayback();
            resetPlaybackState();
            setAdViewVisible(true);
        } else {
            handlePlayRequest(false);
        }
    }

    @Override protected void onSaveInstanceState(final @NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoList != null && videoList.size() > 0) {
            // ArrayList.clone is shallow, so the bundle gets its own list holding the same
            // VideoModel objects.
            outState.putParcelableArrayList("list_model", (ArrayList<VideoModel>) videoList.clone());
            outState.putInt("index_model", currentIndex);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // While the more-control view is not in portrait, back toggles its orientation and
        // schedules the lock instead of leaving.
        if (!binding.moreControlView.isPortrait()) {
            binding.moreControlView.toggleOrientation();
            scheduleHideMoreControl();
            return true;
        } else {
            // A download session clears the is_online preference on exit.
            if (isDownload) {
                PrefsHelper.putBoolean(this, "is_online", false);
            }
            // Freezes banner changes while the activity finishes.
            isExternalOpen = true;
            finish();
            return true;
        }
    }

    /**
     * Called once by setupPlayerView; the returned view is added to playerContainer and centred.
     */
    @NonNull
    public abstract View createPlayerView();

    public abstract long getPosition();

    public abstract long getDuration();

    /**
     * Queried by onPause, handlePlayRequest and onCastVisibilityChanged to decide whether to pause
     * or stop.
     */
    public abstract boolean isPlaying();

    public abstract void setMuted(boolean muted);

    /**
     * Read once playback starts; its result sets isLive, the seek bar state and the live label.
     */
    public abstract boolean isLiveVideo();

    public abstract void seekTo(long position);

    /**
     * setPlaying calls this for play and showPausedState for pause of non-live video.
     */
    public abstract void showPlayingState();

    public abstract void showPausedState();

    public abstract void stopPlayback();

    public abstract void initPlayer();

    public abstract void refreshControls();

    public abstract void toggleScale();

    public abstract void refreshLayout();

    /**
     * Last step of setUpVideo; nothing in this class calls onPlaybackStarted, onPlaybackCompleted
     * or onPlaybackError, so the controls, progress loop and autoplay depend on the subclass
     * calling them once this load resolves.
     */
    public abstract void loadVideoSource(@NonNull VideoModel model);

    /**
     * Called from onDestroy after all handlers are cleared.
     */
    public abstract void releasePlayer();

    private void resumeFromPosition(final long position) {
        // Seeks, fills the labels and seek bar at once, then starts the progress loop that
        // onPlaybackStarted skipped.
        seekTo(position);
        updateTimeLabels(position);
        scheduleProgressUpdate();
    }

    private void onWarningConfirmed(final MaterialDialog dialog, final DialogAction which) {
        // The warning's only button leaves the player.
        handleBackPressed();
    }

    private void onErrorRetry(final MaterialDialog dialog, final DialogAction which) {
        try {
            // Retries the entry at currentIndex, not currentVideo.
            setUpVideo(videoList.get(currentIndex));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static boolean isBackKeyPress(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // Consumes the back key so the non-cancelable warning stays until its button is pressed.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    private void restorePlayback() {
        // The helper is created once per cast session and drives updatePlayButton on each remote
        // state change.
        if (castSessionHelper == null) {
            castSessionHelper = CastHelper.getInstance(this);
            castSessionHelper.setStateListener(this::updatePlayButton);
        }
        // Controls are shown with no auto-hide while casting.
        hideControlsHandler.removeCallbacksAndMessages(null);
        setControlsVisible(true);
        if (currentVideo != null) {
            // With a device connected this call does nothing, because automatic requests are
            // ignored there.
            handlePlayRequest(false);
            updatePlayButton();
            // Only online videos are sent at once; local files go to the device when the play
            // button is pressed.
            if (currentVideo.isOnlineUri()) {
                castVideo(currentVideo, 1);
            }
        }
    }

    private void hideControls() {
        setControlsVisible(false);
    }

    private void hideMoreControl() {
        // Runs MORE_CONTROL_DELAY after a back press or rotation.
        binding.moreControlView.lockOrientation();
    }

    private void hideVolumeUpIndicator() {
        binding.gestureView.hideOverlay();
    }

    private void hideVolumeDownIndicator() {
        binding.gestureView.hideOverlay();
    }

    private void setControlsVisible(final boolean isVisible) {
        // Hiding the controls also enters immersive mode and hides the more-control view; showing
        // them brings back the system bars.
        binding.controlsOverlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            hideSystemUi();
            binding.moreControlView.updateControlVisibility(false);
        } else {
            showSystemUi();
        }
    }

    private void showSystemUi() {
        try {
            // The layout flags stay set when the bars show, so content stays laid out full screen
            // and the player is not resized.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void hideSystemUi() {
        try {
            // Adds hiding of the navigation and status bars and immersive mode to the layout
            // flags.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void updatePlayButton() {
        try {
            // Nothing changes when there is no controller; a missing remote client shows the play
            // icon.
            if (castController != null) {
                final RemoteMediaClient remoteMediaClient = castController.getRemoteMediaClient();
                if (remoteMediaClient == null) {
                    binding.controlsLayout.playButton.setImageResource(R.drawable.ic_play_circle_outline_24dp);
                } else {
                    final int status = remoteMediaClient.getPlayerState();
                    // Buffering and loading show the spinner with the play icon, playing shows the
                    // pause icon, and paused or any other state shows the play icon without the
                    // spinner.
                    switch (status) {
                        case MediaStatus.PLAYER_STATE_BUFFERING:
                        case MediaStatus.PLAYER_STATE_LOADING:
                            setLoadingVisible(true);
                            binding.controlsLayout.playButton.setImageResource(R.drawable.ic_play_circle_outline_24dp);
                            break;
                        case MediaStatus.PLAYER_STATE_PLAYING:
                            setLoadingVisible(false);
                            binding.controlsLayout.playButton.setImageResource(R.drawable.ic_pause_circle_outline_24dp);
                            break;
                        case MediaStatus.PLAYER_STATE_PAUSED:
                            setLoadingVisible(false);
                            binding.controlsLayout.playButton.setImageResource(R.drawable.ic_play_circle_outline_24dp);
                            break;
                        default:
                            setLoadingVisible(false);
                            binding.controlsLayout.playButton.setImageResource(R.drawable.ic_play_circle_outline_24dp);
                            break;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void showCopyrightWarning() {
        // Non-cancelable warning whose single button runs onWarningConfirmed.
        final MaterialDialog.Builder builder = createDialogBuilder(R.string.title_warning, R.string.title_back, 0);
        builder.content(R.string.info_dcma_copyright);
        builder.cancelable(false);
        builder.keyListener(BaseVideoPlayerActivity::isBackKeyPress);
        builder.onPositive(this::onWarningConfirmed);
        builder.show();
    }

    private void showLoadError() {
        // Try again reloads the current entry; cancel only closes the dialog.
        final MaterialDialog.Builder builder = createDialogBuilder(R.string.title_info, R.string.title_try_again, R.string.title_cancel);
        builder.content(R.string.info_play_video_error);
        builder.onPositive(this::onErrorRetry);
        builder.show();
    }

    private void updateProgress() {
        try {
            // The loop ends itself once playbackStarted is false, because each run schedules the
            // next only after this check.
            if (!playbackStarted) {
                return;
            }
            final long position = getPosition();
            updateTimeLabels(position);
            scheduleProgressUpdate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void updateTimeLabels(final long currentPosition) {
        binding.progressSection.currentTimeView.setText(MediaUtil.formatTime(currentPosition));
        final long duration = getDuration();
        binding.progressSection.durationView.setText(MediaUtil.formatTime(duration));
        if (duration > 0) {
            // Example: position 45000 of 180000 gives 25; with a duration of 0 the bar is left as
            // it is.
            binding.progressSection.seekBar.setProgress((int) (currentPosition / (float) duration * 100));
        }
    }

    private void applyOrientation(final Configuration newConfig) {
        if (newConfig != null) {
            try {
                // The more-control view tracks the new orientation before the player is laid out
                // again.
                binding.moreControlView.setPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
                // The ad container is emptied on every orientation change and refilled by
                // loadMediumAd in either orientation.
                if (binding.adContainer.getChildCount() > 0) {
                    binding.adContainer.removeAllViews();
                }
                // In landscape the player fills the container.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    binding.gestureView.updateDisplayMetrics();
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    playerView.setLayoutParams(params);
                    loadMediumAd();
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    binding.gestureView.updateDisplayMetrics();
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    playerView.setLayoutParams(params);
                    loadMediumAd();
                }
                scheduleHideMoreControl();
                refreshControls();
                refreshLayout();
                // Reapplies the lock after the re-layout so the controls stay hidden while locked.
                if (binding.lockLayout.getVisibility() == View.VISIBLE) {
                    setLockVisible(true);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private void scheduleProgressUpdate() {
        // Adds a run without clearing earlier ones; setUpVideo, onPlaybackStarted and
        // showLiveState clear progressHandler first so only one loop runs.
        progressHandler.postDelayed(this::updateProgress, PROGRESS_UPDATE_DELAY);
    }

    private void scheduleHideControls() {
        // Clears the old countdown so only the latest one hides the controls.
        hideControlsHandler.removeCallbacksAndMessages(null);
        hideControlsHandler.postDelayed(this::hideControls, HIDE_DELAY);
    }

    private void scheduleHideMoreControl() {
        moreControlHandler.removeCallbacksAndMessages(null);
        moreControlHandler.postDelayed(this::hideMoreControl, MORE_CONTROL_DELAY);
    }

    private void setPlaying(final boolean playing) {
        isPlaying = playing;
        // Playing shows the player's playing state and starts auto-hide; pausing keeps the
        // controls up.
        if (playing) {
            showPlayingState();
            scheduleHideControls();
        } else {
            hideControlsHandler.removeCallbacksAndMessages(null);
            setControlsVisible(true);
            // Live streams cannot pause, so they are stopped and reset instead.
            if (isLive) {
                stopPlayback();
                resetPlaybackState();
            } else {
                showPausedState();
            }
        }
        // The banner shows while paused and hides while playing, unless setAdViewVisible is
        // blocked by casting or an external open.
        setAdViewVisible(!playing);
        binding.controlsLayout.playButton.setImageResource(playing ?
                R.drawable.ic_pause_circle_outline_24dp : R.drawable.ic_play_circle_outline_24dp);
    }

    private void clearLastPlayback() {
        // Clears only for ids above 0, the same rule used when recording.
        if (currentVideo != null && currentVideo.getId() > 0) {
            PrefsHelper.putLong(this, "last_video_id", 0);
            PrefsHelper.putLong(this, "last_video_time", 0);
            PrefsHelper.putLong(this, "last_bucket_id", 0);
        }
    }

    private void resetPlaybackState() {
        // Every play flag drops to false, auto-hide is cancelled and the controls are shown with
        // the play icon.
        playbackStarted = false;
        isLive = false;
        isPlaying = false;
        hideControlsHandler.removeCallbacksAndMessages(null);
        setControlsVisible(true);
        binding.controlsLayout.playButton.setImageResource(R.drawable.ic_play_circle_outline_24dp);
    }

    private void setLockVisible(final boolean isLock) {
        // Both locking and unlocking hide the controls; only the lock layout's visibility differs.
        binding.lockLayout.setVisibility(isLock ? View.VISIBLE : View.GONE);
        hideControlsHandler.removeCallbacksAndMessages(null);
        setControlsVisible(false);
    }

    private void playAdjacent(final int direction, final boolean autoPlay) {
        try {
            // Ignored while a video is loading so repeated presses cannot skip several entries.
            if (binding.loadingView.getVisibility() == View.VISIBLE) {
                return;
            }
            final int size = videoList != null ? videoList.size() : 0;
            if (size > 0) {
                final int repeatMode = PrefsHelper.getInt(this, "repeat_type");
                final boolean shuffle = PrefsHelper.getBoolean(this, "is_Shuffle");
                // Repeat mode 1 replays the current entry on automatic advance only; a next or
                // previous press still moves.
                if (autoPlay && repeatMode == 1) {
                    setUpVideo(videoList.get(currentIndex));
                } else {
                    if (shuffle) {
                        // A shuffle pick can land on the current index again.
                        currentIndex = random.nextInt(videoList.size());
                    } else {
                        currentIndex += direction;
                        // Repeat mode 2 wraps around: with 5 entries, next from index 4 gives 0
                        // and previous from 0 gives 4; in other modes stepping off either end
                        // closes the player.
                        if (repeatMode == 2) {
                            if (currentIndex < 0) {
                                currentIndex = size - 1;
                            }
                            if (currentIndex >= size) {
                                currentIndex = 0;
                            }
                        } else if (currentIndex < 0 || currentIndex >= size) {
                            handleBackPressed();
                            return;
                        }
                    }
                    setUpVideo(videoList.get(currentIndex));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setUpVideo(@NonNull VideoModel model) {
        RacaLogger.log("RACA_PLAYER", "==============>setUpVideo=" + model.toString());
        // An empty uri, or an online uri with no network, shows a message and closes the screen
        // without changing currentVideo.
        if (TextUtils.isEmpty(model.getUri())) {
            showMessage(R.string.info_play_video_error);
            handleBackPressed();
            return;
        }
        if (!AppUtil.isNetworkAvailable(this) && model.isOnlineUri()) {
            showMessage(R.string.info_lose_internet);
            handleBackPressed();
            return;
        }
        currentVideo = model;
        // With a device connected the video goes to the device and the local player is not
        // touched.
        if (castController != null && castController.isConnected()) {
            loadThumbnail();
            setLoadingVisible(false);
            castVideo(model, 1);
            return;
        }
        // The previous video's progress loop is stopped so its position is not shown for the new
        // one.
        progressHandler.removeCallbacksAndMessages(null);
        binding.controlsLayout.playButton.setImageResource(R.drawable.ic_play_circle_outline_24dp);
        playbackStarted = false;
        isLive = false;
        setLoadingVisible(true);
        setAdViewVisible(false);
        setToolbarTitle(!TextUtils.isEmpty(model.getName()) ? model.getName() : getString(R.string.app_name));
        binding.progressSection.durationView.setText("00:00");
        binding.progressSection.currentTimeView.setText("00:00");
        binding.progressSection.seekBar.setProgress(0f);
        isPlaying = false;
        loadVideoSource(model);
    }

    private void setAdViewVisible(final boolean isVisible) {
        // Ignored while casting or while another screen is open.
        if ((castController != null && castController.isConnected()) || isExternalOpen) {
            return;
        }
        binding.bannerLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setupPlayerView() {
        // Any earlier player view is removed before the new one is added.
        binding.playerContainer.removeAllViews();
        playerView = createPlayerView();
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        binding.playerContainer.addView(playerView, params);
    }

    private void setLoadingVisible(final boolean isVisible) {
        binding.loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void requestDownload() {
        // With a rewarded ad ready, the download waits for the ad; otherwise it starts at once.
        if (adProvider != null && adProvider.isRewardedAdReady()) {
            isExternalOpen = true;
            if (adProvider instanceof InterstitialAdProvider
                    || adProvider instanceof AppLovinAds) {
                isAdInProgress = true;
                adProvider.showRewardedAd(this);
            } else if (adProvider instanceof PopUpAdProvider) {
                isAdInProgress = true;
                // The pop-up provider's callback clears the ad state and starts the download
                // directly.
                adProvider.showPopUpAd(true, () -> {
                    isAdInProgress = false;
                    startDownload();
                });
            }
        } else {
            startDownload();
        }
    }

    // Storage permission is not required on some Android versions.
    private boolean hasStoragePermission() {
        // On scoped-storage versions no permission check is made.
        if (AndroidVersion.isScopedStorage()) {
            return true;
        }
        return AppUtil.hasPermissions(this, Permissions.STORAGE);
    }

    private void startDownload() {
        // Checks run in order: network, storage permission, then whether the video can be
        // downloaded; a missing permission opens the permission screen and the download has to be
        // requested again.
        if (!AppUtil.isNetworkAvailable(this)) {
            showMessage(R.string.info_lose_internet);
            return;
        }
        if (!hasStoragePermission()) {
            startActivity(new Intent(this, RacaPlayerPermissionActivity.class));
            return;
        }
        if (currentVideo == null || !currentVideo.isAbleToDownload()) {
            showMessage(R.string.info_download_error);
            return;
        }
        final String title = getString(R.string.info_downloading_video);
        String fileName = null;
        final String uri = currentVideo.getUriDownload();
        // A name is taken from the URL only when it has an extension; otherwise a generated name
        // of the form VID_ plus the current milliseconds plus .mp4 is used.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        if (extension != null && !TextUtils.isEmpty(extension)) {
            fileName = MediaUtil.getFileName(uri);
        }
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            fileName = "VID_" + System.currentTimeMillis() + ".mp4";
        }
        String userAgent = buildUserAgent(uri);
        RacaLogger.log("RACA_PLAYER", "======>download fileName=" + fileName + "===>getUriDownload=" + uri + "==>userAgent=" + userAgent);
        // A result of -1 counts as failure, and no message is shown then.
        if (DownloadHelper.enqueue(this, currentVideo, userAgent, appSettings.getDownloadDirectory(),
                fileName, title)  != -1) {
            showMessage(String.format(getString(R.string.format_downloading_video), fileName));
        }
    }

    private void setClickListeners() {
        // All six buttons are routed to onClick, which tells them apart by view id.
        binding.scaleButton.setOnClickListener(this);
        binding.controlsLayout.playButton.setOnClickListener(this);
        binding.controlsLayout.nextButton.setOnClickListener(this);
        binding.controlsLayout.prevButton.setOnClickListener(this);
        binding.controlsLayout.lockButton.setOnClickListener(this);
        binding.controlsLayout.unlockButton.setOnClickListener(this);
    }

    private void setupMoreControls() {
        binding.moreControlView.setOnMoreViewListener(new MoreControlView.OnMoreViewListener() {
            @Override
            public void onScreenModeChanged(final int screenMode) {
                setRequestedOrientation(screenMode);
            }

            @Override
            public void onVolumeToggled(final boolean muted) {
                setMuted(muted);
            }
        });
        // The saved mute setting is applied when the screen opens.
        final boolean mute = PrefsHelper.getBoolean(this, "is_volume_off");
        setMuted(mute);
    }

    private void loadThumbnail() {
        if (currentVideo != null) {
            // Used as the cast placeholder; local videos give Glide their own uri, while online
            // videos use one fixed remote image.
            final ImageOptions imageOptions = new ImageOptions().defaults().placeholder(R.drawable.bg_transparent)
                    .priority(Priority.HIGH);
            if (!currentVideo.isOnlineUri()) {
                Glide.with(this).load(currentVideo.getUri()).apply(imageOptions).transform(ImageUtil.roundedCorners(200))
                        .into(binding.thumbnailView);
            } else {
                Glide.with(this).load("https://lh3.googleusercontent.com/bJLr5w8GMhTzehUEM7kW7yZGF0PK4B2xD3pW6CAHI7Y36yhE8YUcWuE7AnEgib92yPGmbEvuSJMvKXI")
                        .apply(imageOptions).transform(ImageUtil.roundedCorners(200)).into(binding.thumbnailView);
            }
        }
    }

    private void handlePlayRequest(final boolean isUserInitiated) {
        try {
            // While casting, only user presses reach the device; automatic calls do nothing.
            if (castController != null && castController.isConnected()) {
                if (isUserInitiated) {
                    togglePlaybackRemote();
                }
            } else {
                // Ignored while loading; before the first start it reloads currentVideo, and after
                // that it toggles play.
                if (binding.loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (!playbackStarted) {
                    setUpVideo(currentVideo);
                } else {
                    // For live video the stored isPlaying field is flipped; otherwise the player's
                    // own state is asked.
                    setPlaying(isLiveVideo() ? !isPlaying : !isPlaying());
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void togglePlaybackRemote() {
        try {
            // Does nothing without a controller.
            if (castController == null) {
                return;
            }
            final RemoteMediaClient remoteMediaClient = castController.getRemoteMediaClient();
            // The device is played or paused only when it already has media; otherwise the
            // current video is loaded on it.
            if (remoteMediaClient != null && remoteMediaClient.getMediaInfo() != null) {
                remoteMediaClient.togglePlayback();
                return;
            }
            final boolean isLiveTvEnabled = PrefsHelper.getBoolean(this, "iptv_live_tv");
            // In a download session a live video is blocked here unless the iptv_live_tv
            // preference is on.
            if (!isLiveTvEnabled && isDownload && isLive) {
                showCopyrightWarning();
                return;
            }
            castVideo(currentVideo, 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
