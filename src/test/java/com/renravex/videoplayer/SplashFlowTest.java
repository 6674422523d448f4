/*
 * Drives the splash screen through remote settings, the update prompt, the ban prompt, the
 * developer-mode dialog and the splash ad frequency rule. publishRemoteValues writes the values to
 * a temporary JSON file and puts its path in the remote.config.file property, which the @After
 * method clears so no later test sees them. The tests read a null from AppLauncher.runUntilStarted
 * as the flow stopping at a dialog, and a non-null one as the next screen starting. Preferences
 * such as pivot_update and splash_count carry state between launches within one test.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.PrefsHelper;
import unnamed.RemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the splash with an explicit intent and runs it through its full start-up.
     */
    private ActivityController<RacaPlayerSplashActivity> launch() {
        return Robolectric.buildActivity(RacaPlayerSplashActivity.class, new Intent(app, RacaPlayerSplashActivity.class)).setup();
    }

    /**
     * Publishes remote settings: the file that the fetch of the remote settings reads.
     */
    static void publishRemoteValues(String... pairs) throws Exception {
        // Arguments alternate key and value; for example ("version_code", "2", "isBanned", "true")
        // becomes {"version_code":"2","isBanned":"true"}, with every value a string. An odd count
        // fails at pairs[i + 1].
        JSONObject values = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // deleteOnExit removes the file when the JVM ends.
        File file = File.createTempFile("remote_config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.file", file.getPath());
    }

    @After
    public void unpublishRemoteValues() {
        System.clearProperty("remote.config.file");
    }

    @Test
    public void fetchedHigherVersionBringsUpdatePromptOncePerDay() throws Exception {
        // A version_code of 2 brings the update dialog in place of the next screen, sets
        // pivot_update to a time above 0, and stores the fetched frequency 3 in preferences.
        publishRemoteValues("version_code", "2", "freq_start_vast_tag_url", "3");
        launch();
        assertNull(AppLauncher.runUntilStarted(app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        assertTrue(PrefsHelper.getLong(app, "pivot_update") > 0);
        assertEquals(3, PrefsHelper.getLong(app, "freq_start_vast_tag_url"));
        // Later that day the prompt is skipped and the flow goes straight on.
        ShadowDialog.reset();
        // The recent pivot_update makes the second launch skip the dialog and start the next
        // screen.
        launch();
        assertNotNull(AppLauncher.runUntilStarted(app));
        assertNull(ShadowDialog.getLatestDialog());
        // Without published values the fetch fails and the defaults answer: no prompt.
        unpublishRemoteValues();
        // pivot_update is reset to 0 so the missing prompt can only come from the defaults, not
        // from the once-per-day rule.
        PrefsHelper.putLong(app, "pivot_update", 0);
        launch();
        assertNotNull(AppLauncher.runUntilStarted(app));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void welcomeButtonOpensTheMainScreenOnce() throws Exception {
        // The welcome dialog is enabled with the label Go, and the media permission is granted
        // before launch.
        publishRemoteValues("ad_types", "facebook", "freq_splash_ads", "1", "show_welcome", "true", "welcome_btn_en", "Go");
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO);
        launch();
        assertNull(AppLauncher.runUntilStarted(app));
        ShadowDialog.getLatestDialog().findViewById(R.id.action_button).performClick();
        assertEquals(RacaPlayerMainActivity.class.getName(), AppLauncher.runUntilStarted(app).getComponent().getClassName());
        // The second null shows the button started the main screen only once.
        assertNull(AppLauncher.runUntilStarted(app));
    }

    @Test
    public void fetchedBanForcesUpgradeOrExit() throws Exception {
        publishRemoteValues("version_code", "2", "isBanned", "true");
        // pivot_update is set to now, yet the ban still shows its dialog.
        PrefsHelper.putLong(app, "pivot_update", System.currentTimeMillis());
        ActivityController<RacaPlayerSplashActivity> controller = launch();
        assertNull(AppLauncher.runUntilStarted(app));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The ban dialog cannot be cancelled; its negative button finishes the splash and leaves
        // is_online false.
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(controller.get().isFinishing());
        assertFalse(PrefsHelper.getBoolean(app, "is_online"));
    }

    @Test
    public void developerModeShowsDialogAndExitLeaves() {
        // With development settings on, the splash shows its dialog; the exit button shows the
        // developer-mode toast and finishes.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        ActivityController<RacaPlayerSplashActivity> controller = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_button).performClick();
        assertEquals(app.getString(R.string.info_developer_mode), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void developerModeCheckedAgainAfterSettings() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        ActivityController<RacaPlayerSplashActivity> controller = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_settings_button).performClick();
        Intent settings = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, settings.getAction());
        // Turning the setting off and going through pause and resume must lead on to the
        // permission screen, as this test grants no permission.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        controller.pause().resume();
        assertEquals(RacaPlayerPermissionActivity.class.getName(),
                AppLauncher.runUntilStarted(app).getComponent().getClassName());
    }

    @Test
    public void frequencyAdEveryNthLaunchAndNoneWhenOff() throws Exception {
        RacaPlayerSplashActivity activity =
                Robolectric.buildActivity(RacaPlayerSplashActivity.class, new Intent(app, RacaPlayerSplashActivity.class)).create().get();
        // The private rule is called by reflection; with no remote value it returns false and
        // leaves splash_count at 0.
        Method rule = RacaPlayerSplashActivity.class.getDeclaredMethod("shouldShowFrequencyAd", String.class, String.class);
        rule.setAccessible(true);
        assertFalse((Boolean) rule.invoke(activity, "freq_splash_ads", "splash_count"));
        assertEquals(0, PrefsHelper.getLong(app, "splash_count"));
        publishRemoteValues("freq_splash_ads", "3");
        Field config = RacaPlayerSplashActivity.class.getDeclaredField("remoteConfig");
        config.setAccessible(true);
        ((RemoteConfig) config.get(activity)).fetch(null, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        boolean[] shown = new boolean[6];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (Boolean) rule.invoke(activity, "freq_splash_ads", "splash_count");
        }
        // With frequency 3, six calls give true only on the third and sixth, which is every third
        // launch.
        assertEquals("[false, false, true, false, false, true]", java.util.Arrays.toString(shown));
    }
}
