/*
 * Base for the list screens: it owns a RecyclerView with swipe refresh, a progress bar and an
 * empty view, and loads through one RxJava chain. initData wires the views, and for non-tab lists
 * starts a load through onSearchChanged. Swipe refresh and searches both reach loadData through
 * updateState. loadData first emits a cached list if the config allows, then buildResult either
 * switches to the subclass's createDataSource or wraps that list in an error result. handleResult
 * caches successes and calls onItemsLoaded off the main thread, and the main-thread observer calls
 * setItems to rebuild the adapter.
 */
package com.renravex.videoplayer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.videoplayer.R;
import com.renravex.videoplayer.RacaPlayerMainActivity;
import com.renravex.videoplayer.libs.fragment.BaseFragment;
import com.renravex.videoplayer.libs.model.AbstractModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import unnamed.AdPositions;
import unnamed.AppUtil;
import unnamed.DataResult;
import unnamed.FragmentListBinding;
import unnamed.ItemAdapter;
import unnamed.PrefsHelper;
import unnamed.RacaLogger;

public abstract class RacaPlayerListFragment<T> extends BaseFragment<FragmentListBinding> implements AdPositions {

    protected RacaPlayerMainActivity mainActivity;
    /**
     * Replaced on every non-empty setItems; it can stay set after setItems detaches it from the
     * view.
     */
    ItemAdapter<T> adapter;
    private ArrayList<T> items;
    /**
     * Cache key for appSettings; -1 disables cache reads and saves, which both require listType >
     * 0.
     */
    private int listType = -1;
    /**
     * Set first in onDestroy so results that arrive later are ignored by setItems.
     */
    protected boolean isDestroyed;
    private boolean allowRefresh = true;
    private boolean showWhenNoData;
    private boolean isTab;
    private boolean allowReadCache;
    /**
     * When set, the list comes only from the cache, no data source is created, and old lists are
     * not cleared.
     */
    private boolean offlineData;
    private boolean getFromCacheWhenNoData;
    private boolean alwaysUpdateWhenOnline;

    @RawRes
    private int getEmptyAnimation() {
        return R.raw.empty_state;
    }

    public abstract ItemAdapter<T> createAdapter(ArrayList<T> items);

    T createAdsItem() {
        return null;
    }

    /**
     * Removes items whose AbstractModel reports isShowAds, stopping after as many removals as
     * there are ad positions. For example, with two positions, [v, ad, v, ad, v] becomes [v, v, v]
     * and the scan ends at the second ad. Any exception is printed and swallowed.
     */
    void removeAds(ArrayList<T> items) {
        try {
            if (items == null || items.size() == 0) {
                return;
            }
            Iterator<T> iterator = items.iterator();
            int count = 0;
            while (iterator.hasNext()) {
                T item = iterator.next();
                if (item instanceof AbstractModel && ((AbstractModel) item).isShowAds()) {
                    iterator.remove();
                    count++;
                    if (count == AdPositions.POSITIONS.length) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void addAds(ArrayList<T> items) {
        try {
            if (items == null || items.size() == 0 || mainActivity == null) {
                return;
            }
            // Ads are inserted only when the "native_ads" preference is on and the network is
            // connected.
            boolean isAllowNative = PrefsHelper.getBoolean(mainActivity, "native_ads");
            Log.e("RACA_PLAYER", "====>isAllowNative=" + isAllowNative);
            T item;
            int size = items.size();
            if (!isAllowNative || !AppUtil.isNetworkConnected(mainActivity)) {
                return;
            }
            for (int position : AdPositions.POSITIONS) {
                // size is the count before any insertion, so positions are checked against the
                // original list. With positions such as 2 and 5 and six items, one placeholder
                // goes to index 2, then another to index 5 of the now seven-item list.
                if (size >= (position + 1)) {
                    item = createAdsItem();
                    try {
                        // An index beyond the grown list throws; that position is skipped and the
                        // loop goes on.
                        items.add(position, item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    public abstract Observable<DataResult<T>> createDataSource();

    @NonNull
    @Override
    protected FragmentListBinding createBinding(@NonNull LayoutInflater inflater, ViewGroup container) {
        return FragmentListBinding.inflate(inflater, container, false);
    }

    /**
     * Calls onDestroyAds on each AbstractModel and counts those that return true. It stops once
     * the count reaches the number of ad positions, the most addAds can have inserted.
     */
    private void releaseAds() {
        if (items == null || items.size() <= 0) {
            return;
        }
        int count = 0;
        for (T model : items) {
            if (model instanceof AbstractModel) {
                boolean isAds = ((AbstractModel) model).onDestroyAds();
                if (isAds) {
                    count++;
                }
                if (count == AdPositions.POSITIONS.length) {
                    break;
                }
            }
        }
    }

    private ArrayList<T> getCurrentList() {
        return getListForPage(listType);
    }

    /**
     * On a cache miss it asks appSettings to fetch this type and reads again. The result can still
     * be null, so callers substitute an empty list or pass the null on to setItems, which accepts
     * it.
     */
    private ArrayList<T> getListForPage(int type) {
        ArrayList<T> list = mainActivity.appSettings.getCachedList(type);
        if (list == null) {
            mainActivity.appSettings.fetchList(mainActivity, type);
            list = mainActivity.appSettings.getCachedList(type);
        }
        return list;
    }

    private Observable<ArrayList<T>> loadObservable(boolean isRefresh) {
        try {
            // The emitter body runs only on subscription, which loadData places on the io
            // scheduler.
            return Observable.create(emitter -> loadInBackground(isRefresh, emitter));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isRecyclerScrolling() {
        try {
            int scrollState = binding.recyclerView.getScrollState();
            if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void loadInBackground(boolean isRefresh, ObservableEmitter emitter) throws Exception {
        try {
            ArrayList<T> list = null;
            // Reads the cache for offline-only lists, or on a non-refresh load with caching
            // enabled; a swipe refresh never starts from the cache.
            if (offlineData || (!isRefresh && allowReadCache && listType > 0)) {
                list = getCurrentList();
            }
            // A null cache result becomes an empty list, so buildResult can call list.size()
            // safely.
            emitter.onNext(list == null ? new ArrayList<>() : list);
            emitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    // Falls back to an error result carrying the cached list when no data source is used.
    private ObservableSource<DataResult<T>> buildResult(boolean isRefresh, boolean sourceNetwork, ArrayList list) throws Exception {
        int count = list.size();
        // Decides whether to query the data source. Offline lists never do; refreshes always do.
        // Network-triggered loads do when the cache was empty, and any other load does when
        // alwaysUpdateWhenOnline is set. For example, a search load with ten cached items and that
        // flag off skips the source and returns the ten items in a code-1 result.
        boolean allowCreate = false;
        if (offlineData) {
            allowCreate = false;
        } else {
            if (isRefresh) {
                allowCreate = true;
            } else if (sourceNetwork && count == 0) {
                allowCreate = true;
            } else if (alwaysUpdateWhenOnline) {
                allowCreate = true;
            }
        }
        Observable observable = null;
        if (allowCreate) {
            observable = createDataSource();
        }
        if (observable == null) {
            int stringRes;
            // Without a connection, a non-offline list reports lost internet; otherwise it reports
            // the subclass's empty-state text.
            if (!AppUtil.isNetworkConnected(mainActivity) && !offlineData) {
                stringRes = R.string.info_lose_internet;
            } else {
                stringRes = getEmptyTextRes();
            }
            String msg = mainActivity.getString(stringRes);
            DataResult result = new DataResult(1, msg);
            result.setData(list);
            observable = Observable.just(result);
        }
        observable = observable.subscribeOn(Schedulers.io());
        return observable;
    }

    /**
     * Runs in doOnNext off the main thread. A success is saved under listType when caching is on.
     * A failure with getFromCacheWhenNoData replaces missing or empty data with the cached list.
     * onItemsLoaded then runs before the main-thread observer, so subclass edits to the list reach
     * setItems.
     */
    private void handleResult(DataResult result) throws Exception {
        if (result != null) {
            if (result.isSuccess()) {
                if (allowReadCache && listType > 0) {
                    mainActivity.appSettings.saveList(listType, result.getData());
                }
            } else {
                RacaLogger.error("RACA_PLAYER", "=======>error msg=" + result.getMessage());
                if (getFromCacheWhenNoData) {
                    ArrayList list = result.getData();
                    if (list == null || list.size() == 0) {
                        list = getCurrentList();
                        result.setData(list);
                    }
                }
            }
            onItemsLoaded(result.getData());
        }
    }

    //show refresh : true > first load : false
    private void updateState(boolean showRefresh, boolean sourceNetwork) {
        if (showRefresh) {
            binding.recyclerView.setScrollEnabled(false);
        }
        if (sourceNetwork) {
            binding.recyclerView.setVisibility(View.GONE);
            showLoading(true);
        }
        loadData(showRefresh, sourceNetwork);
    }

    private void onRefresh() {
        if (mainActivity == null) {
            return;
        }
        // A visible progress bar means a network-triggered load is in progress, so this refresh
        // only stops its spinner and starts nothing.
        int loadingVisible = binding.progressBar.getVisibility();
        if (loadingVisible == View.VISIBLE) {
            binding.swipeRefresh.setRefreshing(false);
            return;
        }
        updateState(true, false);
    }

    private void showLoading(boolean show) {
        binding.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            binding.emptyLayout.animationView.cancelAnimation();
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyLayout.getRoot().setVisibility(View.GONE);
        }
    }

    private void showEmptyMessage(int stringRes) {
        if (mainActivity != null) {
            String msg = mainActivity.getString(stringRes);
            showMessage(msg);
        }
    }

    /**
     * Before any adapter exists, the message fills the empty view; once a list has been shown, the
     * empty view stays hidden and the activity displays the message instead.
     */
    private void showMessage(String msg) {
        binding.emptyLayout.messageText.setText(msg);
        if (adapter == null) {
            binding.emptyLayout.getRoot().setVisibility(View.VISIBLE);
        } else {
            binding.emptyLayout.getRoot().setVisibility(View.GONE);
            mainActivity.showMessage(msg);
        }
    }

    private void loadData(boolean isRefresh, boolean sourceNetwork) {
        Observable<ArrayList<T>> observable = loadObservable(isRefresh);
        if (observable != null) {
            Disposable disposable = observable.flatMap(list -> buildResult(isRefresh, sourceNetwork, list))
                    .doOnNext(dataResult -> handleResult(dataResult))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<DataResult<T>>() {
                        @Override
                        public void onNext(@NonNull DataResult<T> result) {
                            try {
                                showLoading(false);
                                binding.swipeRefresh.setRefreshing(false);
                                binding.recyclerView.setScrollEnabled(true);
                                // Both branches first restore the views changed by updateState,
                                // whatever the result.
                                if (result.isValid()) {
                                    setItems(result.getData());
                                } else {
                                    // With either fallback flag set, an invalid result still shows
                                    // whatever data it carries, which may be the cached list that
                                    // handleResult added.
                                    if (!getFromCacheWhenNoData && !offlineData) {
                                        String msg = result.getMessage();
                                        if (!TextUtils.isEmpty(msg)) {
                                            showMessage(msg);
                                        } else {
                                            int stringRes = R.string.info_server_error;
                                            if (!AppUtil.isNetworkConnected(mainActivity)) {
                                                stringRes = R.string.info_lose_internet;
                                            }
                                            showEmptyMessage(stringRes);
                                        }
                                    } else {
                                        setItems(result.getData());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            try {
                                showLoading(false);
                                binding.swipeRefresh.setRefreshing(false);
                                binding.recyclerView.setScrollEnabled(true);
                                // Any stream error falls back to the cached list, which may be
                                // null; setItems accepts that.
                                ArrayList<T> list = getCurrentList();
                                setItems(list);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            // The subscription is registered with the task manager when one exists; otherwise it
            // is not added there.
            if (mainActivity.taskManager != null) {
                mainActivity.taskManager.add(disposable);
            }
        }
    }

    private void updateEmptyView() {
        boolean hasItems = items != null && items.size() > 0;
        binding.emptyLayout.getRoot().setVisibility(hasItems ? View.GONE : View.VISIBLE);
        if (!hasItems) {
            // Runs only when there are no items; it sets the subclass's empty text and starts the
            // empty-state animation.
            binding.emptyLayout.messageText.setText(getEmptyTextRes());
            binding.emptyLayout.animationView.playAnimation();
        }
    }

    @StringRes
    protected int getEmptyTextRes() {
        return R.string.title_no_data;
    }

    void onItemsLoaded(ArrayList<T> items) {

    }

    /**
     * Reports true while the progress bar is visible or the list is scrolling, and defers to the
     * base class otherwise.
     */
    @Override
    public boolean isAutoLoadEnabled() {
        int loadingVisible = binding.progressBar.getVisibility();
        if (loadingVisible == View.VISIBLE) {
            return true;
        }
        if (isRecyclerScrolling()) {
            return true;
        }
        return super.isAutoLoadEnabled();
    }

    @Override
    protected void onAutoLoad() {
        super.onAutoLoad();
    }

    public void changeViewType(int type) {
        if (mainActivity != null) {
            int count = binding.recyclerView.getItemDecorationCount();
            if (count > 0) {
                // Each removal shifts the remaining decorations down, so index 0 is removed count
                // times to clear them all before the new layout adds its own.
                for (int i = 0; i < count; i++) {
                    binding.recyclerView.removeItemDecorationAt(0);
                }
            }
            applyViewType(type);
            // Clearing the pending flag lets the following onSearchChanged start a reload for the
            // new layout.
            setReloadPending(false);
            onSearchChanged();
        }
    }

    @Override
    public void onSearchChanged() {
        super.onSearchChanged();
        // A load starts only when no reload is pending, and the flag is set before it begins.
        if (mainActivity != null && !isReloadPending()) {
            setReloadPending(true);
            updateState(false, true);
        }
    }

    void setItems(@Nullable ArrayList<T> items) {
        if (isDestroyed) {
            return;
        }
        // Detaches the current adapter before the list is swapped.
        binding.recyclerView.setAdapter(null);
        if (!offlineData) {
            // Unless offlineData is set, the previous list is emptied in place before the new one
            // replaces it.
            if (this.items != null) {
                this.items.clear();
            }
        }
        this.items = items;
        int count = items != null ? items.size() : 0;
        // A new adapter is built for a non-empty list, or for an empty non-null list when
        // showWhenNoData is set; otherwise the view is left without an adapter.
        if (count > 0 || (showWhenNoData && this.items != null)) {
            binding.recyclerView.setVisibility(View.VISIBLE);
            adapter = createAdapter(items);
            if (adapter != null) {
                binding.recyclerView.setAdapter(adapter);
            }
        }
        // With showWhenNoData set, the empty view is never shown here.
        if (!showWhenNoData) {
            updateEmptyView();
        }
    }

    void applyViewType(int type) {
        applyLayout(type, 2);
    }

    /**
     * Type 1 adds a small linear divider. Type 2 adds a grid divider and makes view types -2, -1
     * and ads span all spanCount columns. Other types add no divider. Padding is applied in every
     * case.
     */
    void applyLayout(int type, int spanCount) {
        int marginHor = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        int margin = getResources().getDimensionPixelOffset(R.dimen.small_margin);
        if (type == 1) {
            Drawable drawable = AppCompatResources.getDrawable(mainActivity, R.drawable.alpha_divider_small_verti);
            mainActivity.addLinearDivider(binding.recyclerView, drawable);
        } else if (type == 2) {
            Drawable drawable = AppCompatResources.getDrawable(mainActivity, R.drawable.alpha_divider_large_verti);
            mainActivity.addGridDivider(binding.recyclerView, spanCount, drawable, null);
            // The cast assumes type 2 is used with a GridLayoutManager; requireNonNull throws if
            // no manager is set.
            GridLayoutManager manager = (GridLayoutManager) binding.recyclerView.getLayoutManager();
            Objects.requireNonNull(manager);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = binding.recyclerView.getAdapter();
                    if (adapter != null) {
                        int viewType = adapter.getItemViewType(position);
                        // these view types take the whole row
                        if (viewType == -2 || viewType == -1 || viewType == ItemAdapter.TYPE_ADS) {
                            return spanCount;
                        }
                        return 1;
                    }
                    return 1;
                }
            });
        }
        binding.recyclerView.setPaddingRelative(margin, marginHor, margin, 0);
    }

    public abstract void initLayout();

    @Override
    public void initData() {
        // The activity reference is taken here, so methods that use mainActivity need initData to
        // have run.
        mainActivity = (RacaPlayerMainActivity) getActivity();
        binding.swipeRefresh.setOnRefreshListener(() -> onRefresh());
        binding.swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // allowRefresh and isTab are set in restoreConfig from the config model; until then they
        // keep their defaults: refresh allowed, not a tab.
        binding.swipeRefresh.setEnabled(allowRefresh);
        binding.emptyLayout.animationView.setAnimation(getEmptyAnimation());
        initLayout();
        // Non-tab lists load at once; a tab loads here only when the base class's isAllowRefresh
        // returns true.
        if (!isTab || isAllowRefresh()) {
            onSearchChanged();
        }

    }

    @Override
    public void restoreConfig(@NonNull Bundle savedInstanceState) {
        super.restoreConfig(savedInstanceState);
        if (configModel != null) {
            listType = configModel.getType();
            allowReadCache = configModel.isAllowReadCache();
            isTab = configModel.isTab();
            allowRefresh = configModel.isAllowRefresh();
            showWhenNoData = configModel.isShowWhenNoData();
            offlineData = configModel.isOfflineData();
            getFromCacheWhenNoData = configModel.isGetFromCacheWhenNoData();
            alwaysUpdateWhenOnline = configModel.isAlwaysUpdateWhenOnline();
        }
    }

    @Override
    public void onDestroy() {
        // Set before cleanup so main-thread results that are still pending become no-ops in
        // setItems.
        isDestroyed = true;
        binding.emptyLayout.animationView.cancelAnimation();
        try {
            // Offline lists keep their items, adapter and refresh state; the others release ads
            // and clear the list.
            if (!offlineData) {
                releaseAds();
                binding.swipeRefresh.setRefreshing(false);
                binding.swipeRefresh.setEnabled(false);
                binding.recyclerView.setAdapter(null);
                if (items != null) {
                    items.clear();
                    items = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
