/*
 * A ProgressBar that is always indeterminate, with show and hide as shorthands for its visibility.
 */
package com.renravex.videoplayer.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round, indeterminate loading indicator.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any XML attribute.
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE also frees the layout space.
        setVisibility(GONE);
    }
}
