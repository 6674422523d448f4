/*
 * Checks how playback starts from the main screen: tapping a row in a folder, the floating play
 * button driven by a saved last video id, and the info and share actions of the long-press sheet.
 * Each test fills the fake media store, opens the Movies folder (bucket 1) with openAlbum, and
 * reads the intent captured by the application shadow. The player intent carries the folder's list
 * as list_model and the chosen position as index_model. A tap also saves the video's id as
 * last_video_id, the key the play-button test writes before launching. findText and allText walk a
 * dialog's view tree, because the sheet's rows are found by their visible text.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravex.videoplayer.model.AlbumModel;
import com.renravex.videoplayer.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayFromListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeMediaStore store;

    @Before
    public void setUp() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        store = FakeMediaStore.install();
    }

    /**
     * Binds a fresh holder like MainListsTest.rowText but returns the row view, so clicks reach
     * the listeners the adapter set.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private RacaPlayerMainActivity openFolder() {
        RacaPlayerMainActivity activity = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        MainListsTest.idle();
        activity.openAlbum(new AlbumModel(1, "Movies"));
        MainListsTest.idle();
        return activity;
    }

    private RecyclerView folderList(RacaPlayerMainActivity activity) {
        return MainListsTest.list(activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_BUCKET"));
    }

    @Test
    public void tapStartsPlayerWithListAndIndex() throws Exception {
        store.addVideo("beach", 1, "Movies", 60000, new byte[]{1});
        long party = store.addVideo("party", 1, "Movies", 30000, new byte[]{2});
        RacaPlayerMainActivity activity = openFolder();
        // Position 1 is tapped, but the check looks the video up by the index in the intent rather
        // than assuming which row is party.
        row(folderList(activity), 1).performClick();
        MainListsTest.idle();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(RacaVLCPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<VideoModel> list = intent.getParcelableArrayListExtra("list_model");
        assertEquals(2, list.size());
        int index = intent.getIntExtra("index_model", -1);
        assertEquals("party", list.get(index).getName());
        // The id saved must be the one addVideo returned for party.
        assertEquals(party, PrefsHelper.getLong(app, "last_video_id"));
    }

    @Test
    public void playButtonPlaysSavedVideoAndHidesWithoutOne() throws Exception {
        long beach = store.addVideo("beach", 1, "Movies", 60000, new byte[]{1});
        RacaPlayerMainActivity activity = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        View fab = activity.findViewById(R.id.fab_play);
        // With no saved id the play button is not visible; that activity is finished before the
        // second launch.
        assertTrue(fab.getVisibility() != View.VISIBLE);
        activity.finish();

        // With beach's id saved, the next launch shows the button, and a click plays a one-item
        // list holding beach.
        PrefsHelper.putLong(app, "last_video_id", beach);
        activity = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        fab = activity.findViewById(R.id.fab_play);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        MainListsTest.idle();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        ArrayList<VideoModel> list = intent.getParcelableArrayListExtra("list_model");
        assertEquals(1, list.size());
        assertEquals(beach, list.get(0).getId());
    }

    @Test
    public void videoSheetInfoShowsDetails() throws Exception {
        store.addVideo("beach", 1, "Movies", 60000, new byte[]{1});
        RacaPlayerMainActivity activity = openFolder();
        // A long press opens the sheet, and its info row is found by the title_video_info string.
        row(folderList(activity), 0).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        findText(sheet.getWindow().getDecorView(), app.getString(R.string.title_video_info)).performClick();
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String text = allText(content);
        assertTrue(text, text.contains("Name: beach"));
        // The 60000 ms duration added to the store must show as 01:00.
        assertTrue(text, text.contains("Duration: 01:00"));
        assertTrue(text, text.contains("Resolution: 1280x720"));
        // A second long press opens a fresh sheet; its share row must start a chooser whose
        // wrapped intent's text has the name line.
        row(folderList(activity), 0).performLongClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.title_share)).performClick();
        Intent share = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("Name: beach"));
    }

    /**
     * Depth-first search returning the first TextView whose text equals the string, in child
     * order, or null if none matches; contentEquals compares the plain characters of the
     * CharSequence.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Joins each TextView's text followed by a newline in depth-first order; the tests only use
     * contains, so the order matters little.
     */
    static String allText(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(allText(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
