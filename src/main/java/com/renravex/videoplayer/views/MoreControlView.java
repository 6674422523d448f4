/*
 * Row of extra player buttons (rotate, shuffle, repeat, volume and show-more) inflated from a
 * layout into this RelativeLayout. The shuffle, repeat and volume-off settings are stored through
 * PrefsHelper under "is_Shuffle", "repeat_type" and "is_volume_off". Each click flips or cycles
 * the stored value and then restyles its button. Visibility is worked out from those same stored
 * values: a button whose setting is active always stays visible, and the others appear only after
 * show-more is tapped. Rotation and volume changes reach the host only through an
 * OnMoreViewListener set with setOnMoreViewListener.
 */
package com.renravex.videoplayer.views;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.renravex.videoplayer.R;

import unnamed.AppUtil;
import unnamed.PrefsHelper;

public class MoreControlView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private OnMoreViewListener listener;

    /**
     * Holds the last orientation requested; it is only written here and passed on to the listener.
     */
    private int orientationMode = SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Read by toggleOrientation but never changed in this class, so the host has to update it
     * after each rotation, otherwise every tap requests the same orientation.
     */
    private boolean portrait = true;

    private LinearLayout rootLayout;
    private AppCompatTextView showMoreButton;
    private AppCompatImageView shuffleButton, repeatButton, volumeButton;

    public MoreControlView(Context context) {
        super(context);
        setUpView(context);
    }

    public MoreControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(context);
    }

    public MoreControlView(Context context, AttributeSet xmlAttrs, int def) {
        super(context, xmlAttrs, def);
        setUpView(context);
    }

    private void setUpView(Context context) {
        this.context = context;
        // Inflated without attaching, then added below with wrap-content params so the row keeps
        // its own size.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_more_control, this, false);
        AppCompatImageView rotateButton = rootLayout.findViewById(R.id.btn_rotate_screen);
        rotateButton.setOnClickListener(this);
        shuffleButton = rootLayout.findViewById(R.id.btn_shuffle);
        shuffleButton.setOnClickListener(this);
        repeatButton = rootLayout.findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(this);
        volumeButton = rootLayout.findViewById(R.id.btn_volume);
        volumeButton.setOnClickListener(this);
        showMoreButton = rootLayout.findViewById(R.id.btn_show_more);
        showMoreButton.setOnClickListener(this);
        boolean isRtl = AppUtil.isRtl();
        // The chevron points left under a right-to-left layout and right otherwise; the string
        // resource is parsed as HTML before it is shown.
        showMoreButton.setText(Html.fromHtml(this.context.getString(isRtl ? R.string.icon_chevron_left : R.string.icon_chevron_right)));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootLayout, params);
        // No listener can be set yet at this point, so the stored volume state only restyles the
        // button and is not reported to anyone.
        updateRepeatIcon(PrefsHelper.getInt(this.context, "repeat_type"));
        updateShuffleIcon(PrefsHelper.getBoolean(this.context, "is_Shuffle"));
        updateVolumeIcon(PrefsHelper.getBoolean(this.context, "is_volume_off"));
        // Starts collapsed, with only the buttons for active settings and show-more visible.
        updateControlVisibility(false);
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * Example: with portrait true, LANDSCAPE is requested; with portrait false, PORTRAIT is
     * requested. The view itself is not rotated here; the listener has to apply the change.
     */
    public void toggleOrientation() {
        if (isPortrait()) {
            orientationMode = SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientationMode = SCREEN_ORIENTATION_PORTRAIT;
        }
        if (listener != null) listener.onScreenModeChanged(orientationMode);
    }


    /**
     * Asks the host to let the device sensor decide the orientation.
     */
    public void lockOrientation() {
        orientationMode = SCREEN_ORIENTATION_SENSOR;
        if (listener != null) listener.onScreenModeChanged(SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * count is the number of buttons kept visible because their setting is active, and show-more
     * appears only while collapsed and count differs from the root's child count minus 2. Example:
     * if the root has 5 children and only shuffle is on, count 1 differs from 3, so show-more is
     * shown; with all three settings on, count 3 equals 3 and it is hidden.
     */
    public void updateControlVisibility(boolean visible) {
        int count = 0;
        boolean shuffleOn = PrefsHelper.getBoolean(context, "is_Shuffle");
        if (shuffleOn) {
            shuffleButton.setVisibility(VISIBLE);
            count++;
        } else {
            shuffleButton.setVisibility(visible ? VISIBLE : GONE);
        }
        int repeatType = PrefsHelper.getInt(context, "repeat_type");
        // Repeat types 1 and 2 count as active, while 0 does not.
        if (repeatType > 0) {
            repeatButton.setVisibility(VISIBLE);
            count++;
        } else {
            repeatButton.setVisibility(visible ? VISIBLE : GONE);
        }
        boolean volumeOff = PrefsHelper.getBoolean(context, "is_volume_off");
        if (volumeOff) {
            volumeButton.setVisibility(VISIBLE);
            count++;
        } else {
            volumeButton.setVisibility(visible ? VISIBLE : GONE);
        }
        showMoreButton.setVisibility((!visible && (count != rootLayout.getChildCount() - 2)) ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        int repeatType;
        boolean shuffleOn, volumeOff;
        int id = view.getId();
        if (id == R.id.btn_rotate_screen) {
            toggleOrientation();
        } else if (id == R.id.btn_shuffle) {
            // Reads the stored value instead of a field, so the toggle starts from whatever was
            // saved last, even by another screen.
            shuffleOn = !PrefsHelper.getBoolean(context, "is_Shuffle");
            PrefsHelper.putBoolean(context, "is_Shuffle", shuffleOn);
            updateShuffleIcon(shuffleOn);
        } else if (id == R.id.btn_repeat) {
            repeatType = PrefsHelper.getInt(context, "repeat_type");
            repeatType++;
            // Cycles 0 to 1 to 2 and back to 0; for example, a stored 2 becomes 3 and then wraps
            // to 0.
            if (repeatType > 2) repeatType = 0;
            PrefsHelper.putInt(this.context, "repeat_type", repeatType);
            updateRepeatIcon(repeatType);
        } else if (id == R.id.btn_show_more) {
            // Expands every button; only an outside call to updateControlVisibility(false)
            // collapses them again.
            updateControlVisibility(true);
        } else if (id == R.id.btn_volume) {
            volumeOff = !PrefsHelper.getBoolean(context, "is_volume_off");
            PrefsHelper.putBoolean(context, "is_volume_off", volumeOff);
            updateVolumeIcon(volumeOff);
        }
    }


    /**
     * Type 1 shows the repeat-one icon and type 2 the repeat-all icon, both on the active
     * background; any other value, including out-of-range ones, shows repeat-all on the normal
     * background.
     */
    private void updateRepeatIcon(int repeatType) {
        if (repeatType == 1) {
            repeatButton.setImageResource(R.drawable.ic_repeat_one_48dp);
            repeatButton.setBackgroundResource(R.drawable.circle_bg_bt_active);
        } else if (repeatType == 2) {
            repeatButton.setImageResource(R.drawable.ic_repeat_all_48dp);
            repeatButton.setBackgroundResource(R.drawable.circle_bg_bt_active);
        } else {
            repeatButton.setImageResource(R.drawable.ic_repeat_all_48dp);
            repeatButton.setBackgroundResource(R.drawable.circle_bg_bt);
        }
    }

    private void updateShuffleIcon(boolean active) {
        shuffleButton.setBackgroundResource(active ? R.drawable.circle_bg_bt_active : R.drawable.circle_bg_bt);
    }

    /**
     * Besides restyling, this reports the new state to the listener, so each click on the volume
     * button notifies the host.
     */
    private void updateVolumeIcon(boolean active) {
        volumeButton.setBackgroundResource(active ? R.drawable.circle_bg_bt_active : R.drawable.circle_bg_bt);
        if (listener != null) listener.onVolumeToggled(active);
    }

    public void setOnMoreViewListener(OnMoreViewListener listener) {
        this.listener = listener;
    }

    /**
     * onScreenModeChanged receives an ActivityInfo SCREEN_ORIENTATION constant, and
     * onVolumeToggled receives true when the volume is to be turned off.
     */
    public interface OnMoreViewListener {
        void onScreenModeChanged(int orientation);

        void onVolumeToggled(boolean off);
    }
}
