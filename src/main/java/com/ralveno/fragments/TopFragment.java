/*
 * Builds a row of six tinted icon buttons at the top of the main screen and forwards presses to
 * the hosting activity. onCreateView inflates the container, onActivityCreated then creates each
 * ImageView in code, sizing it and chaining it to its neighbours with RelativeLayout rules, and
 * onAttach stores the activity as the TopFragmentClickedListener that receives each icon's tag.
 * Brush and magnify work as a two-way mode switch driven by MainActivity's upperView.zoom flag and
 * use click listeners, while the other four use touch listeners that tint while pressed. The host
 * must be a MainActivity, since several methods cast to it.
 */
package com.ralveno.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.finalworkspace.MainActivity;

public class TopFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{

	LinearLayout container;
	RelativeLayout mainContainer;
	ImageView brush,magnify,original,apply,save,refresh;
	/**
	 * Tags attached to the icons and sent unchanged to the listener, so the host must compare
	 * against these exact strings.
	 */
	String BRUSH="brush",MAGNIFY="magnify",SAVE="save",APPLY="apply",ORIGINAL="original_icon",REFRESH="undorefresh";
	RelativeLayout.LayoutParams brushParams,magnifyParams,saveParams,applyParams,originalParams,refreshParams;

	View view;
	int screenWidth;
	
	/**
	 * White marks an idle icon; the teal tint marks an icon being pressed or the active brush or
	 * magnify mode.
	 */
	int NORMAL_STATE_COLOR = Color.WHITE, CLICKED_STATE_COLOR= Color.argb(255,30,160,180);
	TopFragmentClickedListener mCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i("TOpFragment","onCreateView");
		view=inflater.inflate(R.layout.topfragment_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{

			if(getActivity()!=null){
				mainContainer=(RelativeLayout)view.findViewById(R.id.topFragmentContainer);
				// Every icon is a square of screenWidth/12 with screenWidth/28 top and left
				// margins; with the default 480 that gives 40 px icons and 17 px margins, because
				// integer division turns 480/28 = 17.14 into 17.
				screenWidth = ((MainActivity) getActivity()).preferenceFile.getInt("screenWidth", 480);
				
				originalParams = new RelativeLayout.LayoutParams(screenWidth /12, screenWidth /12);
				originalParams.setMargins(screenWidth /28, screenWidth /28, 0, 0);
				originalParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				original=new ImageView(getActivity());
				original.setColorFilter(NORMAL_STATE_COLOR);
				// Fixed ids let the next icon's RIGHT_OF rule point at this one; each id must
				// differ from the others for the rules to resolve.
				original.setId(5000);
				original.setLayoutParams(originalParams);
				original.setTag(ORIGINAL);
				original.setImageResource(R.drawable.original_icon);
				original.setOnTouchListener(this);
				mainContainer.addView(original);
				
				brushParams=new RelativeLayout.LayoutParams(screenWidth/12,screenWidth/12);
				brushParams.setMargins(screenWidth/28, screenWidth/28, 0, 0);
				brushParams.addRule(RelativeLayout.RIGHT_OF,original.getId());
				brush=new ImageView(getActivity());

				// The brush starts highlighted when zoom is off, the opposite of the magnify check
				// below, so exactly one of the two starts tinted.
				if(((MainActivity) getActivity()).upperView.zoom==false)
					brush.setColorFilter(CLICKED_STATE_COLOR);
				else
					brush.setColorFilter(NORMAL_STATE_COLOR);

				brush.setId(1000);
				brush.setLayoutParams(brushParams);
				brush.setTag(BRUSH); 
				brush.setImageResource(R.drawable.brush);
				brush.setOnClickListener(this);
				mainContainer.addView(brush);
				
				refreshParams=new RelativeLayout.LayoutParams(screenWidth/12,screenWidth/12);
				refreshParams.setMargins(screenWidth/28, screenWidth/28, 0, 0);
				refreshParams.addRule(RelativeLayout.RIGHT_OF,brush.getId());
				refresh=new ImageView(getActivity());
				refresh.setColorFilter(NORMAL_STATE_COLOR);
				refresh.setId(6000);
				refresh.setLayoutParams(refreshParams);
				refresh.setTag(REFRESH);
				refresh.setImageResource(R.drawable.refresh);
				refresh.setOnTouchListener(this);
				mainContainer.addView(refresh);
				
				magnifyParams=new RelativeLayout.LayoutParams(screenWidth/12,screenWidth/12);
				magnifyParams.setMargins(screenWidth/28, screenWidth/28, 0, 0);
				// The left group runs original, brush, refresh, magnify, each placed right of the
				// one before it.
				magnifyParams.addRule(RelativeLayout.RIGHT_OF,refresh.getId());
				magnify=new ImageView(getActivity());

				if(((MainActivity) getActivity()).upperView.zoom==true)
					magnify.setColorFilter(CLICKED_STATE_COLOR);
				else
					magnify.setColorFilter(NORMAL_STATE_COLOR);

				magnify.setId(2000);
				magnify.setLayoutParams(magnifyParams);
				magnify.setTag(MAGNIFY); 
				magnify.setImageResource(R.drawable.magnify);
				magnify.setOnClickListener(this);
				mainContainer.addView(magnify);
				
				
				saveParams=new RelativeLayout.LayoutParams(screenWidth/12,screenWidth/12);
				saveParams.setMargins(screenWidth/28, screenWidth/28, 0, 0);
				// The right group anchors save to the parent's right edge and places apply to its
				// left.
				saveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				save=new ImageView(getActivity());
				save.setColorFilter(NORMAL_STATE_COLOR);
				save.setId(3000);
				save.setLayoutParams(saveParams);
				save.setTag(SAVE);
				save.setImageResource(R.drawable.save);
				save.setOnTouchListener(this);
				mainContainer.addView(save);
				
				applyParams=new RelativeLayout.LayoutParams(screenWidth/12,screenWidth/12);
				applyParams.setMargins(screenWidth/28, screenWidth/28, 0, 0);
				applyParams.addRule(RelativeLayout.LEFT_OF,save.getId());
				apply=new ImageView(getActivity());
				apply.setColorFilter(NORMAL_STATE_COLOR);
				apply.setId(4000);
				apply.setLayoutParams(applyParams);
				apply.setTag(APPLY);
				apply.setImageResource(R.drawable.apply);
				apply.setOnTouchListener(this);
				mainContainer.addView(apply);
				
			
			}
		}catch(Exception e){
			// An exception during setup, such as a failed cast to MainActivity, is only printed
			// and can leave the row partly built.
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// This runs before onActivityCreated, so mCallback is set before any icon can be
			// pressed; a host without the interface fails here.
			mCallback = (TopFragmentClickedListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()+ " must implement TopFragmentClickedListener");
		}
	}

	@Override
	public void onClick(View v) {
		try{
			// Mode clicks are ignored while the activity reports an animation in progress.
			if(((MainActivity)getActivity()).isInAnimation==false){
				// Only brush and magnify register this click listener, and the tag check passes
				// just these two.
				if(v.getTag().toString().equals(MAGNIFY) || v.getTag().toString().equals(BRUSH)){
					if(v.getTag().toString().equals(MAGNIFY)){
						// The tints follow zoom as it stands before the callback: pressing magnify
						// with zoom off highlights magnify, and with zoom on highlights brush;
						// this branch does not write zoom itself.
						if(((MainActivity) getActivity()).upperView.zoom==false){
							magnify.setColorFilter(CLICKED_STATE_COLOR);
							brush.setColorFilter(NORMAL_STATE_COLOR);
						}
						else{
							magnify.setColorFilter(NORMAL_STATE_COLOR);
							brush.setColorFilter(CLICKED_STATE_COLOR);
						}
					}else{
						// Pressing brush forces zoom off before the callback runs and highlights
						// brush.
						brush.setColorFilter(CLICKED_STATE_COLOR);
						((MainActivity) getActivity()).upperView.zoom=false;
						magnify.setColorFilter(NORMAL_STATE_COLOR);
					}

					// Sends "magnify" or "brush" to the host.
					mCallback.onImageClicked_Top(v.getTag().toString());

				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Serves original, refresh, save and apply; the cast to ImageView holds because only those
	 * views register this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The icon is tinted while pressed and restored on release or cancel, and only the release
		// reports the tag. Returning true keeps this view receiving the rest of the gesture.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			((ImageView)v).setColorFilter(CLICKED_STATE_COLOR);
		}
		else if(event.getAction()==MotionEvent.ACTION_UP){
			((ImageView)v).setColorFilter(NORMAL_STATE_COLOR);
			// The tag sent on release is "original_icon", "undorefresh", "save" or "apply".
			mCallback.onImageClicked_Top(v.getTag().toString());
		}
		else if(event.getAction()==MotionEvent.ACTION_CANCEL){
			((ImageView)v).setColorFilter(NORMAL_STATE_COLOR);
		}
		return true;
	}
	/**
	 * The lifecycle overrides below only log under the TOpFragment tag before calling the
	 * superclass.
	 */
	@Override
	public void onDestroy() {
		try{
			Log.i("TOpFragment","onDestroy");
		}catch(Exception e){

		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		try{
			Log.i("TOpFragment","onPause");
		}catch(Exception e){

		}
		super.onPause();
	}
	@Override
	public void onResume() {
		try{
			Log.i("TOpFragment","onResume");
		}catch(Exception e){

		}
		super.onResume();
	}

	/**
	 * Implemented by the hosting activity, which receives the tag string of the icon that was
	 * activated.
	 */
	public interface TopFragmentClickedListener {
		public void onImageClicked_Top(String imageTag);
	}
}
