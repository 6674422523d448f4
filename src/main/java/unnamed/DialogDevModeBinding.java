/*
 * Binds the developer-mode dialog's layout to typed fields for its two buttons. Both inflate
 * methods build the view tree and hand its root to bind, which finds each button by id and stops
 * at once if one is missing. getRoot then gives the view that the dialog shows.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renravex.videoplayer.R;

/**
 * View binding of {@code dialog_dev_mode.xml}, in the form view binding generates.
 */
public final class DialogDevModeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button openSettingsButton;
    @NonNull
    public final Button exitButton;

    private DialogDevModeBinding(@NonNull LinearLayout rootView, @NonNull Button openSettingsButton, @NonNull Button exitButton) {
        this.rootView = rootView;
        this.openSettingsButton = openSettingsButton;
        this.exitButton = exitButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogDevModeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogDevModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed to the inflater as false so it returns the layout's own root
        // rather than the parent. The parent is still passed so the root gets layout params from
        // it.
        View root = inflater.inflate(R.layout.dialog_dev_mode, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogDevModeBinding bind(@NonNull View rootView) {
        Button openSettingsButton = rootView.findViewById(R.id.open_settings_button);
        Button exitButton = rootView.findViewById(R.id.exit_button);
        // A missing button means the layout and this binding no longer match. The message is built
        // from the root's resource name, so a root with no id makes getResourceName throw instead.
        if (openSettingsButton == null || exitButton == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The cast requires the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException.
        return new DialogDevModeBinding((LinearLayout) rootView, openSettingsButton, exitButton);
    }
}
