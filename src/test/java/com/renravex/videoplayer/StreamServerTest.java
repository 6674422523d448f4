/*
 * Starts WebServerService with its ACTION_START action before each test and stops it with
 * ACTION_STOP after, then talks to it over loopback on the port read back as port_connect. A GET
 * of a stored video's id must stream its exact bytes as video/mp4, an unknown id must give 404,
 * and POST must give 503. A content URI cast through VideoModel.getMediaInfo must point at that
 * same port and id.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.cast.MediaInfo;
import com.renravex.videoplayer.httpserver.WebServerService;
import com.renravex.videoplayer.model.VideoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StreamServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WebServerService> service;
    private FakeMediaStore store;

    @Before
    public void setUp() {
        store = FakeMediaStore.install();
        service = Robolectric.buildService(WebServerService.class,
                new Intent(app, WebServerService.class).setAction(app.getPackageName() + ".action.ACTION_START"));
        service.create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // The stop intent goes straight to onStartCommand with startId 2, after the start command
        // used startId 1.
        service.get().onStartCommand(new Intent().setAction(app.getPackageName() + ".action.ACTION_STOP"), 0, 2);
    }

    private HttpURLConnection request(String method, String path) throws IOException {
        // The port is read from preferences on each request, so the service must have saved it by
        // the end of setUp.
        int port = PrefsHelper.getInt(app, "port_connect");
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    @Test
    public void serverAnswersVideoUnknownIdAndOtherMethods() throws Exception {
        // VlcPlayerTest.mp4(5000) supplies the bytes stored under the returned id, and the
        // response body must equal them exactly.
        byte[] content = VlcPlayerTest.mp4(5000);
        long id = store.addVideo("clip", 1, "Movies", 5000, content);
        HttpURLConnection ok = request("GET", "/" + id);
        assertEquals(200, ok.getResponseCode());
        assertEquals("video/mp4", ok.getContentType());
        try (InputStream in = ok.getInputStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
        // Id 999 is not in the store.
        assertEquals(404, request("GET", "/999").getResponseCode());
        assertEquals(503, request("POST", "/" + id).getResponseCode());
    }

    @Test
    public void localVideoIsCastFromServerPortWithItsId() throws Exception {
        long id = store.addVideo("clip", 1, "Movies", 5000, VlcPlayerTest.mp4(5000));
        VideoModel model = new VideoModel(id, "clip");
        model.setUri("content://media/external/video/media/" + id);
        model.setMimeType("video/mp4");
        MediaInfo info = model.getMediaInfo(app, null);
        String url = info.getContentId();
        // Only the http scheme and the ":port/id" ending are checked, not the host.
        assertTrue(url, url.startsWith("http://") && url.endsWith(":" + PrefsHelper.getInt(app, "port_connect") + "/" + id));
        assertEquals("video/mp4", info.getContentType());
    }
}
