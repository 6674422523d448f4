/*
 * Stand-in for IndicatorSeekBar (com.warkiz.widget), which the registry does not serve. Only the members the app
 * calls, written from its calls: a 0-100 seek bar that reports its changes to an OnSeekChangeListener.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
