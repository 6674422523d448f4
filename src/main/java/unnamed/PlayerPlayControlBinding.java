/*
 * Binds the play-control row: the root LinearLayout and its play, next, previous and lock buttons,
 * plus an unlock button supplied by the caller. Every field is final and set once by the private
 * constructor, so the static bind method is the only way to build one. Screens then reach the
 * buttons through the public fields.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.renravex.videoplayer.R;

/**
 * View binding of {@code player_play_control.xml}. The unlock button sits in the player's lock
 * layout, above the controls, and is bound here with the other control buttons.
 */
public final class PlayerPlayControlBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final AppCompatImageView playButton;
    @NonNull
    public final AppCompatImageView nextButton;
    @NonNull
    public final AppCompatImageView prevButton;
    @NonNull
    public final AppCompatImageView lockButton;
    /**
     * Unlike the other buttons, this is not looked up under rootView; bind takes it as it was
     * handed in.
     */
    @NonNull
    public final AppCompatImageView unlockButton;

    private PlayerPlayControlBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView playButton,
                                     @NonNull AppCompatImageView nextButton, @NonNull AppCompatImageView prevButton,
                                     @NonNull AppCompatImageView lockButton, @NonNull AppCompatImageView unlockButton) {
        this.rootView = rootView;
        this.playButton = playButton;
        this.nextButton = nextButton;
        this.prevButton = prevButton;
        this.lockButton = lockButton;
        this.unlockButton = unlockButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // The row's root; it is the same view that bind was given.
        return rootView;
    }

    @NonNull
    public static PlayerPlayControlBinding bind(@NonNull View rootView, @NonNull AppCompatImageView unlockButton) {
        // rootView must be a LinearLayout, or the cast throws ClassCastException; the four ids are
        // searched in rootView and its descendants.
        return new PlayerPlayControlBinding((LinearLayout) rootView, rootView.findViewById(R.id.btn_play),
                rootView.findViewById(R.id.btn_next), rootView.findViewById(R.id.btn_prev),
                rootView.findViewById(R.id.btn_lock), unlockButton);
    }
}
