/*
 * Plays one VideoModel at a time with ExoPlayer inside a StyledPlayerView, implementing the base
 * activity's playback hooks. loadVideoSource first releases the previous player and uses persisted
 * counters to decide whether this load gets an IMA VAST ad. It then builds a player, with a
 * size-capped track selector when the model asks for one. The source is built in layers: a data
 * source factory (RTMP, HTTP with headers, or a decrypting wrapper), a media item carrying DRM and
 * ads configuration, a DASH, HLS or progressive source, an optional merged subtitle source, and an
 * ads wrapper. Player and ad events flow back through onPlaybackStarted, onPlaybackCompleted and
 * onPlaybackError, and ad events switch between the control and ad overlays. The resize mode is
 * persisted and applied to the view after a short delay, and menu dialogs let the user override
 * video and text track selection.
 */
package com.renravex.videoplayer;

import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.ImmutableList;
import com.renravex.videoplayer.model.VideoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import unnamed.Constants;
import unnamed.DrmUtils;
import unnamed.EncryptedDataSource;
import unnamed.LocalMediaDrmCallback;
import unnamed.PrefsHelper;
import unnamed.RacaLogger;

/**
 * Acts as its own IMA ad event and ad error listener; initAdsLoader registers this activity on
 * each ImaAdsLoader it builds.
 */
public class RacaEXOPlayerActivity extends BaseVideoPlayerActivity implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
    // fill, zoom, fixed width, fit
    public static final int[] RESIZE_MODES = new int[]{
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIT
    };
    /**
     * Rebuilt on every loadVideoSource and set to null by releasePlayer, so methods called between
     * loads check it for null.
     */
    private ExoPlayer player;
    /**
     * Cached by isLiveVideo from the first non-empty timeline and cleared in releasePlayer, so
     * each new player recomputes it once.
     */
    private Timeline.Window currentWindow;
    /**
     * Non-null only for a load that initAdsLoader picked for a VAST ad; buildMediaItem and
     * provideAdsLoader read it, and releaseAdsLoader clears it before every new load.
     */
    @Nullable
    private ImaAdsLoader adsLoader;
    /**
     * Kept so releasePlayer can detach it before stopping the player.
     */
    private Player.Listener playerListener;

    /**
     * Loads counted in this activity instance; zero marks the first load, which uses the persisted
     * start counter instead. releasePlayer does not reset it.
     */
    private long playCount = 0;
    /**
     * Every Nth later load shows an ad. Both frequencies are read from preferences in
     * createPlayerView and stay zero, meaning no ad, until then.
     */
    private long vastTagFrequency = 0;
    private long startVastFrequency = 0;

    /**
     * The callback made by the most recent createDrmSessionManager call; releasePlayer releases
     * and clears it.
     */
    private LocalMediaDrmCallback drmCallback;
    /**
     * True from a LOADED or PAUSED ad event until ALL_ADS_COMPLETED, an ad fetch error or an ad
     * error.
     */
    private boolean adPlaying;

    /**
     * The media item is built once and shared by the content source and the ads wrapper, so its
     * ads configuration decides whether wrapWithAds adds ads. If any step throws, the exception is
     * printed and whatever result was reached so far is returned. That is null when the throw came
     * before a source was built.
     */
    @Nullable
    private MediaSource buildMediaSource(@NonNull VideoModel videoModel) {
        MediaSource result = null;
        try {
            String url = videoModel.getUri();
            String userAgent = buildUserAgent(url);
            DataSource.Factory mediaDataSourceFactory = buildDataSourceFactory(videoModel);
            MediaItem mediaItem = buildMediaItem(videoModel);
            MediaSource.Factory mediaSourceFactory = null;
            // A model flagged as DASH over a plain HTTP factory gets a separate manifest factory
            // that sets only the user agent, so the manifest request carries none of the referer
            // headers; chunks still use the media factory. Other factory types, such as RTMP, fall
            // through to URL-based inference.
            if (videoModel.isDashFile() && mediaDataSourceFactory instanceof DefaultHttpDataSource.Factory) {
                DefaultDashChunkSource.Factory chunkFactory = new DefaultDashChunkSource.Factory(mediaDataSourceFactory);
                DefaultHttpDataSource.Factory manifestDataSourceFactory =
                        new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
                DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(chunkFactory, manifestDataSourceFactory);
                mediaSourceFactory = dashMediaSourceFactory;
                // The DRM provider is set on the factory before createMediaSource, because a
                // factory setting applies only to sources created after it.
                applyDrmLicense(dashMediaSourceFactory, videoModel);
                result = dashMediaSourceFactory.createMediaSource(mediaItem);
            } else {
                // Types other than DASH, HLS and OTHER leave result null. A null result skips the
                // ads wrap and is handed to setMediaSource as is.
                int type = Util.inferContentType(Uri.parse(url));
                // DASH, manifest and chunks through the same data source
                if (type == C.CONTENT_TYPE_DASH) {
                    DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(mediaDataSourceFactory);
                    mediaSourceFactory = dashMediaSourceFactory;
                    applyDrmLicense(dashMediaSourceFactory, videoModel);
                    result = dashMediaSourceFactory.createMediaSource(mediaItem);
                // HLS
                } else if (type == C.CONTENT_TYPE_HLS) {
                    HlsMediaSource.Factory hlsMediaSourceFactory =
                            new HlsMediaSource.Factory(mediaDataSourceFactory);
                    mediaSourceFactory = hlsMediaSourceFactory;
                    applyDrmLicense(hlsMediaSourceFactory, videoModel);
                    result = hlsMediaSourceFactory.createMediaSource(mediaItem);
                // PROGRESSIVE
                } else if (type == C.CONTENT_TYPE_OTHER) {
                    // Progressive sources get no provider from applyDrmLicense, so their DRM setup
                    // comes only from the media item's DRM configuration.
                    ProgressiveMediaSource.Factory progressiveMediaSourceFactory = new ProgressiveMediaSource.Factory(
                            mediaDataSourceFactory,
                            new DefaultExtractorsFactory());
                    mediaSourceFactory = progressiveMediaSourceFactory;
                    result = progressiveMediaSourceFactory.createMediaSource(mediaItem);
                }
            }
            // The subtitle source is built from the same factory before the ads wrap, so the
            // merged content-plus-subtitle source is what gets wrapped.
            MediaSource mediaSub = buildSubtitleSource(videoModel, mediaDataSourceFactory);
            if (mediaSub != null) {
                MediaSource[] mediaSources = new MediaSource[]{
                    result,
                    mediaSub
                };
                // Merging plays both sources together: the content supplies the timeline and the
                // subtitle adds a text track.
                result = new MergingMediaSource(mediaSources);
            }
            // Only non-null sources are wrapped, and wrapWithAds still returns the source
            // unchanged when the media item has no ads configuration.
            if (result != null) {
                result = wrapWithAds(mediaItem, result, mediaSourceFactory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only licenses that are non-empty, don't start with http and contain a colon go through a
     * locally built session manager. http licenses become the media item's license URI in
     * buildMediaItem, and anything else gets no provider here. The provider is called per media
     * item, so each call creates a new manager and callback.
     */
    private void applyDrmLicense(MediaSource.Factory mediaSourceFactory, @NonNull final VideoModel videoModel) {
        final String licenseUri = videoModel.getDrmLicense();
        final UUID uuid = DrmUtils.getDrmUuid(videoModel.getDrmType());
        final boolean hasLicense = licenseUri != null && !TextUtils.isEmpty(licenseUri);
        if (hasLicense && !licenseUri.startsWith("http") && licenseUri.contains(":")) {
            mediaSourceFactory.setDrmSessionManagerProvider(mediaItem -> createDrmSessionManager(licenseUri, uuid, mediaItem));
        }
    }

    /**
     * Each call makes its own callback, so a session manager built earlier (the content's, when
     * the ads build theirs) keeps a working one. The last is released with the player.
     */
    private DrmSessionManager createDrmSessionManager(String licenseUri, UUID uuid, MediaItem mediaItem) {
        // Overwrites the field, so releasePlayer reaches only the newest callback.
        drmCallback = new LocalMediaDrmCallback(licenseUri);
        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
        // Multi-session lets one manager hold several DRM sessions at once; the key request
        // parameters come from the callback's session options.
        builder.setMultiSession(true).setKeyRequestParameters(drmCallback.getSessionOptions());
        // FrameworkMediaDrm.DEFAULT_PROVIDER supplies the platform MediaDrm for the scheme UUID
        // taken from the model's DRM type.
        builder.setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER);
        // The callback is the MediaDrmCallback that answers the manager's license and provisioning
        // requests.
        return builder.build(drmCallback);
    }

    /**
     * Must run after initAdsLoader, because it adds the VAST ads configuration only while
     * adsLoader is set. Any DRM model gets a DRM configuration, but a license URI and headers are
     * added only for http licenses. Other licenses are served by the provider from
     * applyDrmLicense.
     */
    private MediaItem buildMediaItem(@NonNull VideoModel videoModel) {
        final String url = videoModel.getUri();
        Uri uri = Uri.parse(url);
        final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(uri);
        if (videoModel.isDrm()) {
            final UUID uuid = DrmUtils.getDrmUuid(videoModel.getDrmType());
            final String licenseUri = videoModel.getDrmLicense();
            final boolean hasLicense = licenseUri != null && !TextUtils.isEmpty(licenseUri);
            final MediaItem.DrmConfiguration.Builder drmConfigurationBuilder = new MediaItem.DrmConfiguration.Builder(uuid);

            if (hasLicense) {
                if (licenseUri.startsWith("http")) {
                    drmConfigurationBuilder.setLicenseUri(licenseUri);
                    HashMap<String, String> customProperties = videoModel.getLicenseHeaders();
                    if (customProperties != null && !customProperties.isEmpty()) {
                        drmConfigurationBuilder.setLicenseRequestHeaders(customProperties);
                    }
                }
            }
            mediaItemBuilder.setDrmConfiguration(drmConfigurationBuilder.build());
            if (videoModel.isDashFile()) {
                mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_MPD);
            }
        }

        if (adsLoader != null) {
            // The tag URL is read again here rather than passed in; initAdsLoader already required
            // it to start with http before building the loader.
            String vastUrl = PrefsHelper.getString(this, "vast_tag_url");
            Uri vastUri = Uri.parse(vastUrl);
            final MediaItem.AdsConfiguration adsConfig = new MediaItem.AdsConfiguration.Builder(vastUri).build();
            mediaItemBuilder.setAdsConfiguration(adsConfig);
        }
        return mediaItemBuilder.build();
    }

    /**
     * Returns the content source unchanged when the media item has no local or ads configuration,
     * when no ads loader is available, or when building the wrapper throws. The original factory
     * is passed so AdsMediaSource builds the ad media with the same data source setup.
     */
    private MediaSource wrapWithAds(@NonNull MediaItem mediaItem, @NonNull MediaSource mediaSource, @NonNull MediaSource.Factory orgMediaSourceFactory) {
        try {
            MediaItem.LocalConfiguration playbackProperties = mediaItem.localConfiguration;
            if (playbackProperties == null) {
                return mediaSource;
            }
            MediaItem.AdsConfiguration adsConfiguration = playbackProperties.adsConfiguration;
            if (adsConfiguration == null) {
                return mediaSource;
            }
            // The player view doubles as the ad view provider that hosts the ad UI.
            StyledPlayerView attachedView = (StyledPlayerView) playerView;
            final AdsLoader adsLoader = provideAdsLoader(adsConfiguration);
            if (adsLoader == null) {
                RacaLogger.log("RACA_PLAYER", "===>Playing media without ads, as no AdsLoader was provided.");
                return mediaSource;
            }
            Object adsId = adsConfiguration.adsId;
            // Without an explicit id, the id combines the media id, content URI and tag URI.
            // Reloading the same item with the same tag therefore yields an equal id, which the
            // ads loader uses to key its ad playback state.
            if (adsId == null) {
                adsId = ImmutableList.of(mediaItem.mediaId, playbackProperties.uri, adsConfiguration.adTagUri);
            }
            return new AdsMediaSource(mediaSource, new DataSpec(adsConfiguration.adTagUri), adsId, orgMediaSourceFactory, adsLoader, attachedView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaSource;
    }

    /**
     * Returns null for a null factory or when there is no usable subtitle URL. Otherwise it
     * returns a source whose only sample is the subtitle file.
     */
    @Nullable
    private MediaSource buildSubtitleSource(@NonNull VideoModel videoModel, DataSource.Factory dataSourceFactory) {
        if (dataSourceFactory == null) {
            return null;
        }
        String subUrl = videoModel.getSubtitleUrl();
        // Only http(s) subtitle URLs are used. The subtitle is loaded through the same data source
        // factory as the media, so it gets the same user agent and headers, and decryption too
        // when the media is encrypted; under rtmp media it is loaded over plain http.
        if (subUrl != null && subUrl.startsWith("http")) {
            Uri subtitleUri = Uri.parse(subUrl);
            // The default selection flag lets the player pick this text track without user action.
            MediaItem.SubtitleConfiguration subtitle = new MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                    .setMimeType(videoModel.getSubtitleMimeType())
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build();
            SingleSampleMediaSource.Factory factory = new SingleSampleMediaSource.Factory(dataSourceFactory instanceof RtmpDataSource.Factory
                    ? new DefaultHttpDataSource.Factory().setUserAgent(buildUserAgent(videoModel.getUri())) : dataSourceFactory);
            // C.TIME_UNSET leaves the subtitle's duration unknown instead of fixing it in advance.
            return factory.createMediaSource(subtitle, C.TIME_UNSET);
        }
        return null;
    }

    /**
     * Reads an optional maximum video size placed in the DRM type after the first run of
     * underscores. For example, type_1280x720 splits into [type, 1280x720], then into [1280, 720],
     * and the selector caps video tracks at 1280×720. Any other shape returns null, and the player
     * keeps its default selector.
     */
    @Nullable
    private TrackSelector createTrackSelector(@NonNull VideoModel videoModel) {
        try {
            final String drmType = videoModel.getDrmType();
            // Only a lowercase x marks a size; a type without one skips parsing entirely.
            if (drmType != null && drmType.contains("x")) {
                String[] typeModels = drmType.split("\\_+");
                if (typeModels.length >= 2) {
                    String[] sizeModels = typeModels[1].split("x");
                    if (sizeModels.length >= 2) {
                        // isDigitsOnly is true for an empty string, so a size like type_x720
                        // reaches parseInt with an empty side and throws. That, like an
                        // overflowing number, is caught and yields null.
                        if (TextUtils.isDigitsOnly(sizeModels[0]) && TextUtils.isDigitsOnly(sizeModels[1])) {
                            DefaultTrackSelector trackSelector = new DefaultTrackSelector( /*context=*/ this);
                            int width = Integer.parseInt(sizeModels[0]);
                            int height = Integer.parseInt(sizeModels[1]);
                            trackSelector.setParameters(trackSelector.buildUponParameters()
                                            .setMaxVideoSize(width, height)
                            );
                            return trackSelector;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decides whether this load requests an ad and advances the counters, so each load must call
     * it exactly once. The first load increments the persisted start_vast_click counter and shows
     * an ad when the counter is a multiple of startVastFrequency: with frequency 3, stored values
     * 1, 2, 3 put an ad on the third activity start. Later loads count only for playlists of at
     * least four videos: with vastTagFrequency 2, the second load moves playCount from 1 to 2 and
     * shows an ad.
     */
    private boolean shouldShowVastAd() {
        if (playCount == 0) {
            long startVastTick = PrefsHelper.getLong(this, "start_vast_click") + 1;
            PrefsHelper.putLong(this, "start_vast_click", startVastTick);
            boolean shouldShowVastTag = (startVastFrequency > 0 && startVastTick % startVastFrequency == 0);
            playCount++;
            return shouldShowVastTag;
        }
        // With fewer than four videos, playCount stays where it is, so those loads neither show an
        // ad nor move toward one.
        if (videoList != null && videoList.size() >= 4) {
            playCount++;
            return playCount > 0 && vastTagFrequency > 0 && playCount % vastTagFrequency == 0;
        }
        return false;
    }

    /**
     * Builds a fresh ImaAdsLoader only when shouldShowVastAd picks this load and the stored tag
     * URL starts with http. Otherwise adsLoader stays null from releasePlayer and the load plays
     * without ads. When ads are on, scale index 2 is stored and applied, which is FIXED_WIDTH in
     * RESIZE_MODES.
     */
    private void initAdsLoader() {
        if (shouldShowVastAd()) {
            String vastUrl = PrefsHelper.getString(this, "vast_tag_url");
            if (vastUrl != null && vastUrl.startsWith("http")) {
                adsLoader = new ImaAdsLoader.Builder(this)
                        .setAdEventListener(this)
                        .setAdErrorListener(this)
                        .build();
                int scaleType = 2;
                PrefsHelper.putInt(this, "exo_cale_type", scaleType);
                scheduleResizeMode(scaleType);
                binding.scaleButton.setImageResource(Constants.SCALE_ICONS[scaleType]);
            }
        }
    }

    private DataSource.Factory buildDataSourceFactory(@NonNull VideoModel videoModel) {
        final String url = videoModel.getUri();
        String userAgent = buildUserAgent(url);
        if (url.toLowerCase().startsWith("rtmp://")) {
            return new RtmpDataSource.Factory();
        } else {
            // Create a default HTTP data source factory.
            DefaultHttpDataSource.Factory mediaDataSourceFactory =
                    new DefaultHttpDataSource.Factory();
            mediaDataSourceFactory.setUserAgent(userAgent);
            mediaDataSourceFactory.setAllowCrossProtocolRedirects(true);
            mediaDataSourceFactory.setTransferListener(null);
            HashMap<String, String> refererMap = videoModel.getRefererMap();
            if (refererMap != null && !refererMap.isEmpty()) {
                mediaDataSourceFactory.setDefaultRequestProperties(refererMap);
            }
            if (videoModel.isEncrypted()) {
                // The key is the DRM license with every enc_ occurrence removed, so enc_ followed
                // by a key gives just the key. A null license throws here, and buildMediaSource
                // catches it.
                String key = videoModel.getDrmLicense().replace("enc_", "");
                EncryptedDataSource.Factory encryptedDataSourceFactory = new EncryptedDataSource.Factory()
                        .setKey(key);
                encryptedDataSourceFactory.setUpstreamFactory(mediaDataSourceFactory);
                return encryptedDataSourceFactory;
            }
            return mediaDataSourceFactory;
        }
    }

    /**
     * Labels a group by its first format's label, or else by the format string with a 1-based
     * index: index 0 with a pattern like Track %d gives Track 1. A selected group gets the
     * selected title appended, and an empty group returns null, which the caller leaves out.
     */
    @Nullable
    private String getTrackLabel(@NonNull TrackGroup group, @StringRes int format, boolean selected, int index) {
        if (group.length > 0) {
            Format trackFormat = group.getFormat(0);
            String label = trackFormat.label;
            if (TextUtils.isEmpty(label)) {
                label = String.format(getString(format), index + 1);
            }
            if (selected) {
                label += " (" + getString(R.string.title_selected) + ")";
            }
            return label;
        }
        return null;
    }

    @Nullable
    private String getSubtitleLabel(@NonNull TrackGroup group, boolean selected, ArrayList<String> langCodeArr) {
        int trackGroupLength = group.length;
        for (int trackIndex = 0; trackIndex < trackGroupLength; trackIndex++) {
            Format trackFormat = group.getFormat(trackIndex);
            if (trackFormat.sampleMimeType == null || MimeTypes.isText(trackFormat.sampleMimeType)) {
                String langCode = trackFormat.language;
                if (langCode != null && !TextUtils.isEmpty(langCode)) {
                    String label = trackFormat.label;
                    // The code is added only on the path that returns a label, which keeps codes
                    // index-aligned with the groups showSubtitleDialog collects.
                    langCodeArr.add(trackFormat.language);
                    if (TextUtils.isEmpty(label)) {
                        Locale locale = new Locale(langCode);
                        label = locale.getDisplayLanguage(locale);
                        if (TextUtils.isEmpty(label)) {
                            label = String.format(getString(R.string.format_caption), trackIndex + 1);
                        }
                    }
                    if (selected) {
                        label += " (" + getString(R.string.title_selected) + ")";
                    }
                    return label;
                }
            }
        }
        return null;
    }

    /**
     * Advances the stored scale index by one and wraps to 0 at SCALE_ICONS.length. An unset
     * preference counts as 2, so the first toggle stores 3. The same index picks the icon and,
     * through scheduleResizeMode, the RESIZE_MODES entry.
     */
    @Override
    public void toggleScale() {
        int scaleType = PrefsHelper.getInt(this, "exo_cale_type", 2) + 1;
        if (scaleType >= Constants.SCALE_ICONS.length) {
            scaleType = 0;
        }
        PrefsHelper.putInt(this, "exo_cale_type", scaleType);
        scheduleResizeMode(scaleType);
        binding.scaleButton.setImageResource(Constants.SCALE_ICONS[scaleType]);
    }

    /**
     * Reapplies the stored mode, defaulting to index 2, without touching the icon; refreshControls
     * below also resets the icon.
     */
    @Override
    public void refreshLayout() {
        final int scaleType = PrefsHelper.getInt(this, "exo_cale_type", 2);
        scheduleResizeMode(scaleType);
    }

    @Override
    public void refreshControls() {
        final int scaleType = PrefsHelper.getInt(this, "exo_cale_type", 2);
        scheduleResizeMode(scaleType);
        binding.scaleButton.setImageResource(Constants.SCALE_ICONS[scaleType]);
    }

    /**
     * Calls onSingleTap for any touch event delivered to the ad overlay, and returns false so this
     * listener does not consume the event.
     */
    private boolean onPlayerTouch(View v, MotionEvent event) {
        onSingleTap();
        return false;
    }

    /**
     * Selects every track of the group, so an adaptive group keeps all its variants.
     */
    private static TrackSelectionOverride wholeGroup(TrackGroup group) {
        List<Integer> tracks = new ArrayList<>();
        for (int index = 0; index < group.length; index++) {
            tracks.add(index);
        }
        return new TrackSelectionOverride(group, tracks);
    }

    /**
     * which indexes groups in the same order as the dialog titles. clearOverrides drops every
     * existing override, including a subtitle chosen earlier, before the whole video group is
     * forced.
     */
    private void onVideoTrackSelected(ArrayList<TrackGroup> groups, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        try {
            TrackSelectionParameters.Builder parametersBuilder = player.getTrackSelectionParameters().buildUpon();
            parametersBuilder.clearOverrides().addOverride(wholeGroup(groups.get(which)));
            player.setTrackSelectionParameters(parametersBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last dialog entry is the disable item added by showSubtitleDialog, so which ==
     * labels.size() - 1 turns text off; earlier entries index groups and codes. Disabling keeps
     * existing overrides. Choosing a track clears the disabled set and all overrides, then forces
     * that group and prefers its language.
     */
    private void onSubtitleSelected(ArrayList<String> labels, ArrayList<TrackGroup> groups, ArrayList<String> codes, MaterialDialog dialog, View view, int which, CharSequence text) {
        try {
            boolean disabled = which == labels.size() - 1;
            TrackSelectionParameters.Builder parametersBuilder = player.getTrackSelectionParameters().buildUpon();
            if (disabled) {
                final Set<Integer> disabledTextTrackSelectionFlags = new HashSet<>();
                disabledTextTrackSelectionFlags.add(C.TRACK_TYPE_TEXT);
                parametersBuilder.setDisabledTrackTypes(disabledTextTrackSelectionFlags);
            } else {
                // An empty set turns text back on after an earlier disable, along with any other
                // track type that was disabled.
                parametersBuilder.setDisabledTrackTypes(new HashSet<>());
                parametersBuilder.clearOverrides().addOverride(wholeGroup(groups.get(which)));
                parametersBuilder.setPreferredTextLanguage(codes.get(which));
            }
            player.setTrackSelectionParameters(parametersBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 without a player; with one, ExoPlayer reports C.TIME_UNSET while the duration
        // is still unknown.
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long millis) {
        if (player != null) {
            player.seekTo(millis);
        }
    }

    /**
     * The window is cached on first success and reused until releasePlayer clears it, so live
     * status is read once per player. An empty timeline returns false without caching, so the next
     * call tries again.
     */
    @Override
    public boolean isLiveVideo() {
        if (player != null) {
            if (currentWindow != null) {
                return currentWindow.isLive();
            }
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                currentWindow = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
                return currentWindow.isLive();
            }
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void showPausedState() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void showPlayingState() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void setMuted(boolean mute) {
        if (player != null) {
            // Volume 0 mutes and 1 restores full player volume; no earlier level is remembered.
            player.setVolume(mute ? 0 : 1);
        }
    }

    /**
     * mode indexes RESIZE_MODES, and the cast requires playerView to be the StyledPlayerView built
     * in createPlayerView.
     */
    private void applyResizeMode(int mode) {
        ((StyledPlayerView) playerView).setResizeMode(RESIZE_MODES[mode]);
    }

    /**
     * Applies the mode about 100 ms later on the view's handler rather than at once. While
     * playerView is null nothing is queued, and the stored preference is the only record of the
     * mode.
     */
    public void scheduleResizeMode(int mode) {
        if (playerView != null) {
            playerView.postDelayed(() -> applyResizeMode(mode), 100);
        }
    }

    /**
     * The order is required: releasePlayer clears the previous player, ads loader and DRM
     * callback; initAdsLoader decides on ads before buildMediaItem reads adsLoader; and the ads
     * loader gets the player before the source is set. The listener is attached before prepare, so
     * early errors reach it. Any exception here is printed and reported through onPlaybackError.
     */
    @Override
    public void loadVideoSource(@NonNull VideoModel videoModel) {
        releasePlayer();
        initAdsLoader();
        try {
            final TrackSelector trackSelector = createTrackSelector(videoModel);
            if (trackSelector != null) {
                player = new ExoPlayer.Builder( /* context= */ this)
                        .setTrackSelector(trackSelector)
                        .build();
            } else {
                player = new ExoPlayer.Builder( /* context= */ this).build();
            }

            if (adsLoader != null) {
                adsLoader.setPlayer(player);
            }
            attachPlayerListener();
            MediaSource mediaSource = buildMediaSource(videoModel);
            ((StyledPlayerView) playerView).setPlayer(player);
            player.setPlayWhenReady(true);
            player.setMediaSource(mediaSource, true);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            onPlaybackError();
        }
    }

    /**
     * Also wires the ad overlay's touch handler and loads both VAST frequencies, so those stay
     * zero, meaning no ads, until this runs. The built-in controller is turned off, and subtitles
     * use a fixed 22sp size.
     */
    @Override
    @NonNull
    public View createPlayerView() {
        binding.layoutAdOverlay.setOnTouchListener((View v, MotionEvent event) -> onPlayerTouch(v, event));
        vastTagFrequency = PrefsHelper.getLong(this, "freq_vast_tag_url");
        startVastFrequency = PrefsHelper.getLong(this, "freq_start_vast_tag_url");
        StyledPlayerView pv = new StyledPlayerView(this);
        pv.setUseController(false);
        SubtitleView subtitleView = pv.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        return pv;
    }

    /**
     * Does nothing; the player is created per load in loadVideoSource.
     */
    @Override
    public void initPlayer() {
    }

    /**
     * Detaches the player before releasing, then nulls the field so buildMediaItem and
     * provideAdsLoader see no loader until initAdsLoader builds another.
     */
    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
            adsLoader.release();
            adsLoader = null;
        }
    }

    /**
     * Works even when nothing was created, as on the first load, because each part is
     * null-checked. The listener is removed before stop, so the state changes from stop and
     * release reach neither onPlaybackCompleted nor onPlaybackError. The view is then detached
     * from the released player.
     */
    @Override
    public void releasePlayer() {
        try {
            releaseAdsLoader();
            if (drmCallback != null) {
                drmCallback.release();
                drmCallback = null;
            }
            if (player != null) {
                if (playerListener != null) {
                    player.removeListener(playerListener);
                    playerListener = null;
                }
                player.stop();
                player.release();
                currentWindow = null;
                ((StyledPlayerView) playerView).setPlayer(null);
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPlayback() {
        // Stopping releases everything; playback resumes only through a new loadVideoSource.
        releasePlayer();
    }

    /**
     * Must run after the player is built, since it adds the listener directly to it.
     */
    private void attachPlayerListener() {
        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Only ENDED advances; the IDLE state that follows an error leaves the retry
                // dialog of onPlayerError in charge.
                if (state == Player.STATE_ENDED) {
                    onPlaybackCompleted();
                } else if (state == Player.STATE_READY) {
                    onPlaybackStarted();
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                // Only the message is logged; the error type plays no part in what happens next.
                RacaLogger.log("RACA_PLAYER", "=======>EXO onPlayerError e =" + error.getMessage());
                onPlaybackError();
            }
        };
        player.addListener(playerListener);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Null events are ignored, and exceptions from the overlay updates are printed instead of
        // propagating to the caller.
        if (adEvent == null) {
            return;
        }
        try {
            RacaLogger.log("RACA_PLAYER", "=====>adEvent=" + adEvent.getType());
            // LOADED hides the regular controls and shows the touch overlay. ALL_ADS_COMPLETED, a
            // fetch error or an ad error restores them.
            switch (adEvent.getType()) {
                case LOADED:
                    adPlaying = true;
                    binding.controlsOverlay.setVisibility(View.GONE);
                    binding.layoutAdOverlay.setVisibility(View.VISIBLE);
                    RacaLogger.log("RACA_PLAYER", "=====>Ad Fetch LOADED");
                    break;
                case ALL_ADS_COMPLETED:
                    adPlaying = false;
                    RacaLogger.log("RACA_PLAYER", "=====>Ad Fetch ALL_ADS_COMPLETED");
                    binding.controlsOverlay.setVisibility(View.VISIBLE);
                    binding.layoutAdOverlay.setVisibility(View.GONE);
                    break;
                // PAUSED keeps adPlaying true and the ad overlay shown; RESUMED changes nothing
                // but the log.
                case PAUSED:
                    adPlaying = true;
                    RacaLogger.log("RACA_PLAYER", "=====>Ad Fetch PAUSED");
                    break;
                case RESUMED:
                    RacaLogger.log("RACA_PLAYER", "=====>Ad Fetch RESUMED");
                    break;
                case AD_BREAK_FETCH_ERROR:
                    RacaLogger.log("RACA_PLAYER", "=====>Ad Fetch Error. Resuming content.");
                    adPlaying = false;
                    binding.controlsOverlay.setVisibility(View.VISIBLE);
                    binding.layoutAdOverlay.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        RacaLogger.log("RACA_PLAYER", "=====>onAdError=" + adErrorEvent.getError());
        adPlaying = false;
        binding.controlsOverlay.setVisibility(View.VISIBLE);
        binding.layoutAdOverlay.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept in optionsMenu. The cast route item is wired only when castController
        // exists and hidden otherwise. The method returns true even if inflation or a lookup
        // threw.
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_exo_player, menu);
            optionsMenu = menu;
            menu.findItem(R.id.action_share).setVisible(!hiddenShare);
            if (castController != null) {
                castController.addMediaRouteMenuItem(menu, R.id.action_route_menu_item);
            } else {
                menu.findItem(R.id.action_route_menu_item).setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The item with id action_audio_track opens the video track dialog; other ids go to the
        // base class.
        if (id == R.id.action_audio_track) {
            showVideoTrackDialog();
            return true;
        } else if (id == R.id.action_subtitle) {
            showSubtitleDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists only labelled video groups, and index counts only listed groups, so fallback names run
     * 1, 2, 3 without gaps. An empty track list shows the no-data message, while tracks with no
     * video group show nothing. Without a player, the resulting exception is caught and printed.
     */
    private void showVideoTrackDialog() {
        try {
            Tracks currentTracks = player.getCurrentTracks();
            ImmutableList<Tracks.Group> trackGroups = currentTracks.getGroups();
            if (trackGroups.isEmpty()) {
                showMessage(R.string.title_no_data);
                return;
            }
            ArrayList<TrackGroup> groups = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            int index = 1;
            for (Tracks.Group groupInfo : trackGroups) {
                int trackType = groupInfo.getType();
                if (trackType == C.TRACK_TYPE_VIDEO) {
                    TrackGroup group = groupInfo.getMediaTrackGroup();
                    boolean trackSelected = groupInfo.isSelected();
                    String label = getTrackLabel(group, R.string.format_exo_audio_track, trackSelected, index);
                    if (label != null && !TextUtils.isEmpty(label)) {
                        index++;
                        titles.add(label);
                        groups.add(group);
                    }
                }
            }
            if (titles.size() > 0) {
                MaterialDialog.Builder builder = createDialogBuilder(R.string.title_video_track, 0, 0);
                builder.items(Arrays.asList(titles.toArray(new String[0])));
                builder.itemsCallback((dialog, itemView, which, text) -> onVideoTrackSelected(groups, dialog, itemView, which, text));
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists labelled text groups and appends the disable item last, where onSubtitleSelected
     * detects it by position. The callback captures titles, groups and langCodeArr, so it indexes
     * the lists built here. With no text group, the no-caption message is shown instead.
     */
    private void showSubtitleDialog() {
        try {
            Tracks currentTracks = player.getCurrentTracks();
            ImmutableList<Tracks.Group> trackGroups = currentTracks.getGroups();
            if (trackGroups.isEmpty()) {
                showMessage(R.string.title_no_data);
                return;
            }
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> langCodeArr = new ArrayList<>();
            ArrayList<TrackGroup> groups = new ArrayList<>();
            for (Tracks.Group groupInfo : trackGroups) {
                int trackType = groupInfo.getType();
                if (trackType == C.TRACK_TYPE_TEXT) {
                    TrackGroup group = groupInfo.getMediaTrackGroup();
                    boolean trackSelected = groupInfo.isSelected();
                    String label = getSubtitleLabel(group, trackSelected, langCodeArr);
                    if (label != null && !TextUtils.isEmpty(label)) {
                        groups.add(group);
                        titles.add(label);
                    }
                }
            }
            if (titles.size() > 0) {
                titles.add(getString(R.string.title_disable));
                MaterialDialog.Builder builder = createDialogBuilder(R.string.title_caption, 0, 0);
                builder.items(Arrays.asList(titles.toArray(new String[0])));
                builder.itemsCallback((dialog, itemView, which, text) -> onSubtitleSelected(titles, groups, langCodeArr, dialog, itemView, which, text));
                builder.show();
            } else {
                showMessage(R.string.info_no_caption);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    private AdsLoader provideAdsLoader(MediaItem.AdsConfiguration adsConfiguration) {
        return adsLoader;
    }

    @Override
    public String buildUserAgent(@NonNull String uri) {
        if (currentVideo != null && currentVideo.hasUserAgent()) {
            return currentVideo.getUserAgent();
        }
        return super.buildUserAgent(uri);
    }
}
