/*
 * Lists the videos of one bucket, identified by targetId and filtered by the search keyword. The
 * query runs on the activity's task manager and returns a successful DataResult. Once items load,
 * ad placeholders are inserted at the base class's ad positions unless a keyword is active. A tap
 * sends a copy of the list with ads stripped to the player along with the tapped model; a long
 * press opens the activity's video sheet. targetId is saved to and restored from the instance
 * state under "target_id".
 */
package com.renravex.videoplayer.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renravex.videoplayer.R;
import com.renravex.videoplayer.model.VideoModel;

import java.util.ArrayList;

import io.reactivex.Observable;

import unnamed.DataResult;
import unnamed.ItemAdapter;
import unnamed.PrefsHelper;
import unnamed.VideoAdapter;
import unnamed.VideoLoader;

public class FragmentVideo extends RacaPlayerListFragment<VideoModel> {

    private long targetId;

    private void onVideoSelected(ArrayList list, VideoModel model) {
        // ArrayList.clone gives a shallow copy, so stripping ad entries here leaves the list the
        // adapter is showing unchanged.
        ArrayList newList = (ArrayList) list.clone();
        removeAds(newList);
        mainActivity.playVideoList(newList, model);
    }

    private void onVideoLongPressed(VideoModel model) {
        mainActivity.showVideoSheet(model);
    }

    private DataResult loadVideos() {
        ArrayList<VideoModel> list = VideoLoader.queryVideosByBucket(mainActivity, targetId, keyword);
        DataResult result = new DataResult(DataResult.CODE_SUCCESS);
        result.setData(list);
        return result;
    }

    @Override
    public ItemAdapter<VideoModel> createAdapter(ArrayList<VideoModel> list) {
        String adId = null;
        if (mainActivity.adProvider != null) {
            adId = mainActivity.adProvider.getAdId();
        }
        String placement = PrefsHelper.getPlacement(mainActivity);
        VideoAdapter adapter = new VideoAdapter(mainActivity, list, placement, adId);
        // list is the same object the base class passed to createAdapter, so it still holds the
        // inserted ad placeholders that onVideoSelected removes.
        adapter.setOnItemClickListener(model -> {
            onVideoSelected(list, model);
        });
        adapter.setOnItemLongClickListener(model -> {
            onVideoLongPressed(model);
        });
        return adapter;
    }

    @Override
    void onItemsLoaded(ArrayList<VideoModel> items) {
        super.onItemsLoaded(items);
        // onItemsLoaded runs in the base pipeline before setItems builds the adapter, so
        // placeholders added here appear in the shown list; with a keyword set, none are added.
        if (!hasKeyword()) {
            addAds(items);
        }
    }

    @Override
    public Observable<DataResult<VideoModel>> createDataSource() {
        return mainActivity.taskManager.runAsync(() -> loadVideos());
    }

    @Override
    public void initLayout() {
        int type = PrefsHelper.getInt(mainActivity, "view_type", 1);
        applyViewType(type);
    }

    @Override
    void applyViewType(int type) {
        applyLayout(type, 2);
    }

    /**
     * Supplies the placeholder item that the base addAds inserts at each ad position; the base
     * default returns null.
     */
    @Override
    VideoModel createAdsItem() {
        return new VideoModel(true);
    }

    @Override
    public void restoreConfig(@NonNull Bundle savedInstanceState) {
        super.restoreConfig(savedInstanceState);
        // A missing key yields 0, since the default argument is 0.
        targetId = savedInstanceState.getLong("target_id", 0);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            ((VideoAdapter) adapter).refreshData();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("target_id", targetId);
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.title_no_video;
    }
}
