/*
 * Hosts the video player's home screen: a drawer with links and settings, a toolbar menu with
 * search and a view-type toggle, a play button that resumes the last video, and stacked fragments
 * for search and album details. Every play request goes through playOrAskAds, which sends the
 * video to a cast device or, after an optional interstitial, records it as the last video and
 * opens a player activity. The "last_video_id", "song_count" and "view_type" preferences are the
 * state shared between these methods. initView must run its steps in order: icons and toolbar
 * first, then the drawer, then the home fragment lookup.
 */
package com.renravex.videoplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.UserMessagingPlatform;
import com.renravex.videoplayer.fragment.FragmentHome;
import com.renravex.videoplayer.fragment.FragmentVideo;
import com.renravex.videoplayer.libs.fragment.BaseFragmentConfigModel;
import com.renravex.videoplayer.model.AlbumModel;
import com.renravex.videoplayer.model.VideoModel;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Objects;

import unnamed.ActivityMainBinding;
import unnamed.AdsHelper;
import unnamed.AppUtil;
import unnamed.DataObserver;
import unnamed.DataTask;
import unnamed.IntentHelper;
import unnamed.PrefsHelper;
import unnamed.SearchListener;
import unnamed.UrlUtil;
import unnamed.VideoLoader;

public class RacaPlayerMainActivity extends RacaPlayerFragmentActivity<ActivityMainBinding>
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built in setupDrawer during initView; null before that, which is why the lifecycle callbacks
     * check it.
     */
    private ActionBarDrawerToggle drawerToggle;
    //Menu variables
    private Menu optionsMenu;
    private FragmentHome homeFragment;
    /**
     * Shown as the up indicator when the drawer is unlocked; it must be loaded before
     * showHomeScreen, which calls setDrawerLocked(false).
     */
    private Drawable homeIcon;
    /**
     * Holds the one open video bottom sheet so that a new sheet or a cancel can dismiss it and
     * clear the reference.
     */
    private BottomSheetMenuDialog sheetDialog;

    /**
     * Set just before a player activity is launched, so the next onResumeRefresh reloads the video
     * lists once the user comes back.
     */
    private boolean returningFromPlayer;

    @Override
    protected ActivityMainBinding inflateBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void initView() {
        //Reset song count
        PrefsHelper.putInt(this, "song_count", 0);
        homeIcon = ContextCompat.getDrawable(this, R.drawable.ic_drawer_menu_24dp);
        //Home Screen
        showHomeScreen();
        // The drawer toggle must exist before super.initView and before onPostCreate, which calls
        // syncState on it.
        setupDrawer();
        setBackEnabled(true);
        initCastController();
        super.initView();
        // Looked up after super.initView so the home fragment is already attached. It stays null
        // if the layout has no fragment_home, which is why callers check it.
        homeFragment = (FragmentHome) getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        // Shows or hides the play button from the saved last video and refreshes the list
        // adapters.
        updatePlayButton();
        binding.contentMain.fabPlay.setOnClickListener(this::onPlayButtonClick);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    //Close the drawer if it is open
    public boolean dismissDrawer() {
        try {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPermissionChanged(boolean isGranted) {
        // The play button is refreshed first. The web server then follows the permission state: it
        // starts when access is granted and stops when it is revoked.
        super.onPermissionChanged(isGranted);
        try {
            updatePlayButton();
            if (isGranted) {
                startWebServer();
            } else {
                stopWebServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCastVisibilityChanged(boolean visible) {
        super.onCastVisibilityChanged(visible);
        // The streaming server stops itself when a session ends, so each new session starts it.
        if (visible) {
            startWebServer();
        }
        // Updating after the server starts hides the play button while a session is casting.
        updatePlayButton();
    }

    @Override
    public boolean handleBackPressed() {
        if (dismissDrawer()) {
            return true;
        }
        if (handleSearchBack()) {
            return true;
        }
        return handleBackStack();
    }

    @Override
    protected void onDestroy() {
        // Closed for good: a later push notification opens the app again.
        if (isFinishing()) {
            PrefsHelper.putBoolean(this, "is_online", false);
        }
        super.onDestroy();
    }

    @Override
    public void hideOverlay() {
        // Does nothing when there is no overlay view or it is already hidden.
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        // Reading the flag and clearing it at once means the lists reload once per player visit,
        // not on every resume.
        if (returningFromPlayer) {
            returningFromPlayer = false;
            refreshVideoFragments();
        }
    }

    /**
     * Plays through the VLC player. Used for local videos and the resume button.
     */
    public void playVideoList(@NonNull ArrayList<VideoModel> list, @NonNull VideoModel model) {
        playOrAskAds(list, model, true);
    }

    /**
     * isVlcPlayer picks the player activity: true opens the VLC player and false opens the EXO
     * player.
     */
    public void playOrAskAds(@NonNull ArrayList<VideoModel> list, @NonNull VideoModel model, boolean isVlcPlayer) {
        // While casting, the chosen video goes to the cast device and the list is ignored, and no
        // interstitial is shown. Otherwise one is asked on every n-th play.
        if (castController != null && castController.isCasting()) {
            castVideo(model, 1);
        } else {
            runAfterAd(shouldShowVideoAd(), () -> launchPlayer(list, model, isVlcPlayer));
        }
    }

    /**
     * Counts the plays in "song_count" and is true on every n-th play, n being "freq_video_ads". A
     * frequency of zero or less shows no ad and leaves the counter as it is.
     */
    private boolean shouldShowVideoAd() {
        // Example with frequency 3: the counter goes 1, 2, 3, so the third play shows an ad, then
        // 4, 5, 6, so the sixth does too.
        long frequency = PrefsHelper.getLong(this, "freq_video_ads");
        if (frequency <= 0L) return false;
        int count = PrefsHelper.getInt(this, "song_count") + 1;
        PrefsHelper.putInt(this, "song_count", count);
        return count % frequency == 0;
    }

    /**
     * Runs after any ad has been handled.
     */
    private void launchPlayer(@NonNull ArrayList<VideoModel> list, @NonNull VideoModel model, boolean isVlcPlayer) {
        //Save last video
        long lastVideoId = PrefsHelper.getLong(this, "last_video_id", 0L);
        // Only videos with a positive id become the new last video. Network streams use id -1, so
        // they never replace it. Replaying the same video keeps its saved time, while a different
        // video resets the time to 0.
        if (model.getId() > 0 && model.getId() != lastVideoId) {
            PrefsHelper.putLong(this, "last_video_id", model.getId());
            PrefsHelper.putLong(this, "last_video_time", 0L);
            PrefsHelper.putLong(this, "last_bucket_id", model.getBucketId());
        }
        //Finally update the play button
        updatePlayButton();
        // Tells onResumeRefresh to reload the lists when the user comes back from the player.
        returningFromPlayer = true;

        Intent intent = new Intent(this, isVlcPlayer ? RacaVLCPlayerActivity.class : RacaEXOPlayerActivity.class);
        intent.putParcelableArrayListExtra("list_model", list);
        // The player receives the whole list plus the position of the chosen video. For the
        // one-entry lists built by resume and network play, that position is 0.
        intent.putExtra("index_model", list.indexOf(model));
        startActivitySafely(this, intent);
    }

    /**
     * The play button is always hidden while casting. Otherwise it is shown only when a last video
     * id is saved (non-zero). Home and video fragments are refreshed in both cases, so their items
     * reflect the current last video.
     */
    public void updatePlayButton() {
        if (castController != null && castController.isCasting()) {
            binding.contentMain.fabPlay.hide();
            return;
        }
        long lastVideoId = PrefsHelper.getLong(this, "last_video_id", 0L);
        if (lastVideoId != 0) {
            binding.contentMain.fabPlay.show();
        } else {
            binding.contentMain.fabPlay.hide();
        }
        if (homeFragment != null) {
            homeFragment.refreshAdapter();
        }

        if (fragmentList != null && fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof FragmentVideo) {
                    ((FragmentVideo) fragment).refreshAdapter();
                }
            }
        }
    }

    //catch click play button
    private void onPlayButtonClick(View view) {
        resumeLastVideo();
    }

    private void resumeLastVideo() {
        // Looks up the last video through the task manager. The loading indicator covers the
        // lookup until success or error.
        DataTask lastVideoTask = taskManager.create(this::loadLastVideo);
        showLoading();
        taskManager.subscribe(lastVideoTask, new DataObserver<VideoModel>() {
            @Override
            public void onSuccess(@NonNull VideoModel video) {
                hideLoading();
                // The resumed video is played alone, as a one-entry list, so it goes through the
                // same cast and ad rules as any other play.
                ArrayList<VideoModel> entries = new ArrayList<>();
                entries.add(video);

                playVideoList(entries, video);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A failed lookup only removes the loading indicator; nothing is played.
                hideLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uses 0 as the id when no video has been saved. The play button is hidden in that case, so
     * this is normally reached only with a saved id.
     */
    private VideoModel loadLastVideo() {
        long lastVideoId = PrefsHelper.getLong(this, "last_video_id", 0L);

        //Load the last played video
        return VideoLoader.getVideoById(RacaPlayerMainActivity.this, lastVideoId);
    }

    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        drawerToggle = new ActionBarDrawerToggle(this,
                binding.drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Because the drawer indicator is disabled below, toolbar navigation clicks go to this
        // listener instead of toggling the drawer.
        drawerToggle.setToolbarNavigationClickListener(this::onNavigationClick);

        //Add version text
        ((TextView) binding.navigationView.getHeaderView(0).findViewById(R.id.tv_version)).setText(
                String.format(getString(R.string.format_version), AppUtil.getVersionName(this)));

        //Show or hide ads item
        if (PrefsHelper.getAdType(this).equalsIgnoreCase("admob")) {
            boolean visible = UserMessagingPlatform.getConsentInformation(this).isConsentFormAvailable();
            binding.navigationView.getMenu().findItem(R.id.action_setting_ads).setVisible(visible);
        } else {
            binding.navigationView.getMenu().findItem(R.id.action_setting_ads).setVisible(false);
        }

        binding.navigationView.setNavigationItemSelectedListener(this);
        // Disabling the indicator leaves the toolbar icon to setDrawerLocked, which switches
        // between the menu and back icons.
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    private void onNavigationClick(View view) {
        // An open search view is closed first, and that click does nothing else.
        if (searchView != null && !searchView.isIconified()) {
            closeSearch();
            return;
        }
        // The drawer opens only on the home screen, meaning no stacked fragments and the drawer
        // closed. In every other case, including a null fragment list, the click acts as back.
        if (fragmentList != null && fragmentList.size() == 0
                && !binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.openDrawer(GravityCompat.START);
        } else {
            handleBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        //Dismiss drawer before handle click any item
        dismissDrawer();
        // Every item, known or not, reports the selection as handled.
        int id = menuItem.getItemId();
        if (id == R.id.action_open_url) {
            showNetworkStreamDialog();
        } else if (id == R.id.action_privacy_policy) {
            IntentHelper.openBrowser(RacaPlayerMainActivity.this,
                    "https://sites.example/privacy-policy/");
        } else if (id == R.id.action_term_of_conditional) {
            IntentHelper.openBrowser(RacaPlayerMainActivity.this,
                    "https://sites.example/terms-of-use/");
        } else if (id == R.id.action_rate_me) {
            IntentHelper.openBrowser(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
        } else if (id == R.id.action_share) {
            shareApp();
        } else if (id == R.id.action_contact_us) {
            String content = getString(R.string.title_contact_us) + " - " + getString(R.string.app_name);
            IntentHelper.sendEmail(RacaPlayerMainActivity.this, "support@mail.example", content, "");
        } else if (id == R.id.action_setting_ads) {
            AdsHelper.getInstance().showPrivacyOptions(this, null);
        }
        return true;
    }

    //Handle network stream item
    private void showNetworkStreamDialog() {
        // The URL field is prefilled with the last valid link that was opened.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_network_stream, null);
        //Init ui
        AppCompatEditText edUrl = view.findViewById(R.id.ed_url_video);
        edUrl.setText(PrefsHelper.getString(this, "last_link", ""));
        //Show dialog
        MaterialDialog.Builder builder = createDialogBuilder(
                R.string.title_network_stream,
                R.string.title_open,
                R.string.title_reset);
        builder.negativeColorRes(R.color.dialog_color_secondary_text);
        builder.neutralColorRes(R.color.dialog_color_secondary_text);
        builder.neutralText(R.string.title_cancel);
        builder.customView(view, true);
        // With auto dismiss off, Open keeps the dialog up when the input is invalid, and Reset
        // only clears the field. Only a valid URL or Cancel closes it.
        builder.autoDismiss(false);
        builder.onPositive((dialog, which) -> openNetworkUrl(edUrl, dialog, which));
        builder.onNegative((dialog, which) -> clearInputText(edUrl, dialog, which));
        builder.onNeutral((dialog, which) -> dismissMaterialDialog(dialog, which));

        MaterialDialog dialog = builder.build();
        // The dialog is shown only when it has a window, because the keyboard mode is set on that
        // window first.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            edUrl.requestFocus();
        }
    }

    private static void clearInputText(AppCompatEditText edUrl,
                                       @SuppressWarnings("unused") MaterialDialog dialog,
                                       @SuppressWarnings("unused") DialogAction which) {
        edUrl.setText("");
    }

    private static void dismissMaterialDialog(MaterialDialog dialog,
                                              @SuppressWarnings("unused") DialogAction which) {
        dialog.dismiss();
    }

    /**
     * The input must pass two checks, not empty and then UrlUtil.isValidUrl. Each failure shows
     * its own message and leaves the dialog open.
     */
    private void openNetworkUrl(AppCompatEditText edUrl, MaterialDialog dialog, @SuppressWarnings("unused") DialogAction which) {
        try {
            Objects.requireNonNull(edUrl.getText());
            String url = edUrl.getText().toString();
            if (TextUtils.isEmpty(url)) {
                showMessage(R.string.info_enter_network);
                return;
            }

            if (!UrlUtil.isValidUrl(url)) {
                showMessage(R.string.info_link_error);
                return;
            }

            //Save last url
            PrefsHelper.putString(this, "last_link", url);

            String name = UrlUtil.getFileName(url);
            dialog.dismiss();

            //Play it
            VideoModel model = new VideoModel(-1L, name);
            model.setUserAgent("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
            model.setUri(url);
            ArrayList<VideoModel> entries = new ArrayList<>();
            entries.add(model);

            // Network streams always use the EXO player.
            playOrAskAds(entries, model, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locked means the drawer stays closed and the toolbar shows the back icon. Unlocked restores
     * swiping and the menu icon. Without an action bar nothing changes.
     */
    public void setDrawerLocked(boolean isLocked) {
        if (getSupportActionBar() != null) {
            if (isLocked) {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                getSupportActionBar().setHomeAsUpIndicator(backIcon);
            } else {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                getSupportActionBar().setHomeAsUpIndicator(homeIcon);
            }
        }
    }

    private boolean handleBackStack() {
        // When the last stacked fragment is removed, the screen leaves search mode. This brings
        // back the home layout, the drawer and the home title.
        if (popFragment()) {
            if (fragmentList == null || fragmentList.size() <= 0) {
                setSearchMode(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public void loadAds() {
        // Ads load only once the home fragment exists and has items to show.
        if (homeFragment != null && homeFragment.hasItems()) {
            super.loadAds();
        }
    }

    @Override
    public void loadBanner() {
        // A banner is loaded only into an empty container, so repeated calls never stack banners.
        if (binding.contentMain.adContainer.getChildCount() == 0) {
            super.loadBanner();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            optionsMenu = menu;
            // Closing search reloads the full list with an empty query. Empty query text is
            // otherwise ignored, so clearing the field does not reset the results.
            setupSearchView(menu, R.id.action_search, new SearchListener() {
                @Override
                public void onSearchOpen() {
                }

                @Override
                public void onSearchClose() {
                    searchVideos("", true);
                }

                @Override
                public void onQueryChanged(String newText) {
                    if (!TextUtils.isEmpty(newText)) {
                        searchVideos(newText, false);
                    }
                }

                @Override
                public void onQuerySubmitted(String query) {
                }
            });

            //Init view type
            applyViewType(PrefsHelper.getInt(this, "view_type", 1), false);
            // The menu starts with the search button visible and the search view hidden;
            // setSearchMode swaps them.
            setMenuItemVisible(R.id.action_search_click, true);
            setMenuItemVisible(R.id.action_search, false);
            if (castController != null) {
                castController.addMediaRouteMenuItem(menu, R.id.action_route_menu_item);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // True is returned even if building the menu fails, so the menu is still shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same rule as onNavigationClick: the drawer opens on the home screen, and everywhere
            // else the up button acts as back.
            if (fragmentList != null && fragmentList.size() == 0
                    && !binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.openDrawer(GravityCompat.START);
                return true;
            }
            return handleBackPressed();
        } else if (id == R.id.action_view_type) {
            // Toggles between type 1 and type 2. Any stored value other than 1 becomes 1.
            int type = PrefsHelper.getInt(this, "view_type", 1);
            if (type == 1) {
                type = 2;
                PrefsHelper.putInt(this, "view_type", 2);
            } else {
                type = 1;
                PrefsHelper.putInt(this, "view_type", 1);
            }
            applyViewType(type, true);
            return true;
        } else if (id == R.id.action_search_click) {
            openSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSearch() {
        FragmentVideo fragmentVideo = (FragmentVideo) getSupportFragmentManager()
                .findFragmentByTag("TAG_FRAGMENT_SEARCH");
        // A search fragment that is already present is not added again.
        if (fragmentVideo == null) {
            closeSearch();
            setToolbarTitle(R.string.title_search);
            setSearchMode(true);
            BaseFragmentConfigModel.Builder config = BaseFragmentConfigModel.Builder.create(2)
                    .setShowBackButton(true)
                    .setShowMenu(false)
                    .setColorMode(getColorMode())
                    .setCategory(getString(R.string.title_search));
            addFragment("TAG_FRAGMENT_SEARCH", FragmentVideo.class.getName(), config);
        }
    }

    private void applyViewType(int viewType, boolean notify) {
        // Type 1 shows the grid icon, and any other type shows the list icon.
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_view_type)
                    .setIcon(viewType == 1 ? R.drawable.ic_view_grid_24dp : R.drawable.ic_view_list_24dp);
        }
        // With notify set, the new type is passed to the home fragment and to every stacked video
        // fragment.
        if (notify) {
            if (homeFragment != null) {
                homeFragment.changeViewType(viewType);
            }
            if (fragmentList != null && fragmentList.size() > 0) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof FragmentVideo) {
                        ((FragmentVideo) fragment).changeViewType(viewType);
                    }
                }
            }
        }
    }

    /**
     * Search mode is also used for album details. It swaps the home layout for the detail layout,
     * swaps the two search menu items, and locks the drawer. Leaving it restores the home title.
     */
    public void setSearchMode(boolean isSearchMode) {
        binding.contentMain.homeLayout.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        binding.contentMain.detailLayout.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        setMenuItemVisible(R.id.action_search, isSearchMode);
        setMenuItemVisible(R.id.action_search_click, !isSearchMode);
        setDrawerLocked(isSearchMode);
        if (!isSearchMode) {
            setToolbarTitle(R.string.title_home_screen);
        }
    }

    private void setMenuItemVisible(int id, boolean isVisible) {
        // Calls made before the menu exists are ignored, and so are id 0 and ids the menu lacks.
        if (optionsMenu == null) {
            return;
        }
        if (id != 0 && optionsMenu.findItem(id) != null) {
            optionsMenu.findItem(id).setVisible(isVisible);
        }
    }

    public void showVideoSheet(@NonNull VideoModel model) {
        // Any open sheet is closed first, so at most one is shown.
        dismissSheet();

        BottomSheetBuilder builder = new BottomSheetBuilder(this, R.style.AppTheme_BottomSheetDialog).setMode(BottomSheetBuilder.MODE_LIST)
                .setBackgroundColor(getResources().getColor(R.color.dialog_bg_color))
                .setItemTextColor(getResources().getColor(R.color.dialog_color_text))
                .setDividerBackground(R.drawable.dialog_divider)
                .expandOnStart(true)
                .setIconTintColor(getResources().getColor(R.color.dialog_color_accent))
                .setItemClickListener(item -> handleSheetItem(model, item))
                .setTitle(model.getName())
                .addDividerItem();

        // These item ids are passed on unchanged to onSheetAction, which maps -10 to sharing and
        // -7 to video info.
        builder.addItem(-10, R.string.title_share, getMenuIcon(R.drawable.ic_menu_share_24dp));
        builder.addItem(-7, R.string.title_video_info, getMenuIcon(R.drawable.ic_menu_info_24dp));

        sheetDialog = builder.createDialog();
        sheetDialog.setOnCancelListener(this::onSheetCancelled);
        sheetDialog.show();
    }

    private void onSheetCancelled(DialogInterface dialogInterface) {
        dismissSheet();
    }

    private void handleSheetItem(VideoModel model, MenuItem item) {
        onSheetAction(item.getItemId(), model);
    }

    /**
     * Action ids other than -7 and -10 are ignored.
     */
    public void onSheetAction(int action, @NonNull VideoModel model) {
        if (action == -7) {
            loadVideoInfo(model);
        } else if (action == -10) {
            shareVideo(model);
        }
    }

    private void dismissSheet() {
        try {
            if (sheetDialog != null) {
                sheetDialog.dismiss();
                sheetDialog = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void openAlbum(@NonNull AlbumModel item) {
        setToolbarTitle(item.getName());
        setSearchMode(true);

        //Show album detail
        BaseFragmentConfigModel.Builder config = BaseFragmentConfigModel.Builder.create(9)
                .setShowBackButton(true)
                .setShowMenu(false)
                .setColorMode(getColorMode())
                .setCategory(item.getName());

        // The album id is passed to the detail fragment under "target_id".
        Bundle args = new Bundle();
        args.putLong("target_id", item.getId());

        addFragmentWithArgs("TAG_FRAGMENT_DETAIL_BUCKET", FragmentVideo.class.getName(), args, config);
    }

    //Set up the toolbar for the home screen
    private void showHomeScreen() {
        setupToolbar();
        setToolbarElevation(0);
        // The action bar is configured only if setupToolbar created one.
        setToolbarTitle(R.string.title_home_screen);
        //Init Action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setDrawerLocked(false);
        }
    }

    private void refreshVideoFragments() {
        // This assumes homeFragment is non-null. The call comes only after a player launch, which
        // happens after initView.
        homeFragment.refreshAdapter();
        if (fragmentList != null && fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof FragmentVideo) {
                    ((FragmentVideo) fragment).refreshAdapter();
                }
            }
        }
    }

    /**
     * A null intent is ignored; otherwise the context starts it as given.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
