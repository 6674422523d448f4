/*
 * Binds the splash layout, whose frame root doubles as the container and holds one circular
 * progress bar. inflate reads the layout and passes the root to bind, which checks that the
 * progress bar is present before building the binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renravex.videoplayer.R;
import com.renravex.videoplayer.libs.view.CircularProgressBar;

/**
 * View binding of {@code activity_splash.xml}, in the form view binding generates.
 */
public final class ActivitySplashBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final CircularProgressBar progressBar;

    private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull CircularProgressBar progressBar) {
        this.rootView = rootView;
        // container and the private rootView are the same FrameLayout object.
        this.container = rootView;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is added to the parent only by the explicit addView below, so it is never added
        // twice.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        CircularProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        // The progress bar is the one required child; without it, binding fails with the root's
        // resource name.
        if (progressBar == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The root must be a FrameLayout, or this cast throws.
        return new ActivitySplashBinding((FrameLayout) rootView, progressBar);
    }
}
