package com.renravex.videoplayer.libs.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.viewbinding.ViewBinding;

import unnamed.FragmentContract;
import unnamed.PermissionCallback;

/**
 * Base of the screens before the main one: the splash and the permission screen. It starts the
 * splash flow once the screen is up and asks for the permissions the app needs.
 */
public abstract class BaseSplashActivity<T extends ViewBinding> extends BaseFragmentActivity<T> implements FragmentContract {
    /**
     * Request code matched in onRequestPermissionsResult; results with other codes are ignored
     * there.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Whether this screen runs the splash flow; a subclass clears it before onCreate.
     */
    protected boolean showSplash = true;
    private boolean flowStarted;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate comes after onCreate has set the content. The flag limits the flow to one
        // start per instance.
        if (showSplash && !flowStarted) {
            flowStarted = true;
            onPermissionsOrServicesReady();
        }
    }

    /**
     * Starts the screen's flow once it is created.
     */
    public void onPermissionsOrServicesReady() {
    }

    public abstract String[] getRequiredPermissions();

    /**
     * Creates the ad provider of the flow when it has none yet.
     */
    public void prepareAds() {
        if (adProvider == null) {
            adProvider = createAdProvider();
        }
    }

    public void requestAppPermissions() {
        ActivityCompat.requestPermissions(this, getRequiredPermissions(), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only screens that implement PermissionCallback hear the result.
        if (requestCode != REQUEST_PERMISSIONS || !(this instanceof PermissionCallback)) {
            return;
        }
        // An empty result, as after a cancelled request, counts as denied. One denial among
        // several denies all of them.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            ((PermissionCallback) this).onPermissionGranted();
        } else {
            ((PermissionCallback) this).onPermissionDenied();
        }
    }

    public void setTransparentStatusBar(boolean transparent) {
        Window window = getWindow();
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        Window window = getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The layout extends under the hidden status bar. Turning fullscreen off clears only
            // the window flag, not these layout flags.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
