package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import unnamed.PrefsHelper;
import unnamed.RemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<RacaPlayerSplashActivity> launch() {
        return Robolectric.buildActivity(RacaPlayerSplashActivity.class, new Intent(app, RacaPlayerSplashActivity.class)).setup();
    }

    /**
     * Sets a value as the remote backend would have fetched it.
     */
    @SuppressWarnings("unchecked")
    static void setRemoteValue(RacaPlayerSplashActivity activity, String key, String value) throws Exception {
        Field configField = RacaPlayerSplashActivity.class.getDeclaredField("remoteConfig");
        configField.setAccessible(true);
        Field fetched = RemoteConfig.class.getDeclaredField("fetched");
        fetched.setAccessible(true);
        ((Map<String, String>) fetched.get(configField.get(activity))).put(key, value);
    }

    private void setInstalledVersionCode(int versionCode) {
        PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
        info.setLongVersionCode(versionCode);
    }

    @Test
    public void updatePromptShowsForHigherVersionOncePerDay() {
        setInstalledVersionCode(-1);
        launch();
        assertNull(AppLauncher.runUntilStarted(app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        assertTrue(PrefsHelper.getLong(app, "pivot_update") > 0);
        // Later that day the prompt is skipped and the flow goes straight on.
        ShadowDialog.reset();
        launch();
        assertNotNull(AppLauncher.runUntilStarted(app));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannedVersionForcesUpgradeOrExit() throws Exception {
        setInstalledVersionCode(-1);
        PrefsHelper.putLong(app, "pivot_update", System.currentTimeMillis());
        ActivityController<RacaPlayerSplashActivity> controller =
                Robolectric.buildActivity(RacaPlayerSplashActivity.class, new Intent(app, RacaPlayerSplashActivity.class)).create();
        setRemoteValue(controller.get(), "isBanned", "true");
        controller.start().postCreate(null).resume().visible();
        assertNull(AppLauncher.runUntilStarted(app));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(controller.get().isFinishing());
        assertFalse(PrefsHelper.getBoolean(app, "is_online"));
    }

    @Test
    public void developerModeShowsDialogAndExitLeaves() {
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
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        controller.pause().resume();
        assertEquals(RacaPlayerPermissionActivity.class.getName(),
                AppLauncher.runUntilStarted(app).getComponent().getClassName());
    }

    @Test
    public void frequencyAdEveryNthLaunchAndNoneWhenOff() throws Exception {
        RacaPlayerSplashActivity activity =
                Robolectric.buildActivity(RacaPlayerSplashActivity.class, new Intent(app, RacaPlayerSplashActivity.class)).create().get();
        Method rule = RacaPlayerSplashActivity.class.getDeclaredMethod("shouldShowFrequencyAd", String.class, String.class);
        rule.setAccessible(true);
        assertFalse((Boolean) rule.invoke(activity, "freq_splash_ads", "splash_count"));
        assertEquals(0, PrefsHelper.getLong(app, "splash_count"));
        setRemoteValue(activity, "freq_splash_ads", "3");
        boolean[] shown = new boolean[6];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (Boolean) rule.invoke(activity, "freq_splash_ads", "splash_count");
        }
        assertEquals("[false, false, true, false, false, true]", java.util.Arrays.toString(shown));
    }
}
