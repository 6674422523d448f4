/*
 * Binds the permission screen's layout: a description, two text views for the policy and terms,
 * and an allow button under a linear root. inflate reads the layout and passes its root to bind.
 * bind looks up the four views by id, fails if any is absent, and returns a binding whose public
 * fields the screen uses directly.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renravex.videoplayer.R;

/**
 * View binding of {@code activity_permission.xml}, in the form view binding generates.
 */
public final class ActivityPermissionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvDescription;
    @NonNull
    public final TextView tvPolicy;
    @NonNull
    public final TextView tvTos;
    @NonNull
    public final Button btnAllow;

    private ActivityPermissionBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDescription, @NonNull TextView tvPolicy, @NonNull TextView tvTos, @NonNull Button btnAllow) {
        this.rootView = rootView;
        this.tvDescription = tvDescription;
        this.tvPolicy = tvPolicy;
        this.tvTos = tvTos;
        this.btnAllow = btnAllow;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters from the XML are not applied until the
        // caller places it in a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never adds the view itself; the addView below adds it once, and only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_permission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPermissionBinding bind(@NonNull View rootView) {
        TextView tvDescription = rootView.findViewById(R.id.tv_description);
        TextView tvPolicy = rootView.findViewById(R.id.tv_policy);
        TextView tvTos = rootView.findViewById(R.id.tv_tos);
        Button btnAllow = rootView.findViewById(R.id.btn_allow);
        // All four views are required: if any one lookup returns null, the whole bind fails with
        // the root's resource name.
        if (tvDescription == null || tvPolicy == null || tvTos == null || btnAllow == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The root must be a LinearLayout, or this cast throws.
        return new ActivityPermissionBinding((LinearLayout) rootView, tvDescription, tvPolicy, tvTos, btnAllow);
    }
}
