package com.renravex.videoplayer.libs.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renravex.videoplayer.R;
import com.renravex.videoplayer.libs.view.CircularProgressBar;

import unnamed.AdMobAds;
import unnamed.AppLovinAds;
import unnamed.BaseAdProvider;
import unnamed.FacebookAds;
import unnamed.PrefsHelper;
import unnamed.StartupHelper;
import unnamed.TaskManager;

/**
 * Base of every screen: inflates the screen's binding, holds its ad provider, background tasks and
 * data, and offers the messages, dialogs, loading state and toolbar title the screens share.
 */
public abstract class BaseFragmentActivity<T extends ViewBinding> extends AppCompatActivity {
    protected T binding;
    public BaseAdProvider adProvider;
    public final TaskManager taskManager = new TaskManager();
    public StartupHelper appSettings;
    private Dialog loadingDialog;
    /**
     * Set by onPause, so onResumeRefresh skips the first resume and runs on every later one.
     */
    private boolean paused;

    protected abstract T inflateBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings load first, so preInitialize can already read them.
        appSettings = StartupHelper.getInstance(this);
        // preInitialize runs before the binding is inflated; no views can be looked up there.
        preInitialize();
        binding = inflateBinding();
        setContentView(binding.getRoot());
        // The toolbar is set after the content view so R.id.my_toolbar can be found. initView then
        // already has the action bar.
        setupToolbar();
        initView();
    }

    /**
     * Runs before the content view is set.
     */
    protected void preInitialize() {
    }

    /**
     * Sets the screen up once its views exist.
     */
    public void initView() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            onResumeRefresh();
        }
    }

    /**
     * Runs when the screen comes back after it was left.
     */
    public void onResumeRefresh() {
    }

    /**
     * The ad provider of the network chosen by the "ad_types" setting.
     */
    public BaseAdProvider createAdProvider() {
        String provider = PrefsHelper.getAdType(this);
        // "facebook" and "applovin" match in any case; every other value gives AdMob.
        if (provider.equalsIgnoreCase("facebook")) {
            return new FacebookAds(this, "", getString(R.string.fb_interstitial_id), null);
        } else if (provider.equalsIgnoreCase("applovin")) {
            return new AppLovinAds(this, "", getString(R.string.applovin_interstitial_id));
        }
        return new AdMobAds(this, "", getString(R.string.admob_interstitial_id), null);
    }

    /**
     * Shows an interstitial first when showAd is set, then runs next, with or without an ad.
     */
    public void runAfterAd(boolean showAd, Runnable next) {
        // Without a provider no ad shows and next runs at once.
        if (showAd && adProvider != null) {
            adProvider.showPopUpAd(true, next::run);
        } else {
            next.run();
        }
    }

    /**
     * Back is handled by the screen when this returns true.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back reaches the default handling only when the screen did not take it.
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Cleanup before the screen finishes for good.
     */
    public void beforeExit() {
        taskManager.dispose();
        if (adProvider != null) {
            adProvider.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed before the screen's window goes away.
        hideLoading();
        taskManager.dispose();
        if (adProvider != null) {
            adProvider.destroy();
        }
        super.onDestroy();
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setToolbarTitle(@StringRes int titleRes) {
        setToolbarTitle(getString(titleRes));
    }

    public void showMessage(@StringRes int messageRes) {
        showMessage(getString(messageRes));
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog builder with a title and the given buttons; 0 leaves a button out.
     */
    public MaterialDialog.Builder createDialogBuilder(@StringRes int titleRes, @StringRes int positiveRes, @StringRes int negativeRes) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(titleRes)
                .backgroundColor(getResources().getColor(R.color.dialog_bg_color));
        if (positiveRes != 0) {
            builder.positiveText(positiveRes);
        }
        if (negativeRes != 0) {
            builder.negativeText(negativeRes);
        }
        return builder;
    }

    public void showLoading() {
        // One loading dialog per screen, made at the first call and reused. Back and outside
        // touches cannot cancel it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(new CircularProgressBar(this));
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Calling this when nothing shows does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
