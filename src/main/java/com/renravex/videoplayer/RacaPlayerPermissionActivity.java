/*
 * Explains why the app needs access, links to the policy pages, and asks for the storage or media
 * permissions, which differ by Android version. Granting starts app settings initialization on the
 * disk executor and then opens the main screen. Denial only shows a message and leaves the screen
 * open. Back closes the screen with a cancelled result.
 */
package com.renravex.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.renravex.videoplayer.libs.activity.BaseSplashActivity;
import com.safedk.android.utils.Logger;

import unnamed.ActivityPermissionBinding;
import unnamed.AppExecutors;
import unnamed.IntentHelper;
import unnamed.PermissionCallback;
import unnamed.AndroidVersion;

public class RacaPlayerPermissionActivity extends BaseSplashActivity<ActivityPermissionBinding>
        implements PermissionCallback, View.OnClickListener {
    @Override
    public void initView() {
        super.initView();
        binding.tvDescription.setGravity(Gravity.END);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_policy) {
            IntentHelper.openBrowser(this, "https://sites.example/privacy-policy/");
        } else if (id == R.id.tv_tos) {
            IntentHelper.openBrowser(this, "https://sites.example/terms-of-use/");
        } else if (id == R.id.btn_allow) {
            requestAppPermissions();
        }
    }

    @Override
    protected ActivityPermissionBinding inflateBinding() {
        return ActivityPermissionBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees that no splash should be shown during
        // creation.
        showSplash = false;
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        binding.tvPolicy.setOnClickListener(this);
        binding.tvTos.setOnClickListener(this);
        binding.btnAllow.setOnClickListener(this);

        // Android 13 and above gets its own wording, matching its own permission list in
        // getRequiredPermissions.
        String text = String.format(getString(AndroidVersion.isAndroid13OrAbove() ?
                        R.string.format_request_permission_13 :
                        R.string.format_request_permission),
                getString(R.string.app_name));
        binding.tvDescription.setText(Html.fromHtml(text));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and consumed, so the base key handling never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
        return true;
    }

    @Override
    public void onPermissionGranted() {
        showLoading();
        // Settings initialization runs off the main thread. initializeAndOpenMain then posts
        // openMainActivity back to the UI thread, which hides the loading indicator.
        AppExecutors.getInstance().diskIO().execute(this::initializeAndOpenMain);
    }

    @Override
    public void onPermissionDenied() {
        //Permission is denied
        showMessage(R.string.info_permission_denied);
    }

    private void initializeAndOpenMain() {
        appSettings.initialize(this);
        runOnUiThread(this::openMainActivity);
    }

    public void openMainActivity() {
        try {
            hideLoading();
            startActivitySafely(this, new Intent(RacaPlayerPermissionActivity.this, RacaPlayerMainActivity.class));
            // Finishing removes this screen from the back stack, so back from the main screen does
            // not return here.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getRequiredPermissions() {
        // Picks between two permission arrays based only on whether the device runs Android 13 or
        // above.
        return AndroidVersion.isAndroid13OrAbove() ? permissionsAndroid13 : permissionsLegacy;
    }

    /**
     * Same behaviour as the main activity's helper: a null intent is ignored, and otherwise the
     * intent is started unchanged.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
