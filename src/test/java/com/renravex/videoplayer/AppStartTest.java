/*
 * Drives app launch under Robolectric from the splash screen and checks which screen the launcher
 * helper reports as started next. Without the video-reading permission, the next screen is the
 * permission screen. Once the permission is granted, it is the main screen, which the second test
 * then actually starts.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs the splash activity through its whole lifecycle, then lets the launcher helper run
     * until some activity has been started. Fails at once if none was started.
     */
    private Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(RacaPlayerSplashActivity.class, new Intent(app, RacaPlayerSplashActivity.class)).setup();
        Intent next = AppLauncher.runUntilStarted(app);
        assertNotNull(next);
        return next;
    }

    @Test
    public void startWithoutPermissionsReachesPermissionScreen() {
        assertEquals(RacaPlayerPermissionActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void startWithPermissionsReachesMainScreen() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Intent next = launch();
        assertEquals(RacaPlayerMainActivity.class.getName(), next.getComponent().getClassName());
        AppLauncher.startActivity(next);
    }
}
