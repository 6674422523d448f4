/*
 * Runs VideoStreamServer as a foreground service, started and stopped through ACTION_START and
 * ACTION_STOP intents named after the package. Starting picks a random port between 8080 and 8089,
 * saves it in the "port_connect" preference, starts the server and then attaches a cast session
 * listener. When the cast session ends, or the server fails to start, stopServer tears everything
 * down: the server, the cast helper, the foreground notification and the service itself. The
 * running flag keeps a second start from replacing a server that is already up.
 */
package com.renravex.videoplayer.httpserver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.renravex.videoplayer.R;
import com.renravex.videoplayer.RacaPlayerMainActivity;

import java.util.Random;

import unnamed.AndroidVersion;
import unnamed.CastHelper;
import unnamed.PrefsHelper;

public class WebServerService extends Service {

    /**
     * Ten candidate ports, one of which is picked at random on each start.
     */
    private static final int[] ports = {
            8080, 8081, 8082, 8083, 8084, 8085, 8086, 8087, 8088, 8089,
    };

    private NotificationManager notificationManager;
    private Random random;
    private VideoStreamServer server;
    private CastHelper castManager;
    /**
     * Set only after server.start() succeeds and cleared in stopServer, so a failed start leaves
     * it false.
     */
    private boolean running;

    private void startServer() {
        if (running)
            return;
        if (random == null)
            random = new Random();
        // A server left over while not running is stopped before a new one replaces it.
        if (server != null) {
            server.stop();
            server = null;
        }
        // Pick a random port from the list and store it in the preferences
        int port = ports[random.nextInt(ports.length)];
        // The port is saved before start() is tried, so it is written even when the start fails.
        PrefsHelper.putInt(this, "port_connect", port);
        server = new VideoStreamServer(getApplicationContext(), port);
        try {
            server.start();
            running = true;
            // Casting is set up only once the server is listening.
            startCasting();
        } catch (Exception e) {
            e.printStackTrace();
            // The port was taken: the service ends, and the next start picks a port again.
            stopServer();
        }
    }

    private void stopServer() {
        try {
            // Every step is null-checked, so this can run repeatedly: from a failed start,
            // onSessionEnded, ACTION_STOP and onDestroy.
            if (server != null) {
                server.stop();
                server = null;
            }
            if (castManager != null) {
                castManager.removeSessionListener();
                castManager.release();
                castManager = null;
            }
            running = false;
            stopForeground(true);
            // stopSelf leads to onDestroy, which calls stopServer again; by then the fields are
            // null and only the flag, stopForeground and stopSelf run.
            this.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCasting() {
        // Only one cast helper exists per server lifetime; stopServer clears it so the next start
        // creates a fresh one.
        if (castManager != null)
            return;
        castManager = new CastHelper(getApplicationContext(), new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionStarting(@NonNull CastSession castSession) {

            }

            @Override
            public void onSessionStarted(@NonNull CastSession castSession, @NonNull String s) {

            }

            @Override
            public void onSessionResuming(@NonNull CastSession castSession, @NonNull String s) {

            }

            @Override
            public void onSessionResumed(@NonNull CastSession castSession, boolean b) {

            }

            @Override
            public void onSessionEnding(@NonNull CastSession castSession) {

            }

            @Override
            public void onSessionEnded(@NonNull CastSession castSession, int i) {
                // Ending the cast session is the only callback that acts, and it shuts down the
                // server and the service.
                stopServer();
            }

            @Override
            public void onSessionResumeFailed(@NonNull CastSession castSession, int i) {

            }

            @Override
            public void onSessionSuspended(@NonNull CastSession castSession, int i) {

            }

            @Override
            public void onSessionStartFailed(@NonNull CastSession castSession, int i) {

            }
        });
        castManager.addSessionListener();
        // The notification is rebuilt so its text can name the cast device if a session is already
        // connected.
        showNotification();
    }

    private void showNotification() {

        try {

            // The immutable flag is added only where the helper reports support; CANCEL_CURRENT
            // replaces any earlier intent with request code 10.
            int flags = AndroidVersion.hasImmutablePendingIntents() ?
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT :
                    PendingIntent.FLAG_CANCEL_CURRENT;
            Intent i = new Intent(this, RacaPlayerMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 10, i, flags);

            // The channel name and id are derived from the package name.
            String channelName = getPackageName() + ".CHROME_CAST_OPTION";
            String channelId = getPackageName() + ".CHROME_CAST_N2";

            if (AndroidVersion.hasNotificationChannels()) {
                try {
                    NotificationChannel notificationChannel = new NotificationChannel(
                            channelId,
                            channelName,
                            NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.ic_notification_24dp);
            builder.setContentTitle(getString(R.string.app_name));
            String content = null;
            // The device name is shown when connected; otherwise the text falls back to the
            // "starting" string.
            if (castManager != null && castManager.isConnected()) {
                content = String.format(getString(R.string.format_chromecast_casted_on_device), castManager.getDeviceName());
            }
            builder.setContentText(TextUtils.isEmpty(content) ?
                    getString(R.string.info_chromecast_starting) :
                    content);
            builder.setColor(getResources().getColor(R.color.color_noti_background));
            builder.setShowWhen(false);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Notification noti = builder.build();
            noti.contentIntent = pendingIntent;

            noti.flags |= Notification.FLAG_NO_CLEAR;

            // Every call uses id 10, so repeated calls update one notification instead of adding
            // new ones.
            startForeground(10, noti);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // startServer also creates this lazily if it is missing.
        random = new Random();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                String action = intent.getAction();
                // An intent without an action is ignored and the service is not restarted by the
                // system.
                if (TextUtils.isEmpty(action))
                    return Service.START_NOT_STICKY;
                String packageName = getPackageName();
                if (action.equalsIgnoreCase(packageName + ".action.ACTION_START")) {
                    // The service goes to the foreground before the server starts; on stop it is
                    // shown first and then removed by stopForeground(true) inside stopServer.
                    showNotification();
                    startServer();
                    return START_STICKY;
                }
                if (action.equalsIgnoreCase(packageName + ".action.ACTION_STOP")) {
                    showNotification();
                    stopServer();
                    return START_STICKY;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null intent, as on a sticky restart, or an unknown action does nothing and asks not to
        // be restarted.
        return Service.START_NOT_STICKY;
    }
}
