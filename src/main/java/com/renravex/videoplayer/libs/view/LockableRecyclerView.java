/*
 * A RecyclerView that ignores touch input while its scrolling is locked; scrolls made from code
 * still work.
 */
package com.renravex.videoplayer.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose scrolling can be blocked while it reloads.
 */
public class LockableRecyclerView extends RecyclerView {
    /**
     * Unlocked by default.
     */
    private boolean scrollEnabled = true;

    public LockableRecyclerView(Context context) {
        super(context);
    }

    public LockableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While locked, the list never takes touches from its children, so they still receive
        // taps.
        return scrollEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves the event unconsumed, so the list neither drags nor flings.
        return scrollEnabled && super.onTouchEvent(e);
    }
}
