/*
 * Checks the permission screen. The allow button must request only READ_MEDIA_VIDEO; a grant moves
 * on to the main screen and finishes, and a denial shows a toast and stays. The policy link must
 * open a view intent, and Back finishes with a cancelled result.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks allow and checks the request. It then drops the recorded dialog intent, so the next
     * started activity is the app's own. For a grant it also grants in the shadow, so permission
     * checks made while handling the result agree. Finally it delivers the result by hand.
     */
    private RacaPlayerPermissionActivity answerAllow(int result) {
        RacaPlayerPermissionActivity activity = Robolectric.setupActivity(RacaPlayerPermissionActivity.class);
        activity.findViewById(R.id.btn_allow).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, request.requestedPermissions);
        Shadows.shadowOf(app).getNextStartedActivity(); // the system's permission dialog
        if (result == PackageManager.PERMISSION_GRANTED) {
            Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        return activity;
    }

    @Test
    public void grantLeadsToMainScreen() {
        RacaPlayerPermissionActivity activity = answerAllow(PackageManager.PERMISSION_GRANTED);
        Intent next = AppLauncher.runUntilStarted(app);
        // A grant must start the main screen and finish this one.
        assertEquals(RacaPlayerMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denyShowsMessageAndStays() {
        RacaPlayerPermissionActivity activity = answerAllow(PackageManager.PERMISSION_DENIED);
        // A denial must show the permission-denied toast and leave the screen open.
        assertEquals(app.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linksOpenBrowserAndBackCancels() {
        RacaPlayerPermissionActivity activity = Robolectric.setupActivity(RacaPlayerPermissionActivity.class);
        // The policy text must open a plain view intent with the policy address.
        activity.findViewById(R.id.tv_policy).performClick();
        Intent browser = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://sites.example/privacy-policy/", browser.getDataString());
        // Back must leave RESULT_CANCELED with a non-null result intent and finish.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        assertNotNull(Shadows.shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }
}
