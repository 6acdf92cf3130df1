/*
 * Shows apply and revert icons at the top of the edit screen and passes the pressed icon's tag to
 * the hosting EditActivity. The icons come from the inflated layout. onActivityCreated tags, sizes
 * and anchors them, hides the revert icon when the activity's refreshHide flag is set, and fades
 * the container in. hideRefresh and unhideRefresh let the host toggle the revert icon later, and
 * onAttach binds the activity as the OntopFragmentEditClickedListener that gets each tag.
 */
package com.ralveno.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.finalworkspace.EditActivity;

public class TopFragmentEdit extends Fragment implements View.OnClickListener{

	OntopFragmentEditClickedListener mCallback;
	RelativeLayout mainContainer;
	ImageView apply,refresh;
	int screenWidth;
	/**
	 * The listener receives one of these two tag strings, "apply" or "refresh".
	 */
	String APPLY="apply",REFRESH="refresh";
	
	RelativeLayout.LayoutParams applyParams,refreshParams;

	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i("TOpFragmentEdit"," onCreateView");
		rootView=inflater.inflate(R.layout.edit_topfragment, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(getActivity()!=null){
			try{
				mainContainer=(RelativeLayout)rootView.findViewById(R.id.mainContainerTopFragment);
				screenWidth = ((EditActivity) getActivity()).preferenceFile.getInt("screenWidth", 480);
				apply=(ImageView)rootView.findViewById(R.id.applyEdit);
				refresh=(ImageView)rootView.findViewById(R.id.refreshEdit);
				
				apply.setTag(APPLY);
				refresh.setTag(REFRESH);
				
				apply.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.apply));
				refresh.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.revert));
				
				// Icons are screenWidth/12 squares; with the default 480 that gives 40 px, side
				// margins of 480/35 = 13 and a top margin of 480/50 = 9 after integer division.
				applyParams = new RelativeLayout.LayoutParams(screenWidth/12, screenWidth/12);
				refreshParams = new RelativeLayout.LayoutParams(screenWidth/12, screenWidth/12);
				
				applyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				applyParams.setMargins(screenWidth/35,screenWidth/50,screenWidth/35,0);
				
				// The revert icon sits left of apply, using the id that apply has in the layout.
				refreshParams.addRule(RelativeLayout.LEFT_OF,apply.getId());
				refreshParams.setMargins(screenWidth/35, screenWidth/50, screenWidth/35, 0);
				
				apply.setLayoutParams(applyParams);
				refresh.setLayoutParams(refreshParams);
				
				apply.setOnClickListener(this);
				refresh.setOnClickListener(this);
				
				// This check comes after the listeners are set, so a hidden icon also stays
				// disabled for clicks.
				if(((EditActivity) getActivity()).refreshHide == true){
					hideRefresh();
				}
				
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				// A duration of 300 ms replaces the one given in the animation resource.
				anim.setDuration(300);
				mainContainer.startAnimation(anim);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// onAttach either sets mCallback or throws, so a click normally always reaches the host.
		if(mCallback!=null){
			mCallback.onTopFragmentClicked(v.getTag().toString());
		}
	}
	public interface OntopFragmentEditClickedListener {
		public void onTopFragmentClicked(String tag);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OntopFragmentEditClickedListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()+ " must implement OntopFragmentEditClickedListener");
		}
	}
	/**
	 * INVISIBLE keeps the icon's space, so apply does not move; if refresh has not been looked up
	 * yet, the exception is swallowed and nothing changes.
	 */
	public void hideRefresh(){
		try{
			refresh.setVisibility(View.INVISIBLE);
			refresh.setClickable(false);
			refresh.setEnabled(false);
		}catch(Exception e){

		}
	}
	/**
	 * Reverses hideRefresh by showing the icon and restoring its clicks.
	 */
	public void unhideRefresh(){
		try{
			refresh.setVisibility(View.VISIBLE);
			refresh.setClickable(true);
			refresh.setEnabled(true);
		}catch(Exception e){

		}
	}
	/**
	 * The lifecycle overrides below only log under the TOpFragmentEdit tag before calling the
	 * superclass.
	 */
	@Override
	public void onDestroy() {
		try{
			Log.i("TOpFragmentEdit","onDestroy");
		}catch(Exception e){

		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		try{
			Log.i("TOpFragmentEdit","onPause");
		}catch(Exception e){

		}
		super.onPause();
	}
	@Override
	public void onResume() {
		try{
			Log.i("TOpFragmentEdit","onResume");
		}catch(Exception e){

		}
		super.onResume();
	}
}
