/*
 * Holds one horizontal slider row and the script its slider belongs to. The setters only keep
 * references to the label and slider, so those views must also be added as children to appear.
 */
package com.ralveno.customview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One horizontal slider row: label and slider, with the script the slider belongs to.
 */
public class LinearLayoutEditSeekbar extends LinearLayout {

    String scriptPath;
    CustomTextView iconName;
    CustomSeekbar seekbar;

    public LinearLayoutEditSeekbar(Context context) {
        super(context);
        // Horizontal, so children sit side by side in the order they are added.
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public String getScriptPath() {
        return scriptPath;
    }

    public void setScriptPath(String scriptPath) {
        this.scriptPath = scriptPath;
    }

    public void setIconName(CustomTextView iconName) {
        this.iconName = iconName;
    }

    public CustomSeekbar getSeekbar() {
        return seekbar;
    }

    public void setSeekbar(CustomSeekbar seekbar) {
        this.seekbar = seekbar;
    }
}
