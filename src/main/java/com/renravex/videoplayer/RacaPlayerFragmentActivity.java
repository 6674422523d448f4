/*
 * Extends the base screen with behaviour that the main and player screens share. preInitialize
 * creates the ad provider before the content view exists. On each resume the storage permission is
 * compared with the last value seen, and onPermissionChanged runs only on the first resume or when
 * the value changed. fragmentList stacks fragments into R.id.detail_layout; back, search and
 * popFragment act on its top. Casting needs initCastController first; castVideo then loads a model
 * through the cast client, and onDestroy releases the controller before the base cleanup runs.
 */
package com.renravex.videoplayer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.renravex.videoplayer.httpserver.WebServerService;
import com.renravex.videoplayer.libs.activity.BaseFragmentActivity;
import com.renravex.videoplayer.libs.fragment.BaseFragment;
import com.renravex.videoplayer.libs.fragment.BaseFragmentConfigModel;
import com.renravex.videoplayer.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AndroidVersion;
import unnamed.AppUtil;
import unnamed.CastHelper;
import unnamed.FragmentContract;
import unnamed.SearchListener;
import unnamed.VideoLoader;

/**
 * Base of the main and player screens: toolbar, a stack of pushed fragments, search, lists,
 * ads, casting with the local streaming server, and the video actions (share, info).
 */
public abstract class RacaPlayerFragmentActivity<T extends ViewBinding> extends BaseFragmentActivity<T> {
    /**
     * Stays null until initCastController; castVideo and onDestroy skip their work while it is
     * null.
     */
    public CastHelper castController;
    /**
     * Holds the fragments pushed through addFragmentWithArgs, in push order; the last one is the
     * visible one.
     */
    protected final List<Fragment> fragmentList = new ArrayList<>();
    protected View overlayView;
    /**
     * Set by setupSearchView; handleSearchBack and closeSearch do nothing while it is null.
     */
    protected SearchView searchView;
    protected Drawable backIcon;
    /**
     * Boxed so that null means "not checked yet", which makes the first resume always report.
     */
    private Boolean permissionGranted;

    @Override
    protected void preInitialize() {
        super.preInitialize();
        // Runs before the base class inflates the binding, so code in initView can already use the
        // provider; the ad network is chosen from the saved setting.
        adProvider = createAdProvider();
        backIcon = ContextCompat.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android 13 and later check a different permission set from older versions. The check
        // runs on every resume, so a grant made in system settings while the screen was away is
        // caught.
        boolean granted = AppUtil.hasPermissions(this, AndroidVersion.isAndroid13OrAbove()
                ? FragmentContract.permissionsAndroid13 : FragmentContract.permissionsLegacy);
        // The null test comes first, so a null is never unboxed. For example, null then true
        // reports true; true then true stays silent; true then false reports false.
        if (permissionGranted == null || permissionGranted != granted) {
            permissionGranted = granted;
            onPermissionChanged(granted);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any overlay is hidden whenever the screen leaves the foreground.
        hideOverlay();
    }

    /**
     * Called at the first resume and whenever the storage permission changed meanwhile.
     */
    public void onPermissionChanged(boolean isGranted) {
    }

    public void hideOverlay() {
    }

    // ---- toolbar ----

    public void setBackEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Together these show the up arrow and make it clickable; its clicks arrive in
            // onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(enabled);
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    public void setToolbarElevation(int elevation) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(elevation);
        }
    }

    public int getColorMode() {
        // This is AppCompat's process-wide default night mode, not the mode of this activity's
        // configuration.
        return AppCompatDelegate.getDefaultNightMode();
    }

    public Drawable getMenuIcon(int drawableRes) {
        return ContextCompat.getDrawable(this, drawableRes);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar arrow goes through the same back handling as the back key; when the screen
        // does not take it, the normal menu handling runs.
        if (item.getItemId() == android.R.id.home && handleBackPressed()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- ads ----

    /**
     * Sets the toolbar up with its back arrow and loads the screen's ads.
     */
    public void setupAdSlot(int toolbarElevation, boolean backEnabled) {
        setToolbarElevation(toolbarElevation);
        setBackEnabled(backEnabled);
        onAdsLoaded();
    }

    /**
     * The screen's content is there; its ads load now.
     */
    public void onAdsLoaded() {
        loadAds();
    }

    public void loadAds() {
        loadBanner();
        loadMediumAd();
    }

    public void loadBanner() {
        View container = findViewById(R.id.ad_container);
        // A banner loads only when the layout has an ad_container that is a ViewGroup; screens
        // without one load none.
        if (adProvider != null && container instanceof android.view.ViewGroup) {
            adProvider.loadBanner((android.view.ViewGroup) container, true);
        }
    }

    /**
     * Loads the medium ad of the screen, where it has one.
     */
    public void loadMediumAd() {
    }

    // ---- fragments ----

    public void addFragment(String tag, String fragmentClassName, BaseFragmentConfigModel.Builder config) {
        addFragmentWithArgs(tag, fragmentClassName, new Bundle(), config);
    }

    /**
     * Pushes a fragment over the current one; back returns to the one below.
     */
    public void addFragmentWithArgs(String tag, String fragmentClassName, Bundle args, BaseFragmentConfigModel.Builder config) {
        // The current top of the stack, or null when the stack is empty.
        Fragment previous = fragmentList.isEmpty() ? null : fragmentList.get(fragmentList.size() - 1);
        // The config records the tag of the fragment below, so the new fragment knows which one it
        // returns to; the first pushed fragment gets null.
        config.setTag(previous != null ? previous.getTag() : null);
        // The config is stored in the caller's own bundle under "configure_model".
        args.putParcelable("configure_model", config.build());
        // The fragment factory creates the fragment by class name, so fragmentClassName must be a
        // full class name with a constructor the factory can use.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClassName);
        fragment.setArguments(args);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (previous != null) {
            // hide keeps the lower fragment and its state in the manager; it only stops showing.
            transaction.hide(previous);
        }
        // commitNow applies the change at once, so the fragment exists before the list grows and
        // before the caller goes on; it throws if the activity's state has already been saved.
        transaction.add(R.id.detail_layout, fragment, tag).commitNow();
        fragmentList.add(fragment);
    }

    public boolean popFragment() {
        // false on an empty stack lets the caller fall back to the normal back handling.
        if (fragmentList.isEmpty()) {
            return false;
        }
        Fragment fragment = fragmentList.remove(fragmentList.size() - 1);
        // A BaseFragment undoes itself through returnToFragment; any other fragment is removed by
        // an asynchronous commit.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment<?>) fragment).returnToFragment(this);
        } else {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        return true;
    }

    // ---- search ----

    public void setupSearchView(Menu menu, int itemId, SearchListener listener) {
        MenuItem item = menu.findItem(itemId);
        if (item == null || !(item.getActionView() instanceof SearchView)) {
            return;
        }
        searchView = (SearchView) item.getActionView();
        // Tapping the search icon to open the field notifies the listener.
        searchView.setOnSearchClickListener(v -> listener.onSearchOpen());
        searchView.setOnCloseListener(() -> {
            listener.onSearchClose();
            // false lets the SearchView go on and collapse itself.
            return false;
        });
        // A collapsible search item closes (back key, toolbar arrow) without the view's close
        // listener.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // The listener is told here as well, so every way of closing ends in
                // onSearchClose.
                listener.onSearchClose();
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onQuerySubmitted(query);
                // false leaves the SearchView's default submit action in place as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listener.onQueryChanged(newText);
                // true marks each text change as handled.
                return true;
            }
        });
    }

    /**
     * Closes an open search; true when there was one.
     */
    public boolean handleSearchBack() {
        // A SearchView that is not iconified has its text field open.
        if (searchView != null && !searchView.isIconified()) {
            closeSearch();
            return true;
        }
        return false;
    }

    public void closeSearch() {
        if (searchView != null && !searchView.isIconified()) {
            // The query is cleared first and with submit false, so no search is sent; the text
            // change still reaches onQueryTextChange with an empty query.
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    /**
     * Filters the top pushed list by the query.
     */
    public void searchVideos(String query, boolean force) {
        // Only the top of the stack is searched, and only if it is a BaseFragment; otherwise the
        // query is ignored.
        if (!fragmentList.isEmpty() && fragmentList.get(fragmentList.size() - 1) instanceof BaseFragment) {
            ((BaseFragment<?>) fragmentList.get(fragmentList.size() - 1)).search(query, force);
        }
    }

    // ---- lists ----

    public void addLinearDivider(RecyclerView recyclerView, Drawable divider) {
        // Any existing layout manager is replaced by a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // With null, DividerItemDecoration keeps the theme's list divider.
        if (divider != null) {
            decoration.setDrawable(divider);
        }
        recyclerView.addItemDecoration(decoration);
    }

    public void addGridDivider(RecyclerView recyclerView, int spanCount, Drawable verticalDivider, Drawable horizontalDivider) {
        // The grid has spanCount columns; each divider is added only when one is given, so with
        // two nulls there are no dividers.
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        if (verticalDivider != null) {
            DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            decoration.setDrawable(verticalDivider);
            recyclerView.addItemDecoration(decoration);
        }
        if (horizontalDivider != null) {
            DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
            decoration.setDrawable(horizontalDivider);
            recyclerView.addItemDecoration(decoration);
        }
    }

    // ---- video actions ----

    public String buildUserAgent(String url) {
        // Builds "app name/version name", for example "Player/1.4".
        return getString(R.string.app_name) + "/" + AppUtil.getVersionName(this);
    }

    public void shareVideo(VideoModel model) {
        if (model == null) {
            return;
        }
        String text = model.getShareStr(this);
        // Online videos get their link appended to the share text; local ones share only what
        // getShareStr returns.
        if (model.isOnlineUri()) {
            text += model.getUri();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, model.getName());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the user choose the target app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // %1$s takes this app's package name, which gives its store page link.
        intent.putExtra(Intent.EXTRA_TEXT, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
        startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
    }

    /**
     * Shows the video's details; the type is read from the file first when it is not known.
     */
    public void loadVideoInfo(VideoModel model) {
        if (model == null) {
            return;
        }
        // Only local files have their type filled in before the details are shown.
        if (!model.isOnlineUri()) {
            VideoLoader.fillMimeType(model);
        }
        // The dialog shows the share text as its content, with a single button; 0 leaves out the
        // negative one.
        createDialogBuilder(R.string.title_video_info, R.string.title_cancel, 0)
                .content(model.getShareStr(this))
                .show();
    }

    // ---- cast ----

    public void initCastController() {
        // A second call keeps the first controller and its listener.
        if (castController != null) {
            return;
        }
        // Only the started, ended and resumed events report a change; every other session event is
        // ignored.
        castController = new CastHelper(this, new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionStarting(@NonNull CastSession session) {
            }

            @Override
            public void onSessionStarted(@NonNull CastSession session, @NonNull String sessionId) {
                onCastVisibilityChanged(true);
            }

            @Override
            public void onSessionStartFailed(@NonNull CastSession session, int error) {
            }

            @Override
            public void onSessionEnding(@NonNull CastSession session) {
            }

            @Override
            public void onSessionEnded(@NonNull CastSession session, int error) {
                onCastVisibilityChanged(false);
            }

            @Override
            public void onSessionResuming(@NonNull CastSession session, @NonNull String sessionId) {
            }

            @Override
            public void onSessionResumed(@NonNull CastSession session, boolean wasSuspended) {
                onCastVisibilityChanged(true);
            }

            @Override
            public void onSessionResumeFailed(@NonNull CastSession session, int error) {
            }

            @Override
            public void onSessionSuspended(@NonNull CastSession session, int reason) {
            }
        });
        // The listener is registered once the controller exists; onDestroy removes it again.
        castController.addSessionListener();
    }

    /**
     * A cast session started (true) or ended (false).
     */
    public void onCastVisibilityChanged(boolean visible) {
        // Rebuilding the options menu lets cast-dependent items show or hide.
        invalidateOptionsMenu();
    }

    /**
     * Loads the video on the cast device: online links as they are, local videos through the
     * streaming server.
     */
    public void castVideo(VideoModel model, int autoPlay) {
        // Does nothing before initCastController or for a null model.
        if (castController == null || model == null) {
            return;
        }
        RemoteMediaClient client = castController.getRemoteMediaClient();
        MediaInfo mediaInfo = model.getMediaInfo(this, buildUserAgent(model.getUri()));
        // Nothing loads when there is no connected client or no media info.
        if (client != null && mediaInfo != null) {
            // autoPlay 1 starts playback on load; any other value loads the video paused.
            client.load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(autoPlay == 1)
                    .build());
        }
    }

    public void startWebServer() {
        // The service receives the package name followed by the suffix as its action, so both
        // sides must build it the same way.
        startServerAction(".action.ACTION_START");
    }

    public void stopWebServer() {
        startServerAction(".action.ACTION_STOP");
    }

    private void startServerAction(String action) {
        try {
            // Any exception from startService, such as a start refused while the app is in the
            // background, is printed and ignored.
            startService(new Intent(this, WebServerService.class).setAction(getPackageName() + action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (castController != null) {
            // The listener is removed before the release, and then super.onDestroy runs the base
            // cleanup.
            castController.removeSessionListener();
            castController.release();
        }
        super.onDestroy();
    }
}
