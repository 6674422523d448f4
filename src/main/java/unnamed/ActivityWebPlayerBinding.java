/*
 * Binds the web player layout: a web view with its progress bar, plus a lock frame, a
 * touch-blocker view and an unlock button. inflate reads the layout, and bind finds all five
 * children by id and fails if any is missing. The screen then drives these views through the
 * public fields; nothing here shows, hides or wires them, it only holds the references.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renravex.videoplayer.R;

/**
 * View binding of {@code activity_web_player.xml}, in the form view binding generates.
 */
public final class ActivityWebPlayerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final WebView webView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final FrameLayout layoutLock;
    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View viewTouchBlocker;
    @NonNull
    public final ImageView buttonUnlock;

    private ActivityWebPlayerBinding(@NonNull RelativeLayout rootView, @NonNull WebView webView, @NonNull ProgressBar progressBar, @NonNull FrameLayout layoutLock, @NonNull View viewTouchBlocker, @NonNull ImageView buttonUnlock) {
        this.rootView = rootView;
        this.webView = webView;
        this.progressBar = progressBar;
        this.layoutLock = layoutLock;
        this.viewTouchBlocker = viewTouchBlocker;
        this.buttonUnlock = buttonUnlock;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is false here, and the addView below is the only place the root joins the parent,
        // and only when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_web_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWebPlayerBinding bind(@NonNull View rootView) {
        WebView webView = rootView.findViewById(R.id.web_view);
        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        FrameLayout layoutLock = rootView.findViewById(R.id.layout_lock);
        View viewTouchBlocker = rootView.findViewById(R.id.view_touch_blocker);
        ImageView buttonUnlock = rootView.findViewById(R.id.button_unlock);
        // Each of the five views is required; one null lookup fails the whole bind, naming the
        // root's resource.
        if (webView == null || progressBar == null || layoutLock == null || viewTouchBlocker == null || buttonUnlock == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The root must be a RelativeLayout, or this cast throws.
        return new ActivityWebPlayerBinding((RelativeLayout) rootView, webView, progressBar, layoutLock, viewTouchBlocker, buttonUnlock);
    }
}
