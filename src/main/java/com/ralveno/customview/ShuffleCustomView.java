/*
 * An image view that works as a shuffle button. On press it asks the MainActivity to shuffle,
 * guarded by a flag on that activity so presses are ignored while the flag is set. It grows and
 * tints itself while pressed and restores itself on release.
 */
package com.ralveno.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralveno.finalworkspace.MainActivity;

public class ShuffleCustomView extends ImageView {

    /**
     * Must be set through setActivity before the first touch, because onTouchEvent dereferences
     * it.
     */
    MainActivity activity;

    public ShuffleCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ShuffleCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShuffleCustomView(Context context) {
        super(context);
        init();
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public void init() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // The flag is set to true before shuffle() is called and this view never clears it, so
            // further presses do nothing while it stays true.
            if (!activity.shufflekohli) {
                activity.shufflekohli = true;
                setScaleX(1.2f); // scaling x by 20%
                setScaleY(1.2f); // scaling y by 20%
                // Applies an opaque dark-red tint over the image's pixels for the duration of the
                // press.
                this.setColorFilter(Color.argb(255, 163, 0, 6), PorterDuff.Mode.SRC_ATOP);
                activity.shuffle();
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            setScaleX(1.0f); // scaling x back to normal
            setScaleY(1.0f);
            this.setColorFilter(null);
        }
        // Returning true for every event consumes the gesture, so this view keeps receiving the
        // ACTION_UP that restores it.
        return true;
    }
}
