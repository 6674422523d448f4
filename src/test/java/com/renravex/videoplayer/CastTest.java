/*
 * Tests casting local videos to a cast device under Robolectric, with FakeMediaStore standing in
 * for the phone's videos. Starting a session makes the app start its streaming server service,
 * which the test runs by hand. The device's current media info must then point at that server's
 * port and the video id, and fetching that address must return the file's exact bytes. Ending a
 * session must stop the server and give back the local controls, both on the album list screen and
 * in the VLC player screen.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.renravex.videoplayer.httpserver.WebServerService;
import com.renravex.videoplayer.model.AlbumModel;
import com.renravex.videoplayer.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Comes from the fresh cast context built in setUp. Every test starts and ends its sessions
     * through this manager.
     */
    private SessionManager sessions;
    private FakeMediaStore store;

    @Before
    public void setUp() throws Exception {
        // Each run of the app has its own cast context: screens left by earlier tests don't hear these sessions.
        Field instance = CastContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sessions = CastContext.getSharedInstance(app).getSessionManager();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // Registered under the media store authority, so the app's video queries and file opens
        // reach this table.
        store = FakeMediaStore.install();
    }

    /**
     * Runs the service the app started, as the system would.
     */
    private void runStartedService() {
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        // The next started service must carry the package-prefixed start action. If no service was
        // started, intent is null and the getAction call fails the test.
        assertEquals(app.getPackageName() + ".action.ACTION_START", intent.getAction());
        // Robolectric does not run started services by itself, so the server only listens once
        // create and onStartCommand have run here.
        Robolectric.buildService(WebServerService.class, intent).create().startCommand(0, 1);
    }

    private void connect() {
        sessions.startSession(new Intent().putExtra(SessionManager.EXTRA_DEVICE_NAME, "Living room TV"));
        // Idling lets the app's session listeners react, including the service start that
        // runStartedService then checks.
        MainListsTest.idle();
        runStartedService();
    }

    /**
     * The device received the video's address on the streaming server and its type, and the server
     * answers that address with the video's bytes.
     */
    private void assertDeviceGotVideo(long id, byte[] bytes, String type) throws IOException {
        MediaInfo media = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        String url = media.getContentId();
        // The address must end with ":" plus the port saved under "port_connect", then "/" plus
        // the id. For example, port 8080 and id 5 give an address ending in ":8080/5".
        assertTrue(url, url.endsWith(":" + PrefsHelper.getInt(app, "port_connect") + "/" + id));
        assertEquals(type, media.getContentType());
        // Reading the address really hits the running server, so this throws IOException if
        // nothing is listening.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void tappedLocalVideoPlaysOnDeviceFromServerInEachSession() throws Exception {
        byte[] bytes = VlcPlayerTest.mp4(60000);
        // The Matroska type is stored here so the later check shows the device gets the store's
        // type. The other test relies on addVideo's mp4 default.
        long id = store.addVideo("beach", 1, "Movies", 60000, bytes, "video/x-matroska");
        PrefsHelper.putLong(app, "last_video_id", id);
        RacaPlayerMainActivity activity = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        MainListsTest.idle();
        activity.openAlbum(new AlbumModel(1, "Movies"));
        MainListsTest.idle();
        // Drops services started before casting, so runStartedService sees the one that the
        // session start triggers.
        Shadows.shadowOf(app).clearStartedServices();
        // The second round shows that a new session after the server was stopped starts it again
        // and streams the same bytes.
        for (int session = 0; session < 2; session++) {
            connect();
            assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab_play).getVisibility());
            PlayFromListTest.row(MainListsTest.list(activity.getSupportFragmentManager()
                    .findFragmentByTag("TAG_FRAGMENT_DETAIL_BUCKET")), 0).performClick();
            // While connected, tapping a row must start no local player activity; the video goes
            // to the device instead.
            assertNull(Shadows.shadowOf(app).getNextStartedActivity());
            assertDeviceGotVideo(id, bytes, "video/x-matroska");

            // Ending the session stops the server and brings the play button back.
            String url = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId();
            sessions.endCurrentSession(true);
            MainListsTest.idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_play).getVisibility());
            try {
                new URL(url).openConnection().getInputStream();
                // Reached only if the old address still answered after the session ended.
                throw new AssertionError("server still answers");
            } catch (IOException expected) {
                // refused
            }
        }
    }

    @Test
    public void playerSendsLocalVideoToDeviceAndComesBack() throws Exception {
        byte[] bytes = VlcPlayerTest.mp4(60000);
        long id = store.addVideo("beach", 1, "Movies", 60000, bytes);
        VideoModel model = new VideoModel(id, "beach");
        // Uses the media store's item form; FakeMediaStore takes the last segment as the row id.
        model.setUri("content://media/external/video/media/" + id);
        ArrayList<VideoModel> list = new ArrayList<>();
        list.add(model);
        RacaVLCPlayerActivity player = Robolectric.buildActivity(RacaVLCPlayerActivity.class,
                new Intent(app, RacaVLCPlayerActivity.class).putParcelableArrayListExtra("list_model", list)
                        .putExtra("index_model", 0)).setup().get();
        MainListsTest.idle();
        assertTrue(player.isPlaying());
        connect();
        // Connecting shows the cast icon, hides the seek controls and pauses local playback.
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_chrome_cast).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.layout_seek_control).getVisibility());
        assertFalse(player.isPlaying());
        // The first tap on play sends the video to the device. The second tap, after idling,
        // pauses playback on the device.
        player.findViewById(R.id.btn_play).performClick();
        assertDeviceGotVideo(id, bytes, "video/mp4");
        MainListsTest.idle();
        player.findViewById(R.id.btn_play).performClick();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, sessions.getCurrentCastSession().getRemoteMediaClient().getPlayerState());
        sessions.endCurrentSession(true);
        MainListsTest.idle();
        assertEquals(View.GONE, player.findViewById(R.id.img_chrome_cast).getVisibility());
        // After the session ends, the cast icon hides and local playback resumes.
        assertTrue(player.isPlaying());
    }
}
