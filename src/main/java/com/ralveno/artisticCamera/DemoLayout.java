/*
 * A translucent full-screen overlay that shows six tinted hint icons, all sized and placed from
 * the screen width, and two of them from the height as well. No icons exist until setScreenDimens
 * stores the dimensions and calls init, which builds each ImageView with its layout rules and
 * margins and adds it to the layout.
 */
package com.ralveno.artisticCamera;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralveno.camera.photoeditor.paid.R;

public class DemoLayout extends RelativeLayout {

	ImageView pinchZoom;
	RelativeLayout.LayoutParams pinchZoomParams;
	
	RelativeLayout.LayoutParams flingShuffleParams;
	ImageView flingShuffle;
	
	RelativeLayout.LayoutParams expParams;
	ImageView exposure;
	
	RelativeLayout.LayoutParams tapToFocusCaptureParams;
	ImageView tapToFocusCapture;
	
	RelativeLayout.LayoutParams shuffleParams;
	ImageView shuffle;

	RelativeLayout.LayoutParams fxParams;
	ImageView fx;
	
	int screenWidth, screenHeight;
	/**
	 * Opaque near-white, applied to every icon as a color filter.
	 */
	int iconColor=Color.argb(255, 245, 245, 245);
	
	
	public DemoLayout(Context context){
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Dark grey at alpha 100 of 255, so the content underneath stays visible.
		setBackgroundColor(Color.argb(100, 25, 25, 25));
	}

	
	/**
	 * Every call runs init, which adds six new views.
	 */
	public void setScreenDimens(int w, int h){
		screenWidth=w;screenHeight=h;
		init();
	}
	
	
	public void init(){
		
		// For a 1080-wide screen, the icon is 270x270 with a left margin of 788 and a top margin
		// of 77.
		expParams = new RelativeLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
		expParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		expParams.setMargins((int) (screenWidth * 0.73), screenWidth / 14, screenWidth / 50, 0);
		exposure = new ImageView(getContext());
		exposure.setColorFilter(iconColor);
		exposure.setId(1234560);
		exposure.setImageResource(R.drawable.exposure_demo);
		exposure.setLayoutParams(expParams);
		
		// This box is taller than the others, for example 270x360 on a 1080-wide screen.
		tapToFocusCaptureParams = new RelativeLayout.LayoutParams(screenWidth / 4, screenWidth / 3);
		tapToFocusCaptureParams.setMargins((int) (screenWidth * 0.46), screenWidth / 8, screenWidth / 50, 0);
		tapToFocusCapture = new ImageView(getContext());
		tapToFocusCapture.setColorFilter(iconColor);
		tapToFocusCapture.setId(1234561);
		tapToFocusCapture.setImageResource(R.drawable.focus_capture_demo);
		tapToFocusCapture.setLayoutParams(tapToFocusCaptureParams);
		
		// The shuffle and fx icons sit in the bottom corners, raised by screenWidth/9 (120 px at
		// 1080).
		shuffleParams = new RelativeLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
		shuffleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		shuffleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		shuffleParams.setMargins(0, 0, 0, screenWidth / 9);
		shuffle = new ImageView(getContext());
		shuffle.setColorFilter(iconColor);
		shuffle.setId(123562);
		shuffle.setImageResource(R.drawable.shuffle_icon_demo);
		shuffle.setLayoutParams(shuffleParams);
		
		fxParams = new RelativeLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
		fxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fxParams.setMargins(0, 0, 0, screenWidth / 9);
		fx = new ImageView(getContext());
		fx.setColorFilter(iconColor);
		fx.setId(1234567);
		fx.setImageResource(R.drawable.effect_demo);
		fx.setLayoutParams(fxParams);
		
		// An icon of height w/4 placed at top h/2 - w/8 is centered vertically. The pinch icon
		// spans w/8 to 3w/8 and the fling icon spans 5w/8 to 7w/8, mirroring each other about the
		// center.
		flingShuffleParams=new RelativeLayout.LayoutParams(screenWidth/4, screenWidth/4);
		flingShuffleParams.setMargins(screenWidth/2+screenWidth/8, screenHeight/2-screenWidth/8, 0, 0);
		flingShuffle = new ImageView(getContext());
		flingShuffle.setColorFilter(iconColor);
		flingShuffle.setImageResource(R.drawable.shuffle_demo);
		flingShuffle.setLayoutParams(flingShuffleParams);
		flingShuffle.setId(1234569);
		
		pinchZoomParams=new RelativeLayout.LayoutParams(screenWidth/4, screenWidth/4);
		pinchZoomParams.setMargins(screenWidth/8, screenHeight/2-screenWidth/8, 0, 0);
		pinchZoom = new ImageView(getContext());
		pinchZoom.setColorFilter(iconColor);
		pinchZoom.setId(1234568);
		pinchZoom.setImageResource(R.drawable.pinch_zoom_demo);
		pinchZoom.setLayoutParams(pinchZoomParams);
	
		
		// Views added later are drawn on top where they overlap.
		addView(exposure);
		addView(tapToFocusCapture);
		addView(flingShuffle);
		addView(fx);
		addView(shuffle);
		addView(pinchZoom);
	}
	
}
