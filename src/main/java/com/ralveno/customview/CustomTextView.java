package com.ralveno.customview;

import android.content.Context;
import android.widget.TextView;

/**
 * The label of a pack tile or of a slider row.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }
}
