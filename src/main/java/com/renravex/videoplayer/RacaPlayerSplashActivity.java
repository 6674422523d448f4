/*
 * Runs the launch screen: it either plays a video handed in by a VIEW intent or leads to the main
 * or permission screen, with remote config fetching, update prompts, a welcome dialog and
 * interstitial ads along the way. With permissions and a usable intent, onCreate starts the config
 * fetch at once and continues to checkFrequencyAndShowAds and launchPlayer. Otherwise
 * onPermissionsOrServicesReady runs the developer-mode check, then config fetch, update check,
 * stale-video cleanup and showSplashInterstitial, ending in startMainActivity. The first config
 * outcome (success, failure or a 6-second timeout) is copied into preferences once and sets
 * hasDisplayedAds, which later suppresses the splash frequency ad. Counters kept in preferences
 * decide on which launches an ad step is allowed.
 */
package com.renravex.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renravex.videoplayer.libs.activity.BaseSplashActivity;
import com.renravex.videoplayer.libs.imageloader.GlideImageLoader;
import com.renravex.videoplayer.model.VideoModel;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AdCloseCallback;
import unnamed.ActivitySplashBinding;
import unnamed.AdMobAds;
import unnamed.AdsHelper;
import unnamed.AndroidVersion;
import unnamed.AppUtil;
import unnamed.DialogDevModeBinding;
import unnamed.DialogSplashAdsBinding;
import unnamed.FacebookAds;
import unnamed.FragmentContract;
import unnamed.IntentHelper;
import unnamed.PrefsHelper;
import unnamed.RacaLogger;
import unnamed.RemoteConfig;
import unnamed.DataObserver;
import unnamed.UrlUtil;
import unnamed.VideoLoader;
import unnamed.AppLovinAds;
import unnamed.BaseAdProvider;

/**
 * Overrides the base splash hooks used below (inflateBinding, createAdProvider, onResumeRefresh,
 * onPermissionsOrServicesReady, beforeExit) and supplies the permission list that onCreate checks.
 */
@SuppressLint("CustomSplashScreen")
public class RacaPlayerSplashActivity extends BaseSplashActivity<ActivitySplashBinding> implements FragmentContract {
    /**
     * Read once in onCreate and not updated afterwards; when false, the welcome dialog is skipped
     * and startMainActivity opens the permission screen.
     */
    private boolean permissionsGranted;
    /**
     * Set once an intent video is pending; createAdProvider then picks the interstitial unit ids
     * instead of the splash ones.
     */
    private boolean hasVideoToPlay;
    private boolean returnFromDevSettings;
    /**
     * Lets only the first of fetch success, fetch failure or timeout reach the body of
     * loadAdConfig.
     */
    private boolean adsInProgress;

    /**
     * Either null or a list with the one model built from the launching intent; launchPlayer reads
     * index 0.
     */
    private ArrayList<VideoModel> pendingVideos;

    /**
     * Both dialog fields are kept so dismissDialogs can close whichever is open, and both are
     * nulled after dismissal.
     */
    private MaterialDialog welcomeDialog;
    private MaterialDialog devModeDialog;

    @NonNull
    private RemoteConfig remoteConfig;

    /**
     * True when the config fetch failed or timed out; showSplashAd then returns no frequency ad
     * and leaves the splash counter untouched.
     */
    private boolean hasDisplayedAds;
    /**
     * Carries the 6-second config timeout and is also passed to AdsHelper.initialize; its pending
     * messages are removed when a fetch result arrives and in onDestroy.
     */
    private final Handler timeoutHandler = new Handler();
    /**
     * Runs the 2-second wait before the ad step on the player path.
     */
    private final Handler delayHandler = new Handler();

    // --- Lambda callback wrappers ---

    private void onWelcomeButtonClick(AdCloseCallback callback, View view) {
        // Only the button's callback runs, not the dismiss listener's.
        if (welcomeDialog != null) welcomeDialog.setOnDismissListener(null);
        dismissDialogs();
        // onContinue runs only from the button; any other close reaches onWelcomeDismiss and its
        // callback instead.
        if (callback != null) callback.onAdClosed();
    }

    private void onWelcomeDismiss(AdCloseCallback callback, DialogInterface dialog) {
        dismissDialogs();
        if (callback != null) callback.onAdClosed();
    }

    private void onAdsLoaded(AdCloseCallback callback) {
        // Removing the timeout means onAdsTimeout cannot follow a fetch result; the adsInProgress
        // guard covers the opposite order, a result that arrives after the timeout.
        timeoutHandler.removeCallbacksAndMessages(null);
        loadAdConfig(false, callback);
    }

    private void onAdsLoadFailed(AdCloseCallback callback) {
        timeoutHandler.removeCallbacksAndMessages(null);
        // A failed fetch passes true, so the splash frequency ad is skipped for this launch.
        loadAdConfig(true, callback);
    }

    private void onAdsTimeout(AdCloseCallback callback) {
        // Reached after 6000 ms with no fetch result; it acts like a failure, and a late result is
        // then ignored by the guard.
        loadAdConfig(true, callback);
    }

    private void resumeAdFlow() {
        // Uses the hasDisplayedAds value that loadAdConfig has just set.
        initAppData(hasDisplayedAds);
    }

    private void checkUpdateThenProceed() {
        // resumeAdFlow runs only when checkAppUpdate calls back, which the banned-version dialog
        // and the Upgrade button never do.
        checkAppUpdate(() -> resumeAdFlow());
    }

    /**
     * Returning true for the back key consumes it, so the non-cancelable dialog stays open; other
     * keys go on to the dialog.
     */
    private static boolean isBackKeyForDevDialog(DialogInterface d, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    private static boolean isBackKeyForUpdateDialog(DialogInterface d, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    // Copies the remote ad settings into preferences; runs only once per launch.
    private void loadAdConfig(boolean displayed, AdCloseCallback callback) {
        // A second call returns at once, so the callback also runs at most once.
        if (adsInProgress) return;
        adsInProgress = true;
        hasDisplayedAds = displayed;
        String adsType = remoteConfig.getString("ad_types");
        // An empty ad_types value keeps whatever provider type was stored on an earlier launch.
        if (!TextUtils.isEmpty(adsType)) {
            PrefsHelper.setAdTypes(this, adsType);
        }
        PrefsHelper.putBoolean(this, "native_ads", remoteConfig.getBoolean("native_ads"));
        PrefsHelper.putBoolean(this, "medium_ads", remoteConfig.getBoolean("player_medium_ads"));
        PrefsHelper.putBoolean(this, "reward_ads", remoteConfig.getBoolean("player_reward_ads"));
        PrefsHelper.putLong(this, "freq_video_ads", remoteConfig.getLong("freq_video_ads"));
        PrefsHelper.putBoolean(this, "iptv_live_tv", remoteConfig.getBoolean("iptv_live_tv"));
        PrefsHelper.putString(this, "vast_tag_url", remoteConfig.getString("vast_tag_url"));
        PrefsHelper.putLong(this, "freq_vast_tag_url", remoteConfig.getLong("freq_vast_tag_url"));
        PrefsHelper.putLong(this, "freq_start_vast_tag_url", remoteConfig.getLong("freq_start_vast_tag_url"));
        // All values are stored before the callback, so the next step reads the fresh preferences.
        if (callback != null) callback.onAdClosed();
    }

    private void prepareAdsForVideo() {
        if (pendingVideos != null && pendingVideos.size() > 0) {
            hasVideoToPlay = true;
            // This path skips the update check; the later showLoadingAndAds only shows progress
            // because pendingVideos is set.
            showSplashWithTimeout(() -> checkFrequencyAndShowAds());
        }
    }

    private void clearStaleLastVideo() {
        appSettings.initialize(this);
        long videoId = PrefsHelper.getLong(this, "last_video_id", 0L);
        // Zero means no last video; a stored id that VideoLoader no longer finds, such as 42 for a
        // removed file, is reset to zero.
        if (VideoLoader.getVideoById(this, videoId) == null && videoId != 0L) {
            PrefsHelper.putLong(this, "last_video_id", 0L);
        }
    }

    private boolean tryLoadVideoFromIntent() {
        // In developer mode the intent is ignored and the launch goes to the developer dialog
        // instead.
        if (AndroidVersion.isDeveloperModeEnabled(this)) return false;
        try {
            Intent intent = getIntent();
            if (intent == null) return false;
            String action = intent.getAction();
            // Only ACTION_VIEW intents with a data URI qualify; anything else returns false and
            // the normal start runs.
            if (action == null || !action.equals(Intent.ACTION_VIEW) || intent.getData() == null) return false;

            String name = null;
            String uri = intent.getData().toString();
            Bundle bundle = intent.getExtras();
            String downloadLink = null;

            if (bundle != null) {
                name = intent.getStringExtra("title");
                // With extras present, video_path overrides the data URI; an absent or empty value
                // falls back to the data URI on the next line.
                uri = bundle.getString("video_path", "");
                downloadLink = bundle.getString("link_download", "");
                if (TextUtils.isEmpty(uri)) uri = intent.getData().toString();
            }

            if (!UrlUtil.isValidUrl(uri)) return false;

            String fileName = UrlUtil.getFileName(uri);
            // The model gets id -1 and the URI's file name; a non-empty title extra replaces that
            // name.
            VideoModel model = new VideoModel(-1L, fileName);
            model.setUriDownload(downloadLink);
            if (!TextUtils.isEmpty(name)) model.setName(name);
            model.setUri(uri);
            // Without extras every string field is empty, every flag is false and the core is exo.
            model.setUserAgent(bundle != null ? bundle.getString("user_agent", "") : "");
            model.setDrmLicense(bundle != null ? bundle.getString("drm_license", "") : "");
            model.setDrmType(bundle != null ? bundle.getString("drm_type", "") : "");
            model.setReferer(bundle != null ? bundle.getString("referer", "") : "");
            model.setCopyright(bundle != null && bundle.getBoolean("has_copyright", false));
            model.setStopDownload(bundle != null && bundle.getBoolean("stop_download", false));
            model.setStopChromecast(bundle != null && bundle.getBoolean("stop_chromecast", false));
            model.setVidCore(bundle != null ? bundle.getString("video_core", "exo") : "exo");

            pendingVideos = new ArrayList<>();
            pendingVideos.add(model);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showWelcomeDialog(AdCloseCallback onContinue, AdCloseCallback onDismiss) {
        try {
            boolean enabled = remoteConfig.getBoolean("show_welcome");
            String dialogMessage;
            String btnLabel;
            String icon;

            // Closes any open dialog before deciding, so only one welcome or developer dialog is
            // kept at a time.
            dismissDialogs();

            // Skipping shows nothing and calls onContinue, not onDismiss.
            if (!permissionsGranted || !enabled) {
                if (onContinue != null) onContinue.onAdClosed();
                return;
            }

            // Only Spanish has its own texts; any other language code, for example fr, reads the
            // English keys.
            boolean isEs = getLanguageCode().equalsIgnoreCase("es");
            dialogMessage = remoteConfig.getString(isEs ? "welcome_msg_es" : "welcome_msg_en");
            btnLabel = remoteConfig.getString(isEs ? "welcome_btn_es" : "welcome_btn_en");
            icon = remoteConfig.getString("welcome_icon");

            DialogSplashAdsBinding dialogBinding = DialogSplashAdsBinding.inflate(getLayoutInflater(), null, false);
            dialogBinding.messageText.setText(dialogMessage);
            GlideImageLoader.displayImage(this, dialogBinding.iconImage, icon, R.drawable.splash_logo);

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
            builder.customView(dialogBinding.getRoot(), false);
            builder.autoDismiss(true);
            // With cancel off and back consumed, the dialog closes only through its button or a
            // dismiss from code.
            builder.cancelable(false);
            builder.keyListener(RacaPlayerSplashActivity::isBackKeyForWelcomeDialog);
            dialogBinding.actionButton.setText(btnLabel);
            dialogBinding.actionButton.setOnClickListener(v -> onWelcomeButtonClick(onContinue, v));
            builder.dismissListener(dialog -> onWelcomeDismiss(onDismiss, dialog));

            welcomeDialog = builder.build();
            welcomeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // If building or showing fails, onDismiss runs so the start still moves on.
            if (onDismiss != null) onDismiss.onAdClosed();
        }
    }

    private static boolean isBackKeyForWelcomeDialog(DialogInterface d, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    private void initAppData(boolean displayed) {
        hasDisplayedAds = displayed;
        taskManager.execute(() -> clearStaleLastVideo(), new DataObserver<AdCloseCallback>() {
            @Override
            public void onSuccess(@NonNull AdCloseCallback t) {
                // Both the success and error branches make the same two calls, so the start never
                // depends on the cleanup result.
                prepareAds();
                showSplashInterstitial();
            }

            @Override
            public void onError(@NonNull Throwable error) {
                // The start goes on without the stale video check.
                prepareAds();
                showSplashInterstitial();
            }

            @Override
            public void onComplete() {}
        });
    }

    // Waits for remote config, falling back after a timeout.
    private void showSplashWithTimeout(AdCloseCallback callback) {
        // Success and failure both cancel the timer; whichever of the three outcomes comes first
        // reaches loadAdConfig.
        remoteConfig.fetch(
                () -> onAdsLoaded(callback),
                () -> onAdsLoadFailed(callback)
        );
        // After 6000 ms with neither callback run, the flow continues as if the fetch failed.
        timeoutHandler.postDelayed(() -> onAdsTimeout(callback), 6000L);
    }

    private void showLoadingAndAds() {
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.progressBar.show();
        // With an intent video the fetch already started in onCreate, so this only shows progress
        // and does not fetch again.
        if (pendingVideos == null || pendingVideos.size() == 0) {
            showSplashWithTimeout(() -> checkUpdateThenProceed());
        }
    }

    private void showDevModeOrStart() {
        // Checked again each time onResumeRefresh sees a return from the settings screen.
        if (AndroidVersion.isDeveloperModeEnabled(this)) {
            DialogDevModeBinding devBinding = DialogDevModeBinding.inflate(getLayoutInflater(), binding.container, false);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
            builder.customView(devBinding.getRoot(), false);
            builder.autoDismiss(true);
            builder.cancelable(false);
            builder.keyListener(RacaPlayerSplashActivity::isBackKeyForDevDialog);
            devBinding.openSettingsButton.setOnClickListener(this::openDeveloperSettings);
            devBinding.exitButton.setOnClickListener(this::exitDeveloperMode);
            // builder.show() builds and shows in one step; the result is kept for dismissDialogs.
            devModeDialog = builder.show();
        } else {
            showLoadingAndAds();
        }
    }

    private void showSplashInterstitial() {
        String adProvider = PrefsHelper.getAdType(this);
        // Facebook and AppLovin allow the welcome dialog; any other provider value takes the AdMob
        // path below.
        boolean isFbOrAl = adProvider.equalsIgnoreCase("facebook") || adProvider.equalsIgnoreCase("applovin");
        if (isFbOrAl) {
            showSplashAd(true);
        } else {
            if (permissionsGranted) {
                // AdsHelper gets timeoutHandler and proceedWithoutAd, which leads to
                // showSplashAd(false), so this path never offers the welcome dialog.
                AdsHelper.getInstance().initialize(this, timeoutHandler, () -> proceedWithoutAd());
            } else {
                showSplashAd(false);
            }
        }
    }

    // Increments the counter and returns true on every n-th call, n taken from remote config.
    private boolean shouldShowFrequencyAd(String freqKey, String countKey) {
        long frequency = remoteConfig.getLong(freqKey);
        // A frequency of zero or less disables the ad and leaves the counter unchanged.
        if (frequency <= 0L) return false;
        long count = PrefsHelper.getLong(this, countKey) + 1;
        PrefsHelper.putLong(this, countKey, count);
        // With frequency 3 the stored count goes 1, 2, 3 and only the third call returns true; the
        // count keeps growing, so the sixth call is true as well.
        return count % frequency == 0;
    }

    private void checkAppUpdate(AdCloseCallback callback) {
        long versionCode = remoteConfig.getLong("version_code");
        boolean isBanned = remoteConfig.getBoolean("isBanned");
        String msgUpdate = remoteConfig.getString("update_message");
        String linkUpdate = remoteConfig.getString("link_update");
        // Only a remote version_code above the installed one prompts; equal or lower continues at
        // once.
        if (versionCode > AppUtil.getVersionCode(this)) {
            // Both buttons of this dialog finish the activity and neither calls the callback, so
            // the start stops here.
            if (isBanned) {
                MaterialDialog.Builder builder = createDialogBuilder(R.string.title_info, R.string.title_upgrade, R.string.title_exit);
                builder.cancelable(false);
                builder.content(msgUpdate);
                builder.onPositive((dialog, action) -> openUpdateLink(linkUpdate, dialog, action));
                builder.onNegative((dialog, action) -> exitOnUpdateDismiss(dialog, action));
                builder.keyListener(RacaPlayerSplashActivity::isBackKeyForUpdateDialog);
                builder.show();
            } else if (System.currentTimeMillis() - PrefsHelper.getLong(this, "pivot_update") >= 24 * 60 * 60 * 1000) {
                // The time is saved before the dialog shows, so the next day counts from now
                // whichever button is pressed.
                PrefsHelper.putLong(this, "pivot_update", System.currentTimeMillis());
                MaterialDialog.Builder builder = createDialogBuilder(R.string.title_info, R.string.title_upgrade, R.string.title_cancel);
                builder.content(msgUpdate);
                // Upgrade opens the store page and exits; only Cancel continues the start.
                builder.onPositive((dialog, action) -> openPlayStore(dialog, action));
                builder.onNegative((dialog, action) -> onUpdateLater(callback, dialog, action));
                builder.show();
            } else {
                if (callback != null) callback.onAdClosed();
            }
        } else {
            if (callback != null) callback.onAdClosed();
        }
    }

    private void dismissDialogs() {
        try {
            // Fields are nulled after dismissal, so a repeated call does nothing.
            if (welcomeDialog != null) {
                welcomeDialog.dismiss();
                welcomeDialog = null;
            }
            if (devModeDialog != null) {
                devModeDialog.dismiss();
                devModeDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getLanguageCode() {
        try {
            // Any exception falls back to en, which selects the English welcome texts.
            return Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
            return "en";
        }
    }

    private void launchPlayer() {
        try {
            VideoModel video = pendingVideos.get(0);
            binding.progressBar.hide();
            binding.progressBar.setVisibility(View.INVISIBLE);
            // The web core is checked first; otherwise DRM, a referer, a user agent or the exo
            // core select the Exo player, and VLC is used only when none apply.
            boolean useExo = video.isDrm() || video.hasReferer() || video.hasUserAgent() || video.isExoCore();
            Intent intent;
            if (video.isWebCore()) {
                intent = new Intent(this, RacaWebPlayerActivity.class);
                intent.putExtra("model", video);
            } else {
                intent = new Intent(this, useExo ? RacaEXOPlayerActivity.class : RacaVLCPlayerActivity.class);
                // The native players get the whole list with index 0 and flags, while the web
                // player gets only the single model.
                intent.putParcelableArrayListExtra("list_model", pendingVideos);
                intent.putExtra("is_dl", true);
                intent.putExtra("index_model", 0);
                intent.putExtra("hidden_share", true);
            }
            safeStartActivity(this, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDeveloperSettings(View view) {
        dismissDialogs();
        // Tells onResumeRefresh to re-check developer mode when the user comes back from
        // settings.
        returnFromDevSettings = true;
        safeStartActivity(this, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    private void exitDeveloperMode(View view) {
        dismissDialogs();
        // The message is shown, then beforeExit clears is_online and destroys the ads before
        // finishing.
        showMessage(R.string.info_developer_mode);
        beforeExit();
        finish();
    }

    private void proceedWithoutAd() {
        showSplashAd(false);
    }

    private void proceedAfterAd(boolean showAdIfReady) {
        // No ad step is allowed without permissions, whatever the frequency result.
        runAfterAd(showAdIfReady && permissionsGranted, this::startMainActivity);
    }

    private void proceedAfterWelcome() {
        // The ad step is always allowed here, because showSplashAd offers the dialog only when
        // result and permissionsGranted were both true.
        runAfterAd(true, this::startMainActivity);
    }

    private void exitOnUpdateDismiss(MaterialDialog dialog, DialogAction which) {
        beforeExit();
        finish();
    }

    private void openPlayStore(MaterialDialog dialog, DialogAction which) {
        // The store address is built from this app's package name.
        IntentHelper.openBrowser(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
        beforeExit();
        finish();
    }

    private static void onUpdateLater(AdCloseCallback callback, MaterialDialog dialog, DialogAction which) {
        if (callback != null) callback.onAdClosed();
    }

    private void openUpdateLink(String linkUpdate, MaterialDialog dialog, DialogAction which) {
        IntentHelper.openBrowser(this, linkUpdate);
        beforeExit();
        finish();
    }

    private void onFirstAdResult(boolean isFrequency) {
        // Both result handlers pass the iptv frequency result and launchPlayer to runAfterAd; they
        // differ only in whether the welcome dialog or the 2-second delay came first.
        runAfterAd(isFrequency, () -> launchPlayer());
    }

    private void onDelayedAdResult(boolean isFrequency) {
        runAfterAd(isFrequency, () -> launchPlayer());
    }

    private void checkFrequencyAndShowAds() {
        prepareAds();
        // The iptv counter advances on every intent launch, whichever provider is set.
        boolean isFrequency = shouldShowFrequencyAd("freq_iptv_pro_ads", "iptv_pro_count");
        String adProvider = PrefsHelper.getAdType(this);
        boolean isFbOrAl = adProvider.equalsIgnoreCase("facebook") || adProvider.equalsIgnoreCase("applovin");
        if (isFbOrAl) {
            // The button, or a dialog turned off in config, goes through runAfterAd; any other
            // close opens the player with no ad step.
            showWelcomeDialog(() -> onFirstAdResult(isFrequency), () -> launchPlayer());
        } else {
            delayHandler.postDelayed(() -> onDelayedAdResult(isFrequency), 2000L);
        }
    }

    @Override
    public void beforeExit() {
        super.beforeExit();
        // Clears the is_online flag that onCreate set.
        PrefsHelper.putBoolean(this, "is_online", false);
        AdsHelper.getInstance().destroy();
    }

    public void showSplashAd(boolean showDialogIfReady) {
        // Short-circuit: when hasDisplayedAds is true the splash counter is not advanced and
        // result is false.
        boolean result = !hasDisplayedAds && shouldShowFrequencyAd("freq_splash_ads", "splash_count");
        // For AdMob, proceedAfterAd runs from the callback of the provider's own show call, and
        // showDialogIfReady has no effect.
        if (adProvider instanceof AdMobAds) {
            ((AdMobAds) adProvider).show(() -> proceedAfterAd(result));
        } else if (showDialogIfReady && result && permissionsGranted) {
            // The dialog's button goes through proceedAfterWelcome; any other close or a build
            // failure goes straight to startMainActivity.
            showWelcomeDialog(() -> proceedAfterWelcome(), this::startMainActivity);
        } else {
            runAfterAd(result && permissionsGranted, this::startMainActivity);
        }
    }

    @Override
    protected ActivitySplashBinding inflateBinding() {
        return ActivitySplashBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar(true);
        RacaLogger.setEnabled(false);

        remoteConfig = new RemoteConfig(this, 1800L, R.xml.remote_config_defaults);
        // Marks the app online until beforeExit clears it.
        PrefsHelper.putBoolean(this, "is_online", true);
        permissionsGranted = AppUtil.hasPermissions(this, getRequiredPermissions());
        // An intent video is considered only when permissions are held; otherwise the normal start
        // runs.
        if (permissionsGranted && tryLoadVideoFromIntent()) {
            prepareAdsForVideo();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the config timeout and the player delay so neither runs after destruction.
        timeoutHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public BaseAdProvider createAdProvider() {
        String provider = PrefsHelper.getAdType(this);
        if (provider.equalsIgnoreCase("facebook")) {
            // hasVideoToPlay picks the plain interstitial id for playback and the splash
            // interstitial id otherwise; the AppLovin and AdMob branches follow the same rule.
            String fbId = getString(hasVideoToPlay ? R.string.fb_interstitial_id : R.string.fb_splash_interstitial_id);
            return new FacebookAds(this, "", fbId, "YOUR_FB_TEST_DEVICE_ID");
        } else if (provider.equalsIgnoreCase("applovin")) {
            String alId = getString(hasVideoToPlay ? R.string.applovin_interstitial_id : R.string.applovin_splash_interstitial_id);
            return new AppLovinAds(this, "", alId);
        } else {
            // Any stored value other than facebook or applovin, compared without case, yields
            // AdMob.
            AdsHelper.getInstance().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID");
            String adsId = getString(hasVideoToPlay ? R.string.admob_interstitial_id : R.string.admob_splash_interstitial_id);
            return new AdMobAds(this, "", adsId, "YOUR_ADMOB_TEST_DEVICE_ID");
        }
    }

    @Override
    public String[] getRequiredPermissions() {
        // Android 13 and above use their own permission set.
        return AndroidVersion.isAndroid13OrAbove() ? FragmentContract.permissionsAndroid13 : FragmentContract.permissionsLegacy;
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        // The flag is cleared first, so only the resume after opening settings re-runs the check.
        if (returnFromDevSettings) {
            returnFromDevSettings = false;
            showDevModeOrStart();
        }
    }

    @Override
    public void onPermissionsOrServicesReady() {
        // Entry point of the normal start; the intent path has already begun in onCreate.
        showDevModeOrStart();
    }

    public void startMainActivity() {
        binding.progressBar.hide();
        binding.progressBar.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(this, permissionsGranted ? RacaPlayerMainActivity.class : RacaPlayerPermissionActivity.class);
        // CLEAR_TOP removes activities above an existing instance of the target, and finish below
        // removes the splash itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(this, intent);
        finish();
    }

    // Logs the call and skips a null intent before starting the activity.
    public static void safeStartActivity(Context context, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
