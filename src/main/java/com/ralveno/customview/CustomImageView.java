package com.ralveno.customview;

import android.content.Context;
import android.widget.ImageView;

/**
 * The icon image of a pack tile.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }
}
