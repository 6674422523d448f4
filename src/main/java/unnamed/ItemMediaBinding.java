/*
 * Binds the media list row layout to typed fields: a thumbnail image and two text views for the
 * name and the details. ItemAdapter inflates it for each item row and hands the binding to its
 * subclass to fill.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renravex.videoplayer.R;

/**
 * View binding of {@code item_media.xml}, in the form view binding generates.
 */
public final class ItemMediaBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView imgThumb;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvInfo;

    private ItemMediaBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgThumb, @NonNull TextView tvName, @NonNull TextView tvInfo) {
        this.rootView = rootView;
        this.imgThumb = imgThumb;
        this.tvName = tvName;
        this.tvInfo = tvInfo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMediaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for the row's layout params and is not attached here. That way
        // the row's LinearLayout root is returned, which the RecyclerView requires since it adds
        // rows itself.
        View root = inflater.inflate(R.layout.item_media, parent, false);
        if (attachToParent) {
            // Attaching by hand needs a non-null parent; adapters pass false.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMediaBinding bind(@NonNull View rootView) {
        ImageView imgThumb = rootView.findViewById(R.id.img_thumb);
        TextView tvName = rootView.findViewById(R.id.tv_name);
        TextView tvInfo = rootView.findViewById(R.id.tv_info);
        // All three views are required. A layout missing any of them fails here, with the root's
        // resource name in the message.
        if (imgThumb == null || tvName == null || tvInfo == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The layout's root element must be a LinearLayout, or the cast throws.
        return new ItemMediaBinding((LinearLayout) rootView, imgThumb, tvName, tvInfo);
    }
}
