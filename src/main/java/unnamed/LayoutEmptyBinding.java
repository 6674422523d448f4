/*
 * Binds the empty-state layout included in list screens: a Lottie animation and a message text. It
 * only has bind, so it is always built from a root found inside an enclosing layout, as
 * FragmentListBinding does with its include.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.renravex.videoplayer.R;

/**
 * View binding of {@code an included layout}, in the form view binding generates.
 */
public final class LayoutEmptyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final TextView messageText;

    private LayoutEmptyBinding(@NonNull LinearLayout rootView, @NonNull LottieAnimationView animationView, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must be the include's root, not the screen's root. If it is not, the lookups below
     * search the wrong tree.
     */
    @NonNull
    public static LayoutEmptyBinding bind(@NonNull View rootView) {
        LottieAnimationView animationView = rootView.findViewById(R.id.animation_view);
        TextView messageText = rootView.findViewById(R.id.message_text);
        // Either view missing fails the binding, and the message is built from rootView's resource
        // name.
        if (animationView == null || messageText == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        return new LayoutEmptyBinding((LinearLayout) rootView, animationView, messageText);
    }
}
