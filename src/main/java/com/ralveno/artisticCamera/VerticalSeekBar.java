package com.ralveno.artisticCamera;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn upright, with its maximum at the top. The last progress is kept in prog, and
 * lifting the finger hands it to CameraWorkspace.verticalSeekbarUP().
 */
public class VerticalSeekBar extends SeekBar {

	public int prog = 0;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() == 0)
			return false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// The top of the bar is the maximum, the bottom 0.
				prog = getMax() - (int) (getMax() * event.getY() / getHeight());
				prog = Math.max(0, Math.min(getMax(), prog));
				setProgress(prog);
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				if (event.getAction() == MotionEvent.ACTION_UP && getContext() instanceof CameraWorkspace)
					((CameraWorkspace) getContext()).verticalSeekbarUP();
				break;
			default:
				break;
		}
		return true;
	}
}
