/*
 * Binds the player layout used by both player screens. It reaches the seek and play controls
 * through their own bindings, and the scale, lock, gesture, ad, overlay and loading views
 * directly. The constructor does every lookup at once, so bind and inflate only wrap a root
 * RelativeLayout. Unlike the other bindings it checks no view, so the layout given must hold every
 * id, or the matching field is left null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.renravex.videoplayer.R;
import com.renravex.videoplayer.libs.view.CircularProgressBar;
import com.renravex.videoplayer.views.MoreControlView;
import com.renravex.videoplayer.views.gesture.GestureControlView;

/**
 * View binding of the player layout {@code activity_video_player.xml}, shared by the EXO and VLC
 * player screens.
 */
public final class DataBindingBase implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final PlayerSeekControlBinding progressSection;
    @NonNull
    public final PlayerPlayControlBinding controlsLayout;
    @NonNull
    public final AppCompatImageView scaleButton;
    @NonNull
    public final RelativeLayout lockLayout;
    @NonNull
    public final GestureControlView gestureView;
    @NonNull
    public final AppCompatImageView thumbnailView;
    @NonNull
    public final RelativeLayout adContainer;
    @NonNull
    public final RelativeLayout bannerLayout;
    @NonNull
    public final MoreControlView moreControlView;
    @NonNull
    public final RelativeLayout controlsOverlay;
    @NonNull
    public final RelativeLayout playerContainer;
    @NonNull
    public final CircularProgressBar loadingView;
    @NonNull
    public final AppCompatImageView layoutAdOverlay;

    private DataBindingBase(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
        // The seek controls get their own binding, built from the subtree under their layout id.
        progressSection = PlayerSeekControlBinding.bind(rootView.findViewById(R.id.layout_seek_control));
        // The play-control binding also takes the unlock button, which is looked up from the whole
        // root rather than inside the play-control layout.
        controlsLayout = PlayerPlayControlBinding.bind(rootView.findViewById(R.id.layout_play_control),
                rootView.findViewById(R.id.btn_un_lock));
        scaleButton = rootView.findViewById(R.id.btn_scale);
        lockLayout = rootView.findViewById(R.id.layout_lock_screen);
        gestureView = rootView.findViewById(R.id.gesture_control);
        thumbnailView = rootView.findViewById(R.id.img_chrome_cast);
        adContainer = rootView.findViewById(R.id.layout_medium_ads);
        bannerLayout = rootView.findViewById(R.id.layout_total_medium_ads);
        moreControlView = rootView.findViewById(R.id.layout_more_control);
        controlsOverlay = rootView.findViewById(R.id.layout_total_player);
        playerContainer = rootView.findViewById(R.id.layout_video);
        loadingView = rootView.findViewById(R.id.progressBar);
        layoutAdOverlay = rootView.findViewById(R.id.img_backup_touch);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DataBindingBase inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, so the root gets no layout parameters from the XML until it is
        // set as content or added to a container.
        return bind(inflater.inflate(R.layout.activity_video_player, null, false));
    }

    @NonNull
    public static DataBindingBase bind(@NonNull View rootView) {
        // The root must be a RelativeLayout, or this cast throws.
        return new DataBindingBase((RelativeLayout) rootView);
    }
}
