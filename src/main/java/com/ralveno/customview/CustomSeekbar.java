package com.ralveno.customview;

import android.content.Context;
import android.widget.SeekBar;

/**
 * An effect slider that carries the name of the value it sets and the last value it reported.
 */
public class CustomSeekbar extends SeekBar {

    String seekbarName;
    int seekbarValue;

    public CustomSeekbar(Context context) {
        super(context);
    }

    public String getSeekbarName() {
        return seekbarName;
    }

    public void setSeekbarName(String seekbarName) {
        this.seekbarName = seekbarName;
    }

    public int getSeekbarValue() {
        return seekbarValue;
    }

    public void setSeekbarValue(int seekbarValue) {
        this.seekbarValue = seekbarValue;
    }
}
