/*
 * Binds the seek-control row: a seek bar and the current-time and duration text views under a root
 * LinearLayout. bind finds all three by id and refuses to build the binding unless every one is
 * present, so the non-null fields can be used without checks.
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
import com.renravex.videoplayer.R;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * View binding of {@code an included layout}, in the form view binding generates.
 */
public final class PlayerSeekControlBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final IndicatorSeekBar seekBar;
    @NonNull
    public final TextView currentTimeView;
    @NonNull
    public final TextView durationView;

    private PlayerSeekControlBinding(@NonNull LinearLayout rootView, @NonNull IndicatorSeekBar seekBar, @NonNull TextView currentTimeView, @NonNull TextView durationView) {
        this.rootView = rootView;
        this.seekBar = seekBar;
        this.currentTimeView = currentTimeView;
        this.durationView = durationView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlayerSeekControlBinding bind(@NonNull View rootView) {
        IndicatorSeekBar seekBar = rootView.findViewById(R.id.seek_bar);
        TextView currentTimeView = rootView.findViewById(R.id.current_time_view);
        TextView durationView = rootView.findViewById(R.id.duration_view);
        if (seekBar == null || currentTimeView == null || durationView == null) {
            // The message names the root's resource id; a root without an id would make
            // getResourceName throw Resources.NotFoundException instead.
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new PlayerSeekControlBinding((LinearLayout) rootView, seekBar, currentTimeView, durationView);
    }
}
