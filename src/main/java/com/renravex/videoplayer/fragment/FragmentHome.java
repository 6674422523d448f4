/*
 * Shows the album list. The base fragment's load pipeline calls createDataSource, which runs an
 * album query for the current keyword on the activity's task manager and wraps the list in a
 * successful DataResult. createAdapter then builds an AlbumAdapter whose clicks open the chosen
 * album in the activity. After each list replacement the activity is told ads are loaded.
 */
package com.renravex.videoplayer.fragment;

import androidx.annotation.Nullable;

import com.renravex.videoplayer.R;
import com.renravex.videoplayer.model.AlbumModel;

import java.util.ArrayList;

import io.reactivex.Observable;

import unnamed.AlbumAdapter;
import unnamed.DataResult;
import unnamed.ItemAdapter;
import unnamed.PrefsHelper;
import unnamed.VideoLoader;

public class FragmentHome extends RacaPlayerListFragment<AlbumModel> {

    private void onAlbumSelected(AlbumModel model) {
        mainActivity.openAlbum(model);
    }

    private DataResult loadAlbums() {
        ArrayList<AlbumModel> list = VideoLoader.queryAlbums(mainActivity, keyword);
        DataResult result = new DataResult(DataResult.CODE_SUCCESS);
        result.setData(list);
        return result;
    }

    @Override
    public ItemAdapter<AlbumModel> createAdapter(ArrayList<AlbumModel> list) {
        // Stays null when the activity has no ad provider, and the adapter receives that null.
        String adId = null;
        if (mainActivity.adProvider != null) {
            adId = mainActivity.adProvider.getAdId();
        }
        String placement = PrefsHelper.getPlacement(mainActivity);
        AlbumAdapter adapter = new AlbumAdapter(mainActivity, list, placement, adId);
        adapter.setOnItemClickListener(model -> onAlbumSelected(model));
        return adapter;
    }

    @Override
    public Observable<DataResult<AlbumModel>> createDataSource() {
        return mainActivity.taskManager.runAsync(() -> loadAlbums());
    }

    @Override
    void setItems(@Nullable ArrayList<AlbumModel> items) {
        super.setItems(items);
        // The base setItems already skips work after destruction, but it returns silently, so the
        // same check is repeated here before notifying.
        if (mainActivity != null && !isDestroyed) {
            mainActivity.onAdsLoaded();
        }
    }

    @Override
    public void initLayout() {
        // The default of 1 selects the linear layout with a small divider; 2 selects the
        // two-column grid.
        int type = PrefsHelper.getInt(mainActivity, "view_type", 1);
        applyViewType(type);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            ((AlbumAdapter) adapter).refreshData();
        }
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.title_no_album;
    }
}
