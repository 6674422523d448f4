/*
 * Checks how the splash screen handles view intents carrying links: which player it hands off to,
 * what the hand-off intent carries, and when it falls back to the main screen. Each case starts
 * the splash activity with its intent and reads the next started activity through the launcher
 * helper. The last test opens the web player directly with an empty link.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.renravex.videoplayer.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Aims a view intent with the link explicitly at the splash screen, adds any extras, runs
     * setup, and returns the activity the app started next.
     */
    private Intent open(String link, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, RacaPlayerSplashActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Robolectric.buildActivity(RacaPlayerSplashActivity.class, intent).setup();
        return AppLauncher.runUntilStarted(app);
    }

    /**
     * Reads the arguments as alternating keys and values: extras("video_core", "vlc") gives one
     * string entry. An odd count throws on the last key.
     */
    private static Bundle extras(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    @Test
    public void plainLinkPlaysInExoAsDownloadedVideo() {
        // A plain http link without extras goes to the Exo player with one model named after the
        // last path segment. The download and hidden-share flags are both set.
        Intent player = open("http://127.0.0.1:9/movies/clip.mp4", null);
        assertEquals(RacaEXOPlayerActivity.class.getName(), player.getComponent().getClassName());
        ArrayList<VideoModel> list = player.getParcelableArrayListExtra("list_model");
        assertEquals("clip.mp4", list.get(0).getName());
        assertTrue(player.getBooleanExtra("is_dl", false));
        assertTrue(player.getBooleanExtra("hidden_share", false));
    }

    @Test
    public void typedLinkResolvesToSplashAndOpensPlayer() {
        // For each type, the manifest must resolve the typed view intent to exactly one activity,
        // the splash screen. Started that way, the splash screen then opens the Exo player.
        for (String type : new String[]{"video/mp4", "application/x-mpegURL"}) {
            Intent typed = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1:9/movies/clip.mp4"), type);
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(typed, 0);
            assertEquals(type, 1, found.size());
            assertEquals(RacaPlayerSplashActivity.class.getName(), found.get(0).activityInfo.name);
            Robolectric.buildActivity(RacaPlayerSplashActivity.class, typed.setClassName(app, found.get(0).activityInfo.name)).setup();
            assertEquals(RacaEXOPlayerActivity.class.getName(), AppLauncher.runUntilStarted(app).getComponent().getClassName());
        }
    }

    @Test
    public void playerChosenByExtras() {
        // Core "web" opens the web player, with the title extra as the model's name, and "vlc"
        // opens the VLC player. A referer extra sends even a "vlc" request to the Exo player.
        Intent web = open("http://127.0.0.1:9/page", extras("video_core", "web", "title", "Page"));
        assertEquals(RacaWebPlayerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Page", web.<VideoModel>getParcelableExtra("model").getName());
        Intent vlc = open("http://127.0.0.1:9/a.mp4", extras("video_core", "vlc"));
        assertEquals(RacaVLCPlayerActivity.class.getName(), vlc.getComponent().getClassName());
        Intent referer = open("http://127.0.0.1:9/a.mp4", extras("video_core", "vlc", "referer", "Referer=http://127.0.0.1:9/"));
        assertEquals(RacaEXOPlayerActivity.class.getName(), referer.getComponent().getClassName());
    }

    @Test
    public void invalidLinkFallsBackToNormalStart() {
        // An ftp link is not played; the app goes on to the main screen as on a normal start.
        Intent next = open("ftp://127.0.0.1/a.mp4", null);
        assertEquals(RacaPlayerMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void webPlayerClosesOnEmptyLink() {
        VideoModel model = new VideoModel(-1L, "empty");
        // With an empty link, the web player shows the play-error toast and finishes.
        model.setUri("");
        Intent intent = new Intent(app, RacaWebPlayerActivity.class).putExtra("model", model);
        RacaWebPlayerActivity activity = Robolectric.buildActivity(RacaWebPlayerActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.info_play_video_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
