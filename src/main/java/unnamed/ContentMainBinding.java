/*
 * Binds the content block included in the main layout: a play button, an ad frame and two frames
 * for the home and detail panes, under a coordinator root. It has only bind, which
 * ActivityMainBinding calls with the included view. bind looks up the four children, fails if any
 * is missing, and returns the binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renravex.videoplayer.R;

/**
 * View binding of {@code an included layout}, in the form view binding generates.
 */
public final class ContentMainBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final FloatingActionButton fabPlay;
    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final FrameLayout homeLayout;
    @NonNull
    public final FrameLayout detailLayout;

    private ContentMainBinding(@NonNull CoordinatorLayout rootView, @NonNull FloatingActionButton fabPlay, @NonNull FrameLayout adContainer, @NonNull FrameLayout homeLayout, @NonNull FrameLayout detailLayout) {
        this.rootView = rootView;
        this.fabPlay = fabPlay;
        this.adContainer = adContainer;
        this.homeLayout = homeLayout;
        this.detailLayout = detailLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentMainBinding bind(@NonNull View rootView) {
        // The lookups search only this block's subtree, so each id resolves to the view inside the
        // included content.
        FloatingActionButton fabPlay = rootView.findViewById(R.id.fab_play);
        FrameLayout adContainer = rootView.findViewById(R.id.ad_container);
        FrameLayout homeLayout = rootView.findViewById(R.id.home_layout);
        FrameLayout detailLayout = rootView.findViewById(R.id.detail_layout);
        // All four views are required; one null lookup fails the bind, naming the root's resource.
        if (fabPlay == null || adContainer == null || homeLayout == null || detailLayout == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The root must be a CoordinatorLayout, or this cast throws.
        return new ContentMainBinding((CoordinatorLayout) rootView, fabPlay, adContainer, homeLayout, detailLayout);
    }
}
