/*
 * Binds the splash ad dialog's layout to typed fields: a message text, an icon and an action
 * button. inflate builds the view tree from the layout and passes its root to bind, which finds
 * all three views by id before the binding is built. Callers then fill these views and show
 * getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renravex.videoplayer.R;

/**
 * View binding of {@code dialog_splash_ads.xml}, in the form view binding generates.
 */
public final class DialogSplashAdsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final Button actionButton;

    private DialogSplashAdsBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText, @NonNull ImageView iconImage, @NonNull Button actionButton) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.iconImage = iconImage;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSplashAdsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSplashAdsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach so that it returns the layout's root. Attaching, when
        // asked for, is done by the addView call below, so bind always receives the layout's root
        // and never the parent.
        View root = inflater.inflate(R.layout.dialog_splash_ads, parent, false);
        if (attachToParent) {
            // Needs a non-null parent; it throws NullPointerException if attachToParent is true
            // and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSplashAdsBinding bind(@NonNull View rootView) {
        TextView messageText = rootView.findViewById(R.id.message_text);
        ImageView iconImage = rootView.findViewById(R.id.icon_image);
        Button actionButton = rootView.findViewById(R.id.action_button);
        // Every view is required, so if even one id is absent the whole binding fails. The error
        // names the root's resource, which needs the root to have an id.
        if (messageText == null || iconImage == null || actionButton == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The cast assumes the layout's root element is a LinearLayout.
        return new DialogSplashAdsBinding((LinearLayout) rootView, messageText, iconImage, actionButton);
    }
}
