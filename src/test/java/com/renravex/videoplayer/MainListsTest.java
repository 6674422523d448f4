/*
 * Drives the main screen under Robolectric against a fake media store that each test fills before
 * the activity starts, and checks the folder list, a folder's video list, recreation,
 * pull-to-refresh, search and the empty state. Loading results reach the adapters only after
 * idle() has pumped the main looper, so every assertion that reads a list comes after a call to
 * it. Rows are read by creating and binding a fresh view holder, so the checks do not depend on
 * which rows the list has laid out. The static helpers idle() and list() are also called from the
 * other test classes in this package.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renravex.videoplayer.model.AlbumModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainListsTest {
    /**
     * The Robolectric application, whose shadow holds the granted permissions and records the
     * intents of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeMediaStore store;

    @Before
    public void setUp() {
        // The main screen runs with the media permission already held, so these tests never go
        // through the permission screen.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The store returned by install() is the one each test adds videos to before starting any
        // screen.
        store = FakeMediaStore.install();
    }

    /**
     * Advances the paused main looper 30 times by 50 ms each (1.5 s of fake time in all), with a
     * 10 ms real sleep between steps, so work finishing on other threads can post back before the
     * next step. An interrupt is kept by setting the flag again; later sleeps then throw at once,
     * and the loop still runs all 30 steps.
     */
    static void idle() {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * requireView() throws if the fragment has no view yet, and a null fragment from a failed
     * lookup fails here too.
     */
    static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.recycler_view);
    }

    /**
     * Binds a throwaway holder of the row's view type through the adapter, so any position can be
     * read whether or not it is laid out; the cast fails if textId is not a TextView.
     */
    static String rowText(RecyclerView list, int position, int textId) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }

    private RacaPlayerMainActivity startMain() {
        RacaPlayerMainActivity activity = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        idle();
        return activity;
    }

    @Test
    public void homeListsFoldersWithCounts() throws Exception {
        store.addVideo("beach", 1, "Movies", 60000, new byte[]{1});
        store.addVideo("party", 1, "Movies", 30000, new byte[]{2});
        store.addVideo("cat", 2, "Camera", 5000, new byte[]{3});
        RacaPlayerMainActivity activity = startMain();
        RecyclerView home = list(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_home));
        // Three videos in buckets 1 (two, Movies) and 2 (one, Camera) become two rows, with Camera
        // first and the counts "1 videos" and "2 videos".
        assertEquals(2, home.getAdapter().getItemCount());
        assertEquals("Camera", rowText(home, 0, R.id.tv_name));
        assertEquals("1 videos", rowText(home, 0, R.id.tv_info));
        assertEquals("Movies", rowText(home, 1, R.id.tv_name));
        assertEquals("2 videos", rowText(home, 1, R.id.tv_info));
    }

    @Test
    public void folderListsOnlyItsVideosAndBackReturnsHome() throws Exception {
        store.addVideo("beach", 1, "Movies", 60000, new byte[]{1});
        store.addVideo("cat", 2, "Camera", 5000, new byte[]{3});
        RacaPlayerMainActivity activity = startMain();
        // Bucket 2 is Camera, so the detail list holds only cat and the action bar shows the
        // folder name.
        activity.openAlbum(new AlbumModel(2, "Camera"));
        idle();
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_BUCKET");
        RecyclerView videos = list(detail);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("cat", rowText(videos, 0, R.id.tv_name));
        assertEquals("Camera", activity.getSupportActionBar().getTitle());
        // Back from the folder must show home_layout again and put back the home title.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_layout).getVisibility());
        assertEquals(app.getString(R.string.title_home_screen), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void openFolderKeepsItsVideosWhenRecreated() throws Exception {
        store.addVideo("beach", 1, "Movies", 60000, new byte[]{1});
        store.addVideo("cat", 2, "Camera", 5000, new byte[]{3});
        ActivityController<RacaPlayerMainActivity> controller = Robolectric.buildActivity(RacaPlayerMainActivity.class).setup();
        idle();
        controller.get().openAlbum(new AlbumModel(2, "Camera"));
        idle();
        // Recreation rebuilds the activity, and the detail fragment must come back under the same
        // tag with its single video.
        controller.recreate();
        idle();
        RecyclerView videos = list(controller.get().getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_BUCKET"));
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("cat", rowText(videos, 0, R.id.tv_name));
    }

    @Test
    public void pullToRefreshReloadsAndTheListScrollsAgain() throws Exception {
        store.addVideo("beach", 1, "Movies", 60000, new byte[]{1});
        RacaPlayerMainActivity activity = startMain();
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_home).requireView();
        // The second video is added after the first load, so the count rises from 1 to 2 only if
        // the refresh reloads.
        store.addVideo("cat", 2, "Camera", 5000, new byte[]{3});
        // The private listener field is read by reflection so onRefresh() can be called as at the
        // end of a pull; this depends on the library's field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipe_refresh))).onRefresh();
        idle();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // A down event at (10, 10) must be consumed, which shows the list takes touches again
        // after the refresh.
        assertTrue(list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void searchFiltersVideosAndClosingBringsAllBack() throws Exception {
        store.addVideo("beach", 1, "Movies", 60000, new byte[]{1});
        store.addVideo("party", 1, "Movies", 30000, new byte[]{2});
        RacaPlayerMainActivity activity = startMain();
        // The search menu item opens the search fragment, which starts with both videos.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_search_click);
        idle();
        RecyclerView results = list(activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SEARCH"));
        assertEquals(2, results.getAdapter().getItemCount());
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // Both passes run the same checks, first closing the search with the Back key and then
        // from the toolbar, so the second pass also shows the search can be opened again after
        // closing.
        for (boolean backKey : new boolean[]{true, false}) {
            item.expandActionView();
            ((SearchView) item.getActionView()).setQuery("par", false);
            idle();
            assertEquals(1, results.getAdapter().getItemCount());
            assertEquals("party", rowText(results, 0, R.id.tv_name));
            if (backKey) {
                // Back goes as a down and up pair, as a real key press would send it.
                activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                toolbar.collapseActionView(); // the toolbar's arrow
            }
            idle();
            assertFalse(item.isActionViewExpanded());
            assertEquals(2, results.getAdapter().getItemCount());
        }
    }

    @Test
    public void emptyStoreShowsEmptyText() {
        RacaPlayerMainActivity activity = startMain();
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_home).requireView();
        View empty = home.findViewById(R.id.empty_layout);
        // With an empty store the empty layout shows the no-album text, and the list is either
        // hidden or has no adapter.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.title_no_album), ((TextView) empty.findViewById(R.id.message_text)).getText().toString());
        assertTrue(home.findViewById(R.id.recycler_view).getVisibility() != View.VISIBLE
                || ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter() == null);
    }
}
