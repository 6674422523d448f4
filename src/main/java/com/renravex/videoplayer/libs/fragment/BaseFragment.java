/*
 * Base for fragments that inflate a ViewBinding and run a one-time setup from a
 * BaseFragmentConfigModel. onCreateView builds the binding through createBinding.
 * onActivityCreated then runs once per instance: it restores the config from arguments or saved
 * state, decides auto-load, calls initData, and calls onAutoLoad if auto-load is on. search stores
 * a keyword and hands off to onSearchChanged. returnToFragment swaps this fragment out for one
 * located through the config. onSaveInstanceState writes the config under the same key that
 * restoreConfig reads.
 */
package com.renravex.videoplayer.libs.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;

import com.renravex.videoplayer.libs.activity.BaseFragmentActivity;

import unnamed.AppUtil;
import unnamed.FragmentContract;

public abstract class BaseFragment<T extends ViewBinding> extends Fragment implements FragmentContract {
    /**
     * Set on the first onActivityCreated, so restore, initData and onAutoLoad run at most once for
     * this instance.
     */
    private boolean initialized;
    private boolean reloadPending;
    /**
     * Stays false unless the host is a BaseFragmentActivity and AppUtil allows auto-load.
     */
    private boolean autoLoad;
    private boolean allowRefresh;
    protected BaseFragmentConfigModel configModel;
    protected String keyword;
    protected T binding;

    private void updateAutoLoad() {
        try {
            if (getActivity() instanceof BaseFragmentActivity) {
                autoLoad = AppUtil.isAutoLoadAllowed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lookup by container id wins when the config gives a positive id; otherwise the config tag is
     * used. With no config, an id of 0 or less and an empty tag, the result is null. Example:
     * containerId 0 and tag "home" gives findFragmentByTag("home").
     */
    private Fragment findExistingFragment(FragmentActivity activity) {
        int containerId = configModel != null ? configModel.getContainerId() : 0;
        Fragment existing = null;
        if (containerId > 0) {
            existing = activity.getSupportFragmentManager().findFragmentById(containerId);
        } else {
            String tag = configModel != null ? configModel.getTag() : null;
            if (!TextUtils.isEmpty(tag)) {
                existing = activity.getSupportFragmentManager().findFragmentByTag(tag);
            }
        }
        return existing;
    }

    private String getCategory() {
        return configModel != null ? configModel.getCategory() : null;
    }

    /**
     * Removes this fragment and, in the same transaction, shows the fragment found through this
     * fragment's config. Any exception before commit means nothing is committed; the exception is
     * only printed.
     */
    public void returnToFragment(BaseFragmentActivity activity) {
        try {
            FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
            trans.remove(BaseFragment.this);
            Fragment frag = findExistingFragment(activity);
            if (frag != null) {
                // The toolbar title comes from the found fragment's own config, not from this one.
                String category = ((BaseFragment) frag).getCategory();
                if (!TextUtils.isEmpty(category)) {
                    activity.setToolbarTitle(category);
                }
                trans.show(frag);
            }
            trans.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void search(String text, boolean forceSearch) {
        try {
            // Empty text is ignored unless forceSearch is set, and nothing happens while detached.
            // Example: search("", true) stores "" and calls onSearchChanged, while search("",
            // false) does nothing.
            if (getActivity() != null && (!TextUtils.isEmpty(text) || forceSearch)) {
                keyword = text;
                // A pending reload is cleared before the subclass reacts to the new keyword.
                setReloadPending(false);
                onSearchChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must not return null, because onCreateView returns its root directly.
     */
    protected @NonNull
    abstract T createBinding(@NonNull LayoutInflater inflater, ViewGroup container);

    /**
     * Called once from onActivityCreated, after configModel is restored and autoLoad is decided.
     */
    public abstract void initData();

    public void onSearchChanged() {
        // override if necessary
    }

    protected boolean isAllowRefresh() {
        return allowRefresh;
    }

    protected void onAutoLoad() {
        //override if necessary
    }

    protected boolean isReloadPending() {
        return reloadPending;
    }

    protected boolean hasKeyword() {
        return !TextUtils.isEmpty(keyword);
    }

    public void restoreConfig(@NonNull Bundle savedInstanceState) {
        // Reads the key that onSaveInstanceState writes; getParcelable yields null when the key is
        // absent.
        configModel = savedInstanceState.getParcelable("configure_model");
    }

    protected void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    public boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            // A fresh start reads the arguments; a recreation reads the saved state instead.
            if (savedInstanceState == null) {
                if (getArguments() != null) {
                    restoreConfig(getArguments());
                }
            } else {
                restoreConfig(savedInstanceState);
            }
            // Config restore comes before initData so subclasses can read configModel there.
            updateAutoLoad();
            initData();
            if (autoLoad) {
                onAutoLoad();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding is dropped only in onDestroy, not in onDestroyView.
        binding = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved without a config, and the keyword is saved only when it is non-empty.
        if (configModel != null) {
            outState.putParcelable("configure_model", configModel);
            if (hasKeyword()) {
                outState.putString("keyword", keyword);
            }
        }
    }
}
