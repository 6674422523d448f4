/*
 * Robolectric tests of how ads change the app's behaviour. They cover native ad rows in folder
 * lists, a download that is not held up by a rewarded ad, the ad network chosen from the fetched
 * ad_types value on the splash, main and player screens, how often a video ad is due, and the
 * provider picked for each ad type. Tests set up their state through PrefsHelper and the published
 * remote values, and the @After method removes the remote values property after every test.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renravex.videoplayer.model.AlbumModel;
import com.renravex.videoplayer.model.VideoModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.util.ArrayList;

import unnamed.AdMobAds;
import unnamed.AdPositions;
import unnamed.ItemAdapter;
import unnamed.AppLovinAds;
import unnamed.FacebookAds;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the "Movies" album holding the given number of videos and returns the detail
     * fragment's list. The storage permission is granted before the main activity starts.
     */
    private RecyclerView folder(int videos) throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        FakeMediaStore store = FakeMediaStore.install();
        for (int i = 0; i < videos; i++) {
            store.addVideo("video" + i, 1, "Movies", 1000, new byte[]{1});
        }
        RacaPlayerMainActivity activity = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        MainListsTest.idle();
        activity.openAlbum(new AlbumModel(1, "Movies"));
        MainListsTest.idle();
        return MainListsTest.list(activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_BUCKET"));
    }

    @Test
    public void nativeAdItemsAtPositionsOfLongListsOnly() throws Exception {
        PrefsHelper.putBoolean(app, "native_ads", true);
        RecyclerView list = folder(4);
        // Four videos plus one ad row give 5 items.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(ItemAdapter.TYPE_ADS, list.getAdapter().getItemViewType(AdPositions.POSITIONS[0]));
        // Playing gets the list without the ad item.
        PlayFromListTest.row(list, 3).performClick();
        MainListsTest.idle();
        ArrayList<VideoModel> played = Shadows.shadowOf(app).getNextStartedActivity().getParcelableArrayListExtra("list_model");
        // 4 videos, not the 5 rows the list shows.
        assertEquals(4, played.size());
    }

    @Test
    public void noNativeAdsForShortListOrOffline() throws Exception {
        PrefsHelper.putBoolean(app, "native_ads", true);
        // Two videos show as 2 rows with no ad item.
        assertEquals(2, folder(2).getAdapter().getItemCount());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same four videos that gave 5 rows online give only 4.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(4, folder(4).getAdapter().getItemCount());
    }

    @Test
    public void downloadGoesAheadWithoutRewardedAd() {
        PrefsHelper.putBoolean(app, "reward_ads", true);
        VideoModel model = new VideoModel(-1L, "clip");
        model.setUri("http://127.0.0.1:9/movies/clip.mp4");
        ArrayList<VideoModel> list = new ArrayList<>();
        list.add(model);
        RacaEXOPlayerActivity activity = Robolectric.buildActivity(RacaEXOPlayerActivity.class,
                new Intent(app, RacaEXOPlayerActivity.class).putParcelableArrayListExtra("list_model", list)
                        .putExtra("index_model", 0)).setup().get();
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_file_download);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request is queued even though rewarded ads are on.
        assertEquals(1, Shadows.shadowOf(manager).getRequestCount());
    }

    @After
    public void unpublishRemoteValues() {
        // Clears the property after every test so the next test does not inherit published remote
        // values.
        System.clearProperty("remote.config.file");
    }

    @Test
    public void fetchedAdTypeChoosesProviderOfSplashAndMainScreen() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The two arrays run in parallel: the network at index i must produce providers[i], with
        // admob tested last.
        Class<?>[] providers = {FacebookAds.class, AppLovinAds.class, AdMobAds.class};
        String[] networks = {"facebook", "applovin", "admob"};
        for (int i = 0; i < networks.length; i++) {
            String network = networks[i];
            SplashFlowTest.publishRemoteValues("ad_types", network);
            org.robolectric.android.controller.ActivityController<RacaPlayerSplashActivity> splash = Robolectric.buildActivity(
                    RacaPlayerSplashActivity.class, new Intent(app, RacaPlayerSplashActivity.class)).setup();
            Intent next = AppLauncher.runUntilStarted(app);
            // The splash must lead to the main screen for every network.
            assertEquals(network, RacaPlayerMainActivity.class.getName(), next.getComponent().getClassName());
            // Shows the fetched ad_types value reached the stored preferences.
            assertEquals(network, PrefsHelper.getAdType(app));
            RacaPlayerMainActivity main = (RacaPlayerMainActivity) AppLauncher.startActivity(next);
            assertEquals(network, providers[i], splash.get().adProvider.getClass());
            assertEquals(network, providers[i], main.adProvider.getClass());
        }
        // AdMob's start asked for the consent first.
        assertTrue(com.google.android.ump.UserMessagingPlatform.getConsentInformation(app).canRequestAds());
    }

    @Test
    public void appLovinMainScreenAndTapReachThePlayer() throws Exception {
        // AppLovin with a video ad due on every play, and medium and rewarded ads switched on.
        PrefsHelper.setAdTypes(app, "applovin");
        PrefsHelper.putLong(app, "freq_video_ads", 1);
        PrefsHelper.putBoolean(app, "medium_ads", true);
        PrefsHelper.putBoolean(app, "reward_ads", true);
        PlayFromListTest.row(folder(1), 0).performClick();
        Intent next = AppLauncher.runUntilStarted(app);
        // Tapping the only row ends in the VLC player.
        assertEquals(RacaVLCPlayerActivity.class.getName(), next.getComponent().getClassName());
        RacaVLCPlayerActivity player = (RacaVLCPlayerActivity) AppLauncher.startActivity(next);
        assertTrue(player.adProvider instanceof AppLovinAds);
        // The medium-ad layout stays hidden under AppLovin although medium_ads is on.
        assertEquals(View.GONE, player.findViewById(R.id.layout_medium_ads).getVisibility());
    }

    @Test
    public void videoAdOnEveryNthPlayAndNoneWhenOff() throws Exception {
        RacaPlayerMainActivity activity = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        // The private rule is called by reflection.
        Method rule = RacaPlayerMainActivity.class.getDeclaredMethod("shouldShowVideoAd");
        rule.setAccessible(true);
        // With freq_video_ads unset, the rule says no and leaves song_count at 0.
        assertFalse((Boolean) rule.invoke(activity));
        assertEquals(0, PrefsHelper.getInt(app, "song_count"));
        PrefsHelper.putLong(app, "freq_video_ads", 2);
        boolean[] shown = new boolean[4];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (Boolean) rule.invoke(activity);
        }
        // With a frequency of 2, every second call is true.
        assertEquals("[false, true, false, true]", java.util.Arrays.toString(shown));
    }

    @Test
    public void providerChosenPerAdType() {
        // Only create runs, so createAdProvider can be called directly on the activity.
        RacaPlayerSplashActivity splash = Robolectric.buildActivity(RacaPlayerSplashActivity.class,
                new Intent(app, RacaPlayerSplashActivity.class)).create().get();
        // With no ad_types stored, the default gives AdMob.
        assertTrue(splash.createAdProvider() instanceof AdMobAds);
        PrefsHelper.setAdTypes(app, "facebook");
        assertTrue(splash.createAdProvider() instanceof FacebookAds);
        PrefsHelper.setAdTypes(app, "applovin");
        assertTrue(splash.createAdProvider() instanceof AppLovinAds);
    }
}
