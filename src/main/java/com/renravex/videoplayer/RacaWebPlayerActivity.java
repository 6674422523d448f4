/*
 * Shows a video page inside a WebView for the VideoModel passed in the intent's "model" extra,
 * closing the screen when that model is missing, the URL is empty, there is no network or loading
 * fails. The page gets JavaScript, DOM storage, wide-viewport fitting and the model's user agent
 * when one is set, and protected media playback is granted when the page asks for it. The menu can
 * force the other orientation, handing control back to the sensor after three seconds through the
 * shared handler, or lock the screen with an overlay that blocks touches and hides the bars until
 * unlock is pressed. The WebView is destroyed when the window detaches, and pending handler work
 * is cleared on destroy.
 */
package com.renravex.videoplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.renravex.videoplayer.model.VideoModel;

import unnamed.ActivityWebPlayerBinding;
import unnamed.AppUtil;

public class RacaWebPlayerActivity extends RacaPlayerFragmentActivity<ActivityWebPlayerBinding> {

    /**
     * Only ever holds the delayed return to sensor orientation, so clearing all of its callbacks
     * affects nothing else.
     */
    private final Handler handler = new Handler();
    /**
     * Updated only from configuration changes, so it is false until the first one and the first
     * rotate then requests landscape.
     */
    private boolean isLandscape;
    private VideoModel model;
    /**
     * Null until the menu is created, and updateOrientationState skips its icon change and
     * rescheduling while it is null.
     */
    private Menu optionsMenu;

    @Override
    protected void preInitialize() {
        super.preInitialize();
    }

    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        if(intent != null) {
            model = intent.getParcelableExtra("model");
            // With no model in the intent the activity closes and returns so that nothing below
            // reads the model.
            if(model == null) { // check model availability
                handleBackPressed();
                return;
            }
        }

        setupAdSlot(0, true);
        // An empty model name falls back to the app name.
        setToolbarTitle(!TextUtils.isEmpty(model.getName()) ? model.getName() : getString(R.string.app_name));

        // consume touches on the lock overlay
        binding.viewTouchBlocker.setOnTouchListener((v, event) -> onPlayerTouch(v, event));
        // Unlock reverses the lock item: bars come back and the overlay is hidden.
        binding.buttonUnlock.setOnClickListener(this::onUnlockClick);
        loadWebContent();
    }

    @Override
    protected ActivityWebPlayerBinding inflateBinding() {
        return ActivityWebPlayerBinding.inflate(getLayoutInflater());
    }

    private void onUnlockClick(View view) {
        setBarsVisible(true);
        binding.layoutLock.setVisibility(View.GONE);
    }

    private static boolean onPlayerTouch(View view, MotionEvent event) {
        return true;
    }

    private void updateOrientationState(Configuration configuration) {
        if(configuration != null) {
            try {
                // Updated before the menu check so the flag stays current even when no menu exists
                // yet.
                isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
                if(optionsMenu != null) {
                    optionsMenu.findItem(R.id.action_rotate)
                            .setIcon(isLandscape ? R.drawable.ic_baseline_fullscreen_exit_24 : R.drawable.ic_baseline_fullscreen_24);
                    scheduleSensorOrientation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationState(newConfig);
    }

    private void toggleOrientation() {
        // Requests the opposite of the current orientation, then lets the sensor take over again
        // after the delay.
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        scheduleSensorOrientation();
    }

    // hand the orientation back to the sensor after a delay
    private void scheduleSensorOrientation() {
        // Clearing first means repeated taps restart the 3000 ms countdown instead of stacking
        // restores.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::setSensorOrientation, 3000);
    }

    private void setSensorOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_player, menu);
        this.optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_rotate) {
            toggleOrientation();
        } else if(id == R.id.action_lock) {
            // Lock shows the touch-blocking overlay and hides system bars together.
            binding.layoutLock.setVisibility(View.VISIBLE);
            setBarsVisible(false);
        }

        // Both handled items still fall through to the base handler, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebContent() {
        try {
            String url = model.getUri();
            // Example: an empty URL shows the play-error message, while a non-empty URL without
            // network shows the lost-internet message; both then close the screen.
            if(!TextUtils.isEmpty(url) && AppUtil.isNetworkAvailable(this)) {
                @SuppressWarnings("deprecation")
                WebSettings webSettings;
                binding.webView.setBackgroundColor(Color.BLACK);
                webSettings = binding.webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true);
                // Wide viewport together with overview mode makes the page start zoomed out to fit
                // its width.
                webSettings.setLoadWithOverviewMode(true);

                // Without a non-empty model user agent the WebView keeps its default one.
                if(model.getUserAgent() != null && !TextUtils.isEmpty(model.getUserAgent())) {
                    webSettings.setUserAgentString(model.getUserAgent());
                }
                webSettings.setDomStorageEnabled(true);

                binding.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The spinner shown before loadUrl is hidden once the page finishes.
                        binding.progressBar.setVisibility(View.GONE);
                    }
                });
                binding.webView.setWebChromeClient(new WebChromeClient() {

                    // grant protected media playback when the request asks for it
                    @Override
                    public void onPermissionRequest(PermissionRequest request) {
                        try {
                            String[] requestedResources = request != null ? request.getResources() : null;
                            if(requestedResources != null) {
                                // Only the protected-media resource is granted, and the method
                                // returns straight after; requests without it go to the default
                                // handling.
                                for (int i = 0; i < requestedResources.length; i++) {
                                    if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(
                                            requestedResources[i])) {
                                        request.grant(new String[]{
                                                PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID});
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onPermissionRequest(request);
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                    }
                });
                // Shown just before loading so the progress bar covers the time until
                // onPageFinished.
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.webView.loadUrl(url);
            } else {
                showMessage(TextUtils.isEmpty(url) ? R.string.info_play_video_error :
                        R.string.info_lose_internet);
                handleBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleBackPressed();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Closes at once and reports the back press as handled; this method is also the close path
        // for every load failure.
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model is saved under the same "model" key used for the intent extra.
        outState.putParcelable("model", model);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The WebView is torn down as soon as the window detaches.
        binding.webView.destroy();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending return to sensor orientation so it cannot run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * False hides the system bars and action bar, true shows them.
     */
    private void setBarsVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if(!visible) {
            hideSystemUi();
            if(actionBar != null) actionBar.hide();
        } else {
            showSystemUi();
            if(actionBar != null) actionBar.show();
        }
    }

    @SuppressWarnings("deprecation")
    private void hideSystemUi() {
        try {
            // Immersive mode keeps both bars hidden until the user swipes from an edge, and the
            // layout flags lay content out as if the bars were already gone.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void showSystemUi() {
        try {
            // Keeps the same layout flags so content does not shift when the bars come back.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
