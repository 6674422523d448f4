/*
 * Feeds push messages to PushMessagingService as the messaging-event intent with
 * gcm.notification.* extras, then reads the notifications posted through the shadow
 * NotificationManager. The tests cover the title and body, the channel id, a large icon fetched
 * from a local HTTP server, the tap target once the main screen is closed, and messages without a
 * body or without a title. The image test polls with MainListsTest.idle(), because the service
 * finishes the icon download later.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renravex.videoplayer.push.PushMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Delivers a push the way the system does: the MESSAGING_EVENT intent with the message's extras.
     */
    private List<Notification> deliver(String title, String body) {
        // Same as the three-argument form with no image.
        return deliver(title, body, null);
    }

    private List<Notification> deliver(String title, String body, String image) {
        // Each extra is put only when its argument is non-null, so null means the key is absent,
        // which is what the no-body and no-title tests rely on.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, PushMessagingService.class);
        if (image != null) intent.putExtra("gcm.notification.image", image);
        if (title != null) intent.putExtra("gcm.notification.title", title);
        if (body != null) intent.putExtra("gcm.notification.body", body);
        // Creates the service and runs one start command (flags 0, startId 1); the list returned
        // holds every notification posted so far in the test.
        Robolectric.buildService(PushMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messagePostsNotificationWithTitleAndBody() {
        List<Notification> posted = deliver("New videos", "Three new trailers");
        assertEquals(1, posted.size());
        assertEquals("New videos", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Three new trailers", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The channel id is the package name followed by ".N3".
        assertEquals(app.getPackageName() + ".N3", posted.get(0).getChannelId());
    }

    @Test
    public void imageFromLoopbackBecomesLargeIcon() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // folder.
        byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png"));
        // Port 0 lets the server pick a free loopback port; any path ending in missing.png gets an
        // empty 404, and all others get the PNG bytes.
        fi.iki.elonen.NanoHTTPD server = new fi.iki.elonen.NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                if (session.getUri().endsWith("missing.png")) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
                }
                return newFixedLengthResponse(Response.Status.OK, "image/png", new java.io.ByteArrayInputStream(png), png.length);
            }
        };
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getListeningPort();
            List<Notification> posted = deliver("Poster", "New poster", base + "/poster.png");
            // The download may finish after delivery returns, so this polls up to ten idle()
            // rounds (about 1.5 s of fake time each) until a notification appears.
            for (int i = 0; i < 10 && posted.isEmpty(); i++) {
                MainListsTest.idle();
                posted = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            }
            assertEquals(1, posted.size());
            assertNotNull(posted.get(0).getLargeIcon());
            // An image that can't be had leaves the push without one.
            deliver("Missing", "No poster", base + "/missing.png");
            // This waits until the notification at index 0 carries the title Missing, so it relies
            // on the new post being first in the list; only the title is asserted.
            for (int i = 0; i < 10 && !"Missing".equals(posted.get(0).extras.getString(Notification.EXTRA_TITLE)); i++) {
                MainListsTest.idle();
                posted = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            }
            assertEquals("Missing", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void tapAfterMainScreenClosedWithBackOpensSplash() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The splash starts the main screen, whose intent is taken from the launcher; Back and
        // destroy then leave no main screen running.
        Robolectric.buildActivity(RacaPlayerSplashActivity.class, new Intent(app, RacaPlayerSplashActivity.class)).setup();
        ActivityController<RacaPlayerMainActivity> main =
                Robolectric.buildActivity(RacaPlayerMainActivity.class, AppLauncher.runUntilStarted(app)).setup();
        main.get().onBackPressed();
        main.pause().stop().destroy();
        Notification posted = deliver("New videos", "Three new trailers").get(0);
        // The content intent saved in the PendingIntent must target the splash screen.
        Intent tap = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(RacaPlayerSplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void messageWithoutBodyPostsNothing() {
        // Without a body, no notification is posted.
        assertEquals(0, deliver("Title only", null).size());
    }

    @Test
    public void emptyTitleFallsBackToAppName() {
        List<Notification> posted = deliver(null, "Body only");
        // A missing title falls back to the app name.
        assertEquals(app.getString(R.string.app_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
