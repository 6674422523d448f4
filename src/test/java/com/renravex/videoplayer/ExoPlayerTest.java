/*
 * Exercises the ExoPlayer screen: the media source chosen per link, header parsing, DRM session
 * managers, caption labels, ad events, size-limited track selection, ad frequency, track
 * overrides, resize-mode icons, the retry dialog and downloading. Each test opens the activity
 * with a one-item list. Most checks then call the activity's private methods by name through
 * reflection, so renaming one of them or changing its parameter count breaks these tests at run
 * time, not at compile time. Links use the loopback address, and the retry test relies on that
 * link failing to load.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.renravex.videoplayer.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a model with id -1, the fixed name "clip" and the given URI.
     */
    private static VideoModel video(String uri) {
        VideoModel model = new VideoModel(-1L, "clip");
        model.setUri(uri);
        return model;
    }

    /**
     * Passes the models as "list_model" starting at index 0, runs the lifecycle through setup,
     * then idles the main looper so posted work runs before the test inspects the screen.
     */
    private RacaEXOPlayerActivity open(VideoModel... models) {
        ArrayList<VideoModel> list = new ArrayList<>(java.util.Arrays.asList(models));
        Intent intent = new Intent(app, RacaEXOPlayerActivity.class)
                .putParcelableArrayListExtra("list_model", list).putExtra("index_model", 0);
        RacaEXOPlayerActivity activity = Robolectric.buildActivity(RacaEXOPlayerActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds a declared method of RacaEXOPlayerActivity by name and argument count only, ignoring
     * parameter types, and invokes the first match. If the method throws, the exception arrives
     * wrapped by reflection. If no method matches, it throws NoSuchMethodException.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : RacaEXOPlayerActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void sourceTypeChosenPerLink() throws Exception {
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        // The link's ending picks the source: ".m3u8" gives HLS, ".mpd" gives DASH, and anything
        // else gives progressive. A DRM license on a DASH link still yields a DASH source.
        assertTrue(call(activity, "buildMediaSource", video("http://127.0.0.1:9/a.mp4")) instanceof ProgressiveMediaSource);
        assertTrue(call(activity, "buildMediaSource", video("http://127.0.0.1:9/live/index.m3u8")) instanceof HlsMediaSource);
        assertTrue(call(activity, "buildMediaSource", video("http://127.0.0.1:9/dash/manifest.mpd")) instanceof DashMediaSource);
        VideoModel encrypted = video("http://127.0.0.1:9/dash/manifest.mpd");
        encrypted.setDrmLicense("enc_00112233445566778899aabbccddeeff");
        assertTrue(call(activity, "buildMediaSource", encrypted) instanceof DashMediaSource);
    }

    @Test
    public void headerValuesKeepTheirEqualsSigns() throws Exception {
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        VideoModel model = video("http://127.0.0.1:9/a.mp4");
        model.setDrmType("widevine");
        model.setDrmLicense("http://127.0.0.1:9/license");
        // Header strings hold pairs separated by "|", and each pair splits only at its first "=".
        // So "token=YWJj==" gives key "token" with value "YWJj==", and "Cookie=a=b" gives "Cookie"
        // with value "a=b" in the cast custom data.
        model.setDrmLicenseHeaders("token=YWJj==|x=1");
        model.setReferer("Cookie=a=b|Referer=http://127.0.0.1:9/");
        MediaItem item = (MediaItem) call(activity, "buildMediaItem", model);
        assertEquals("YWJj==", item.localConfiguration.drmConfiguration.licenseRequestHeaders.get("token"));
        assertEquals("a=b", model.getMediaInfo(app, null).getCustomData().getString("Cookie"));
    }

    @Test
    public void localDrmSessionKeepsItsKeyWhenAdsBuildTheirs() throws Exception {
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        // Builds one manager for the content item and then one for an ad item, with the same key
        // string. The ad's manager must not change what the content manager's callback answers.
        Object content = call(activity, "createDrmSessionManager", "0a0b:0c0d", C.CLEARKEY_UUID, MediaItem.fromUri("http://127.0.0.1:9/a.mp4"));
        call(activity, "createDrmSessionManager", "0a0b:0c0d", C.CLEARKEY_UUID, MediaItem.fromUri("http://127.0.0.1:9/ad.mp4"));
        // The callback is private in DefaultDrmSessionManager, so it is read by reflection. An
        // empty key request is run through it, and its UTF-8 response is searched for the expected
        // key entry.
        Field field = DefaultDrmSessionManager.class.getDeclaredField("callback");
        field.setAccessible(true);
        byte[] response = ((MediaDrmCallback) field.get(content)).executeKeyRequest(C.CLEARKEY_UUID, new ExoMediaDrm.KeyRequest(new byte[0], ""));
        assertTrue(new String(response, "UTF-8").contains("\"k\":\"DA0\""));
    }

    @Test
    public void srtAndTtmlCaptionsAreOffered() throws Exception {
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        // Both SubRip and TTML formats with language "en" must be labelled "English". The false
        // and the empty list fill the method's other two parameters.
        for (String type : new String[]{MimeTypes.APPLICATION_SUBRIP, MimeTypes.APPLICATION_TTML}) {
            TrackGroup captions = new TrackGroup(new Format.Builder().setSampleMimeType(type).setLanguage("en").build());
            assertEquals("English", call(activity, "getSubtitleLabel", captions, false, new ArrayList<String>()));
        }
    }

    /**
     * Builds a dynamic proxy of the interface whose every method returns value, so getType() on an
     * AdEvent gives the chosen type. For the AdErrorEvent, value is null, so every method returns
     * null.
     */
    private static <T> T event(Class<T> type, Object value) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> value));
    }

    @Test
    public void adFetchOrAdErrorGivesTheControlsBack() {
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        // After an ad loads, a break-fetch error must make the player layout visible again. The
        // same holds after an ad error, which must also hide the backup touch view.
        activity.onAdEvent(event(AdEvent.class, AdEvent.AdEventType.LOADED));
        activity.onAdEvent(event(AdEvent.class, AdEvent.AdEventType.AD_BREAK_FETCH_ERROR));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_total_player).getVisibility());
        activity.onAdEvent(event(AdEvent.class, AdEvent.AdEventType.LOADED));
        activity.onAdError(event(AdErrorEvent.class, null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_total_player).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_backup_touch).getVisibility());
    }

    @Test
    public void sizeHintLimitsVideoSize() throws Exception {
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        VideoModel model = video("http://127.0.0.1:9/a.mp4");
        // A "_WxH" suffix on the DRM type caps the video size: "widevine_1280x720" gives a maximum
        // of 1280 by 720. Without the suffix, no selector is built and the method returns null.
        model.setDrmType("widevine_1280x720");
        DefaultTrackSelector selector = (DefaultTrackSelector) call(activity, "createTrackSelector", model);
        assertEquals(1280, selector.getParameters().maxVideoWidth);
        assertEquals(720, selector.getParameters().maxVideoHeight);
        model.setDrmType("widevine");
        assertNull(call(activity, "createTrackSelector", model));
    }

    @Test
    public void vastAdFollowsFrequency() throws Exception {
        PrefsHelper.putString(app, "vast_tag_url", "http://127.0.0.1:9/vast.xml");
        PrefsHelper.putLong(app, "freq_start_vast_tag_url", 2);
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        // The first start counted one; the second start of the screen shows the ad.
        RacaEXOPlayerActivity second = open(video("http://127.0.0.1:9/a.mp4"));
        // Only the second screen wraps its source for ads. The first screen still builds a plain
        // source even after the counter has reached 2. The counter under "start_vast_click" ends
        // at 2 after the two opens.
        assertTrue(call(second, "buildMediaSource", video("http://127.0.0.1:9/a.mp4")) instanceof AdsMediaSource);
        assertFalse(call(activity, "buildMediaSource", video("http://127.0.0.1:9/a.mp4")) instanceof AdsMediaSource);
        assertEquals(2, PrefsHelper.getLong(app, "start_vast_click"));
    }

    @Test
    public void trackChoiceSelectsEveryTrackOfTheGroup() throws Exception {
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        TrackGroup variants = new TrackGroup(new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(640).build(),
                new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(1280).build());
        TrackGroup captions = new TrackGroup(new Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).setLanguage("en").build());
        // A caption override is set first. Choosing index 0 of the variants group must then
        // override both of its tracks, 0 and 1. It must also leave exactly one override, so the
        // caption override is no longer present.
        call(activity, "onSubtitleSelected", new ArrayList<>(Arrays.asList("en", "off")), new ArrayList<>(Arrays.asList(captions)),
                new ArrayList<>(Arrays.asList("en")), null, null, 0, "en");
        call(activity, "onVideoTrackSelected", new ArrayList<>(Arrays.asList(variants)), null, null, 0, "variants");
        // The player is a private field, read by reflection to inspect its current track selection
        // parameters.
        Field field = RacaEXOPlayerActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        TrackSelectionParameters parameters = ((ExoPlayer) field.get(activity)).getTrackSelectionParameters();
        assertEquals(Arrays.asList(0, 1), parameters.overrides.get(variants).trackIndices);
        assertEquals(1, parameters.overrides.size());
    }

    @Test
    public void eachScaleModeShowsItsOwnIcon() throws Exception {
        // Maps each resize mode to the icon expected while that mode is set.
        Map<Integer, Integer> icons = new HashMap<>();
        icons.put(AspectRatioFrameLayout.RESIZE_MODE_FILL, R.drawable.ic_scale_fill);
        icons.put(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, R.drawable.ic_scale_zoom);
        icons.put(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, R.drawable.ic_scale_original);
        icons.put(AspectRatioFrameLayout.RESIZE_MODE_FIT, R.drawable.ic_scale_fit);
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        ImageView button = activity.findViewById(R.id.btn_scale);
        // Four taps cycle through the modes. After each tap, 200 ms of main-looper time runs so
        // delayed updates apply. The button's drawable must then match the mode now set, whatever
        // order the modes come in.
        for (int tap = 0; tap < 4; tap++) {
            button.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            int mode = ((StyledPlayerView) activity.playerView).getResizeMode();
            assertEquals(icons.get(mode).intValue(), Shadows.shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void unreachableLinkOffersRetry() {
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/a.mp4"));
        // Ten idle passes give the failed load time to report and the retry dialog time to show.
        // The screen must stay open rather than finish.
        for (int i = 0; i < 10; i++) {
            MainListsTest.idle();
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadNeedsNetworkThenIsEnqueued() {
        RacaEXOPlayerActivity activity = open(video("http://127.0.0.1:9/movies/clip.mp4"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the download item only shows the lost-internet toast. After the
        // saved network info is restored, the same tap enqueues exactly one request and toasts the
        // file name taken from the link, "clip.mp4".
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_file_download);
        assertEquals(app.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_file_download);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).getRequestCount());
        assertEquals(String.format(app.getString(R.string.format_downloading_video), "clip.mp4"), ShadowToast.getTextOfLatestToast());
    }
}
