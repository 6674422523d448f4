/*
 * Full-size touch layer that turns vertical drags into brightness changes on the left half of the
 * display and into music-stream volume changes on the right half, and passes a short tap to
 * OnSingleTapListener. initView has to run first: it reads the maximum volume, measures the
 * display and inflates the hidden overlay that shows the icon and level. Until the display size is
 * known, touches go to the default handling. Each vertical step of at least 30 pixels changes the
 * level by one, and the half chosen on the first step fixes the mode until the finger lifts.
 * Brightness is written to the window of the hosting Activity.
 */
package com.renravex.videoplayer.views.gesture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.renravex.videoplayer.R;

import unnamed.OnSingleTapListener;

public class GestureControlView extends FrameLayout {

    private OnSingleTapListener singleTouchListener;
    private final Context context;
    /**
     * Also used as the brightness scale, so brightness steps run from 0 to this value.
     */
    private int maxVolume;
    private AudioManager audioManager;
    /**
     * Both levels stay at -1 until createOverlayView seeds them.
     */
    private int brightnessLevel = -1;
    private int volumeLevel = -1;
    private int screenHeight, screenWidth, halfWidth;
    // 0 = none, 1 = brightness, 2 = volume
    private int gestureMode;
    private boolean canControlVolume = true;
    private boolean canControlBrightness = true;
    /**
     * lastX and lastY mark where the last step was applied, while downX and downY keep the
     * touch-down point for detecting a tap.
     */
    private float lastX, lastY;
    private float downX, downY;

    private View overlayView;
    private AppCompatImageView iconView;
    private AppCompatTextView textView;

    public GestureControlView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public GestureControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GestureControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Returns null on any failure; initView then adds nothing to the view.
     */
    private View createOverlayView() {
        try {
            LayoutInflater inflaterService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflaterService == null) return null;
            overlayView = inflaterService.inflate(R.layout.iten_gesture_controller, this, false);
            overlayView.setVisibility(View.GONE);

            iconView = overlayView.findViewById(R.id.img_gesture);

            textView = overlayView.findViewById(R.id.tv_gesture);

            if (audioManager != null) {
                volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Clamps a negative reading so later steps start from 0.
                if (volumeLevel < 0) volumeLevel = 0;
            }
            // Brightness starts at the top of its scale each time the view is initialised, not at
            // the window's current brightness.
            brightnessLevel = maxVolume;
            return overlayView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mode 2 raises the level by one and any other mode lowers it. Example: with maxVolume 15 and
     * a level of 15, one step down gives 14 and a window brightness of 14/15, about 0.93.
     */
    private void adjustBrightness(int mode) {
        try {
            // On the first step of a gesture, the overlay shows the level from before the change;
            // the text is refreshed after the change.
            if (overlayView.getVisibility() != VISIBLE) {
                overlayView.setVisibility(VISIBLE);
                iconView.setImageResource(R.drawable.ic_control_brightness);
                textView.setText(String.format(context.getString(R.string.format_brightness), String.valueOf(brightnessLevel)));
            }
            // If the context is not an Activity, the cast throws, the exception is printed, and
            // the brightness stays as it was.
            Activity activity = (Activity) context;

            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            brightnessLevel += (mode == 2) ? 1 : -1;

            if (brightnessLevel >= maxVolume) brightnessLevel = maxVolume;

            if (brightnessLevel < 0) brightnessLevel = 0;

            float value = (float) brightnessLevel / (float) maxVolume;
            // Level 0 would give 0, which is raised to 0.01 so that the window brightness never
            // reaches zero.
            if (value >= 1.0f) value = 1.0f;
            else if (value <= 0.01f) value = 0.01f;
            layoutParams.screenBrightness = value;
            ((Activity) context).getWindow().setAttributes(layoutParams);
            textView.setText(String.format(context.getString(R.string.format_brightness), String.valueOf(brightnessLevel)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the whole display rather than the view's size, so the two halves split at the display's
     * midpoint; call it again after the display size changes, for example after rotation.
     */
    public void updateDisplayMetrics() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (wm == null) return;
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;

        screenHeight = displayMetrics.heightPixels;

        halfWidth = screenWidth / 2;
    }

    /**
     * Needs the overlay built by initView.
     */
    public void hideOverlay() {
        overlayView.setVisibility(GONE);
    }

    public void initView() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        updateDisplayMetrics();
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Clearing first means that repeated calls replace the overlay instead of stacking new
        // copies.
        removeAllViews();
        View view = createOverlayView();
        if (view != null) addView(view, layoutParams);
    }

    public void adjustVolume(int mode) {
        try {
            if (overlayView.getVisibility() != VISIBLE) {
                // Read again, as keys or other apps may have changed it since the last gesture.
                volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                overlayView.setVisibility(VISIBLE);
                iconView.setImageResource(volumeLevel == 0 ? R.drawable.ic_video_volume_mute : R.drawable.ic_video_volume);
                textView.setText(volumeLevel == 0 ?
                        context.getString(R.string.title_mute) : String.format(context.getString(R.string.format_volume), String.valueOf(volumeLevel)));
            }
            volumeLevel += (mode == 2) ? 1 : -1;
            if (volumeLevel > maxVolume) volumeLevel = maxVolume;
            if (volumeLevel <= 0) volumeLevel = 0;
            // Example: level 7 with maxVolume 15 and mode 2 becomes 8; flags 0 means the system
            // shows no volume panel and plays no sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
            iconView.setImageResource(volumeLevel == 0 ? R.drawable.ic_video_volume_mute : R.drawable.ic_video_volume);
            textView.setText(volumeLevel == 0 ?
                    context.getString(R.string.title_mute) : String.format(context.getString(R.string.format_volume), String.valueOf(volumeLevel)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Screen size is still 0 until initView or updateDisplayMetrics has run.
        if ((screenWidth == 0) || (screenHeight == 0))
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the down event claims the gesture, so the move and up events
                // are delivered here.
                lastX = downX = event.getX();
                lastY = downY = event.getY();
                gestureMode = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                float newY = event.getY();
                // Example: with lastY at 100 and the finger at 135, the difference of 35 reaches
                // 30 and is positive, so mode 1 lowers the level. Because lastY moves only when a
                // step fires, small moves add up until they reach a step.
                if (Math.abs(newY - lastY) >= 30) {
                    // 1 = finger moved down (decrease), 2 = moved up (increase)
                    int mode = ((newY - lastY) > 0) ? 1 : 2;
                    // The first step picks the region from x; if that region's control is turned
                    // off, gestureMode stays 0 and the next step picks again.
                    if (gestureMode == 0) {
                        if ((0f <= newX) && (newX < halfWidth) && canControlBrightness) {
                            adjustBrightness(mode);
                            gestureMode = 1;
                        } else if ((newX >= halfWidth) && (newX <= screenWidth) && canControlVolume) {
                            adjustVolume(mode);
                            gestureMode = 2;
                        }
                    } else if (gestureMode == 1) {
                        adjustBrightness(mode);
                    } else if (gestureMode == 2) {
                        adjustVolume(mode);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like up, so a cancelled touch that barely moved also counts as a
            // tap.
            case MotionEvent.ACTION_UP:
                overlayView.setVisibility(GONE);
                if (gestureMode == 0) {
                    float deltaX = Math.abs(event.getX() - downX);
                    float deltaY = Math.abs(event.getY() - downY);
                    // A tap means that no step was applied and the finger ended within 5 pixels of
                    // the down point on both axes.
                    if (deltaX <= 5 && deltaY <= 5 && singleTouchListener != null) {
                        singleTouchListener.onSingleTap();
                    }
                }
                gestureMode = 0;
                lastX = 0f;
                lastY = 0f;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Checked only when a gesture picks its mode, so turning this off does not stop a volume
     * gesture already under way.
     */
    public void setCanControlVolume(boolean canControlVolume) {
        this.canControlVolume = canControlVolume;
    }

    /**
     * Like the volume switch, this is checked only when the mode is chosen, never on later steps.
     */
    public void setCanControlBrightness(boolean canControlBrightness) {
        this.canControlBrightness = canControlBrightness;
    }

    public void setSingleTouchListener(OnSingleTapListener singleTouchListener) {
        this.singleTouchListener = singleTouchListener;
    }
}
