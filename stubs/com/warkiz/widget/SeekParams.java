/*
 * Stand-in for IndicatorSeekBar (com.warkiz.widget), which the registry does not serve. Only the members the app
 * calls, written from its calls: a 0-100 seek bar that reports its changes to an OnSeekChangeListener.
 */
package com.warkiz.widget;

public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
