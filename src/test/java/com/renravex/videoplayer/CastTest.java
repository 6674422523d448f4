package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.renravex.videoplayer.httpserver.WebServerService;
import com.renravex.videoplayer.model.AlbumModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    private FakeMediaStore store;

    @Before
    public void setUp() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        store = FakeMediaStore.install();
    }

    /**
     * Runs the service the app started, as the system would.
     */
    private void runStartedService() {
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        Robolectric.buildService(WebServerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void tappedLocalVideoPlaysOnDeviceFromServer() throws Exception {
        long id = store.addVideo("beach", 1, "Movies", 60000, VlcPlayerTest.mp4(60000));
        RacaPlayerMainActivity activity = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        runStartedService();
        int port = PrefsHelper.getInt(app, "port_connect");
        sessions.startSession(new Intent().putExtra(SessionManager.EXTRA_DEVICE_NAME, "Living room TV"));
        MainListsTest.idle();
        activity.openAlbum(new AlbumModel(1, "Movies"));
        MainListsTest.idle();
        PlayFromListTest.row(MainListsTest.list(activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_FRAGMENT_DETAIL_BUCKET")), 0).performClick();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        RemoteMediaClient client = sessions.getCurrentCastSession().getRemoteMediaClient();
        String url = client.getMediaInfo().getContentId();
        assertTrue(url, url.endsWith(":" + port + "/" + id));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + id).openConnection();
        assertEquals(200, connection.getResponseCode());
        MainListsTest.idle();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, client.getPlayerState());

        // Ending the session stops the server.
        sessions.endCurrentSession(true);
        try {
            new URL("http://127.0.0.1:" + port + "/" + id).openConnection().getInputStream();
            throw new AssertionError("server still answers");
        } catch (java.io.IOException expected) {
            // refused
        }
    }

    @Test
    public void playerSwitchesToDeviceAndBack() throws Exception {
        long id = store.addVideo("beach", 1, "Movies", 60000, VlcPlayerTest.mp4(60000));
        com.renravex.videoplayer.model.VideoModel model = new com.renravex.videoplayer.model.VideoModel(id, "beach");
        model.setUri("content://media/external/video/media/" + id);
        java.util.ArrayList<com.renravex.videoplayer.model.VideoModel> list = new java.util.ArrayList<>();
        list.add(model);
        RacaVLCPlayerActivity player = Robolectric.buildActivity(RacaVLCPlayerActivity.class,
                new Intent(app, RacaVLCPlayerActivity.class).putParcelableArrayListExtra("list_model", list)
                        .putExtra("index_model", 0)).setup().get();
        MainListsTest.idle();
        assertTrue(player.isPlaying());
        sessions.startSession(new Intent().putExtra(SessionManager.EXTRA_DEVICE_NAME, "Living room TV"));
        MainListsTest.idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_chrome_cast).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.layout_seek_control).getVisibility());
        assertTrue(!player.isPlaying());
        assertEquals(WebServerService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        sessions.endCurrentSession(true);
        MainListsTest.idle();
        assertEquals(View.GONE, player.findViewById(R.id.img_chrome_cast).getVisibility());
        assertTrue(player.isPlaying());
    }
}
