/*
 * Sizes and places the demo screen's gesture icons at run time from the display width, tinting
 * each with one near-white color. Every icon gets a square RelativeLayout.LayoutParams one quarter
 * of the screen width on each side. Some icons are pinned to parent edges, and others are placed
 * relative to an icon set up earlier, so each referenced view must already have its id. One icon
 * is built in code and added to the same RelativeLayout that holds the inflated ones.
 */
package com.ralveno.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralveno.camera.photoeditor.paid.R;

public class DemoActivity extends Activity {
	/**
	 * Opaque light grey, applied through setColorFilter to every icon drawable so all icons share
	 * one tint.
	 */
	int iconColor = Color.argb(255, 245, 245, 245);
	RelativeLayout.LayoutParams expParams, tapToFocusCaptureParams,
			shuffleParams, fxParams, flingShuffleParams, pinchZoomParams,
			switchCamParams, flashParams, captureParams;
	ImageView exposure, tapToFocusCapture, shuffle, fx, flingShuffle,
			pinchZoom, switchCam, flash, capture;
	DisplayMetrics displayMetrics;
	int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_screen);

		displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// Integer division: on a 1080-pixel-wide screen each icon is 270 by 270 pixels, and the
		// screenWidth / 9 margin below is 120 pixels.
		expParams = new RelativeLayout.LayoutParams(screenWidth / 4,
				screenWidth / 4);
		expParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		expParams.setMargins(0, screenWidth / 9, 0, 0);

		exposure = (ImageView) findViewById(R.id.exposureDemo);
		exposure.setColorFilter(iconColor);
		exposure.setImageResource(R.drawable.exposure_demo);
		exposure.setLayoutParams(expParams);

		tapToFocusCaptureParams = new RelativeLayout.LayoutParams(
				screenWidth / 4, screenWidth / 4);
		// Sits immediately left of the exposure icon and uses the same top margin, so both line up
		// in one row at the top right.
		tapToFocusCaptureParams.addRule(RelativeLayout.LEFT_OF,
				exposure.getId());
		tapToFocusCaptureParams.setMargins(0, screenWidth / 9, 0, 0);

		tapToFocusCapture = (ImageView) findViewById(R.id.tapFocusCaptureDemo);
		tapToFocusCapture.setColorFilter(iconColor);
		tapToFocusCapture.setImageResource(R.drawable.focus_capture_demo);
		tapToFocusCapture.setLayoutParams(tapToFocusCaptureParams);

		shuffleParams = new RelativeLayout.LayoutParams(screenWidth / 4,
				screenWidth / 4);
		shuffleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		shuffleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Mirrors the top row's margin at the bottom; the fx icon below uses the same bottom
		// margin on the left side.
		shuffleParams.setMargins(0, 0, 0, screenWidth / 9);

		shuffle = (ImageView) findViewById(R.id.shuffleDemo);
		shuffle.setColorFilter(iconColor);
		shuffle.setImageResource(R.drawable.shuffle_icon_demo);
		shuffle.setLayoutParams(shuffleParams);

		fxParams = new RelativeLayout.LayoutParams(screenWidth / 4,
				screenWidth / 4);
		fxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fxParams.setMargins(0, 0, 0, screenWidth / 9);

		// This icon has no view in the layout, so it is created here and added to exposure's
		// parent, which the cast assumes is a RelativeLayout.
		fx = new ImageView(this);
		fx.setColorFilter(iconColor);
		fx.setImageResource(R.drawable.effect_demo);
		fx.setLayoutParams(fxParams);
		((RelativeLayout) exposure.getParent()).addView(fx);

		flingShuffleParams = new RelativeLayout.LayoutParams(screenWidth / 4,
				screenWidth / 4);
		// Centered on screen; the pinch-zoom icon is then placed to its left and vertically
		// centered, forming the middle row.
		flingShuffleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		flingShuffle = (ImageView) findViewById(R.id.swipeShuffleDemo);
		flingShuffle.setColorFilter(iconColor);
		flingShuffle.setImageResource(R.drawable.shuffle_demo);
		flingShuffle.setLayoutParams(flingShuffleParams);

		pinchZoomParams = new RelativeLayout.LayoutParams(screenWidth / 4,
				screenWidth / 4);
		pinchZoomParams.addRule(RelativeLayout.LEFT_OF,
				flingShuffle.getId());
		pinchZoomParams.addRule(RelativeLayout.CENTER_VERTICAL);

		pinchZoom = (ImageView) findViewById(R.id.pinchZoom);
		pinchZoom.setColorFilter(iconColor);
		pinchZoom.setImageResource(R.drawable.pinch_zoom_demo);
		pinchZoom.setLayoutParams(pinchZoomParams);
	}
}
