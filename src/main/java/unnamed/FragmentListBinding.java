/*
 * Binds the shared list screen layout to typed fields: a lockable RecyclerView inside a
 * swipe-to-refresh layout, a progress bar, and an included empty-state layout. inflate builds the
 * view tree and bind finds each view by id. The empty-state part is bound through its own binding
 * class, so its views are reached as emptyLayout.animationView and emptyLayout.messageText.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.renravex.videoplayer.R;
import com.renravex.videoplayer.libs.view.LockableRecyclerView;

/**
 * View binding of {@code fragment_list.xml}, in the form view binding generates.
 */
public final class FragmentListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LockableRecyclerView recyclerView;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final LayoutEmptyBinding emptyLayout;

    private FragmentListBinding(@NonNull FrameLayout rootView, @NonNull LockableRecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull ProgressBar progressBar, @NonNull LayoutEmptyBinding emptyLayout) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.progressBar = progressBar;
        this.emptyLayout = emptyLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the layout's FrameLayout root, which is what bind
        // and the cast below need. The parent only supplies layout params.
        View root = inflater.inflate(R.layout.fragment_list, parent, false);
        if (attachToParent) {
            // Attaching by hand needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentListBinding bind(@NonNull View rootView) {
        LockableRecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        // The included layout is looked up by its include id, and its own binding then finds the
        // animation and message views inside it.
        LayoutEmptyBinding emptyLayout = LayoutEmptyBinding.bind(rootView.findViewById(R.id.empty_layout));
        // If any required view is missing, the layout no longer matches this binding, and binding
        // fails with the root's resource name.
        if (recyclerView == null || swipeRefresh == null || progressBar == null || emptyLayout == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The root is cast to FrameLayout, so the layout's top element must be one.
        return new FragmentListBinding((FrameLayout) rootView, recyclerView, swipeRefresh, progressBar, emptyLayout);
    }
}
