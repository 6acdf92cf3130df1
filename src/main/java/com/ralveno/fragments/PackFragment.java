/*
 * Builds a row of pack icons from description files in the app's files directory and reports taps
 * on them to the hosting activity. onActivityCreated parses each file listed by FilePathIcons into
 * a Pack with Simple XML and copies its values into a CustomLinearLayout. It then sorts the
 * layouts with SortPacks and adds them to the row, enlarging the one whose TAG matches the
 * activity's packTag. Taps pass through onClick, which is gated by the activity's canBeClicked
 * flag and animates level-2 icons through HandlingScale and HandlingScaleAndCall before calling
 * the activity's OnPacksIconSelectedListener. tag_icon and viewToanimate carry the current
 * highlight from one click to the next, and onDestroy drops the held lists and views.
 */
package com.ralveno.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.customview.CustomImageView;
import com.ralveno.customview.CustomLinearLayout;
import com.ralveno.customview.CustomTextView;
import com.ralveno.finalworkspace.FilePathIcons;
import com.ralveno.finalworkspace.MainActivity;
import com.ralveno.xmlParser.Pack;
import com.ralveno.xmlParser.Seekbar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PackFragment extends Fragment implements View.OnClickListener {
	String TAG = "PackFragment";

	/**
	 * screenWidth is read from the activity's preferences in onActivityCreated and sets the icon
	 * size and margins.
	 */
	int screenWidth,green,red,blue;
	
	/**
	 * The row that receives the sorted icon layouts; endAnimation and onClick look icons up in it
	 * by their view tag.
	 */
	LinearLayout imageContainer_fragment = null;

	FilePathIcons getXmlFile;
	ArrayList<File> xmlFiles;
	LinearLayout packContainer;
	CustomImageView imageIcon;
	CustomTextView imageName;
	/**
	 * Holds one layout per parsed file, in file order until it is sorted; onDestroy calls release
	 * on each entry.
	 */
	LinkedList<CustomLinearLayout> imageIconContainer;
	Serializer serializer;
	Pack readPack;
	List<Seekbar> listOfSeekBars;
	OnPacksIconSelectedListener mCallback;
	LinearLayout.LayoutParams iconParams;

	/**
	 * The icon that was enlarged on start because its TAG matched packTag; it stays null when no
	 * icon matched.
	 */
	CustomLinearLayout viewToanimate;
	String LOGHEAP = "logheap";
	/**
	 * The TAG of the icon last selected through HandlingScaleAndCall; it is null until the first
	 * level-2 selection in this fragment.
	 */
	String tag_icon = null;
	/**
	 * Overwritten with each pack's my_level as files are read, so after the loop it holds the last
	 * file's value.
	 */
	int currentLevel = -1;
	ObjectAnimator scaleX;
	ObjectAnimator scaleY;
	CustomTextView text;
	CustomLinearLayout inMobiAd;
	/**
	 * A dark grey for icon names at rest; SELECTED_COLOR below is the red given to the highlighted
	 * icon's name.
	 */
	int ICON_COLOR = Color.argb(255,65,61,61);
	int SELECTED_COLOR = Color.argb(255,163,0,6);
	View view;
	/**
	 * Implemented by the hosting activity, which onAttach enforces. The first method receives the
	 * nine values stored on the tapped layout, and the second receives the pack ID of a locked
	 * icon.
	 */
	public interface OnPacksIconSelectedListener {
		public void onArticleSelectedinPack(String name, int what_to_do,
				String script_path, int no_of_seekbars,
				List<Seekbar> list_of_seekbars, String address, String folder,
				int seekbar_type, int my_level);

		public void onLockedIconSelected(String ID);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "on create view");
		view = inflater.inflate(R.layout.packfragment_layout, null);
	
		imageContainer_fragment = (LinearLayout) view
				.findViewById(R.id.imageContainer_packfragment);
		
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	
		try 
		{
			// When the fragment is detached, the whole build is skipped and the row stays empty.
			if(getActivity() != null)
			{
				
			// Falls back to 480 px when no width has been stored.
			screenWidth = ((MainActivity) getActivity()).preferenceFile.getInt(
					"screenWidth", 480);

			imageIconContainer = new LinkedList<CustomLinearLayout>();
			
			
			// Looked up in the activity's view tree rather than in this fragment's inflated view.
			packContainer = (LinearLayout) getActivity().findViewById(
					R.id.packsFragment);
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/Roboto-Regular.ttf");
			
			packContainer.setBackgroundResource(R.drawable.linear_bg);
			
			
			String folderName;
			// After a back press or when callChotu is set, the parent of the stored folder is
			// listed, which moves one level up; otherwise the stored folder itself is listed.
			if (((MainActivity) getActivity()).onBackPress
					|| ((MainActivity) getActivity()).callChotu) {
				File f = new File(((MainActivity) getActivity()).preferenceFile
						.getString("folderAddress", ""));
				folderName = f.getParent();
			} else {
				folderName = ((MainActivity) getActivity()).preferenceFile
						.getString("folderAddress", "");
			}
		
			// Icons are square at a ninth of the screen width, with a sixtieth of the width on
			// each side; at 480 px that is 53 px icons with 8 px margins.
			iconParams = new LinearLayout.LayoutParams(screenWidth / 9,
					screenWidth / 9);
			iconParams.setMargins(screenWidth / 60, 0, screenWidth / 60, 0);
			serializer = new Persister();
			
			
			// folderName is appended to the files directory as a plain string, so it must begin
			// with a path separator to name a subfolder.
			getXmlFile = new FilePathIcons(getActivity(), getActivity()
					.getFilesDir() + folderName);

			xmlFiles = getXmlFile.fetchFileforWorkspaceIcons();
		
			// A single mutable options object is reused for every icon bitmap decoded below.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;

			// Each layout is added to the list before its file is parsed, so a null Pack leaves an
			// empty layout that is still sorted and shown. If a parse throws, control jumps to the
			// outer catch before the row receives any icon.
			for (int i = 0; i < xmlFiles.size(); i++) {
				CustomLinearLayout customLayout = new CustomLinearLayout(getActivity());
				
				imageIconContainer.add(customLayout);
				imageIcon = new CustomImageView(getActivity());
				imageName 	=	new CustomTextView(getActivity());
				imageName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.6f);
				imageName.setTypeface(tf);
				imageName.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				imageName.setTextColor(ICON_COLOR);
				
				readPack = serializer.read(Pack.class, xmlFiles.get(i));
				if (readPack != null) 
				{
					
					listOfSeekBars = readPack.getOnclick()
							.getList_of_seekbars();
					currentLevel = readPack.getMy_level();
					imageIconContainer.get(i).setAddress(
							readPack.getMy_address());
					
					imageIconContainer
							.get(i)
							.setBitmap(
									BitmapFactory.decodeFile(getActivity()
											.getFilesDir()
											+ readPack.getIcon_path(),
											 options));
					// setTAG supplies the name that is passed to the callbacks and compared with
					// packTag. setTag with the same name is what findViewWithTag matches in
					// endAnimation and onClick.
					imageIconContainer
							.get(i)
							.setTAG(
									readPack.getIcon_name_default());
					imageIconContainer
					.get(i)
					.setTag(
							readPack.getIcon_name_default());
					imageIconContainer.get(i).setText(
							readPack.getIcon_name());
					imageIconContainer.get(i)
							.setIconName(imageName);
					imageIconContainer.get(i).setIconImage(
							imageIcon);
					imageIconContainer.get(i).setSortOrder(
							readPack.getSort_order());
					imageIconContainer.get(i).setWhat_to_do(
							readPack.getOnclick().getWhat_to_do());
					imageIconContainer.get(i).setMyChildsPlace(
							readPack.getOnclick().getMy_child_place());
					imageIconContainer.get(i).setLocked(
							readPack.getOnclick().isIs_locked());
					imageIconContainer.get(i).setNo_of_Seekbars(
							readPack.getOnclick().getNumber_of_seekbars());
					imageIconContainer.get(i).setList_of_seekbars(
							listOfSeekBars);
					imageIconContainer.get(i).setScript_path(
							readPack.getScript_path());
					imageIconContainer.get(i).setFolderAddress(
							readPack.getFolder_address());
					imageIconContainer.get(i).setSeekbar_type(
							readPack.getOnclick().getSeekbar_type());
					imageIconContainer.get(i).setMy_level(readPack.getMy_level());
					imageIconContainer.get(i).setPackID(readPack.getPack_id());
					// The same LayoutParams instance is shared by every icon.
					imageIcon.setLayoutParams(iconParams);
					imageIconContainer.get(i).addView(imageIcon);
					imageIconContainer.get(i).addView(imageName);
					imageIconContainer.get(i).setOnClickListener(this);
					
					
					// Only the icon whose TAG equals the activity's packTag is highlighted on
					// start; with a null packTag, no icon is highlighted.
					if (((MainActivity) getActivity()).packTag != null) 
					{
						if (imageIconContainer.get(i).getTAG()
								.equals(((MainActivity) getActivity()).packTag)) 
						{
							viewToanimate = imageIconContainer.get(i);
							
							// These locals shadow the scaleX and scaleY fields, so the fields stay null.
							ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewToanimate.getIconImage(), "scaleX",1.2f);
							ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewToanimate.getIconImage(), "scaleY",1.2f);
							// It grows to 1.2 over 150 ms, the same size HandlingScaleAndCall
							// uses, so the later resets to 1.0 return it to normal size.
							scaleX.setDuration(150);
							scaleY.setDuration(150);
							AnimatorSet animatorSet = new AnimatorSet();
							animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
							animatorSet.play(scaleX).with(scaleY);
							animatorSet.start();
							
							// The name turns red only once the enlargement has finished.
							animatorSet.addListener(new AnimatorListenerAdapter() 
							{
								
								@Override 
								public void onAnimationEnd(Animator animation) 
								{
								    super.onAnimationEnd(animation);
								    try
								    {
									viewToanimate.getIconName().setTextColor(SELECTED_COLOR);
								    }
								    catch(Exception e)
								    {
								    	e.printStackTrace();
								    }
								}
							});
							
						}

					}
					
				}

			}
			
			// Sorting happens after every file is read because the list is built in file order;
			// sort orders 3, 0, -1 and -4 end up as 0, 3, -1, -4.
			Collections.sort(imageIconContainer, new SortPacks());
			for(int i=0;i<imageIconContainer.size();i++)
			{
				imageContainer_fragment.addView(imageIconContainer.get(i));
			}
			
			// The slide_in animation's duration is overridden to 250 ms and plays on the whole
			// row.
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in);

			anim.setDuration(250);
			anim.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation)
							{			}

				@Override
				public void onAnimationRepeat(Animation animation) 
				{			}

				@Override
				public void onAnimationEnd(Animation animation) 
				{			}
				});

			if(imageContainer_fragment != null)
			{
				imageContainer_fragment.startAnimation(anim);
			}
			
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/* zero and positive sort orders come first in ascending order, negative ones follow ordered by magnitude */
	public class SortPacks implements Comparator<CustomLinearLayout>
	{
	    /**
	     * A negative result places layout1 first. Any non-negative order beats any negative one;
	     * for example, 0 against -2 returns -1.
	     */
	    public int compare(CustomLinearLayout layout1, CustomLinearLayout layout2)
	    {
	    	if(layout1.getSortOrder() < 0 && layout2.getSortOrder() >= 0 )
	    	{
	    		return 1;
	    	}
	    	else  if(layout1.getSortOrder() >=  0 && layout2.getSortOrder() < 0)
	    	{
	    		return -1;
	    	}
	    	else if(layout1.getSortOrder() < 0 && layout2.getSortOrder() < 0)
	    	{
	    		// Both values are negative, so they are compared by magnitude: -1 against -4 gives
	    		// 1 - 4 = -3, which places -1 before -4.
	    		return Math.abs(layout1.getSortOrder()) - Math.abs(layout2.getSortOrder());
	    	}
	    	else
	    	{
	    		// Both values are zero or positive. A difference of small sort orders such as
	    		// 7 - 2 = 5 gives the ascending order.
	    		return layout1.getSortOrder()-layout2.getSortOrder();
	    	}
	    }
	}

	/* called when the fragment is attached to its activity */
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		try {
			// An activity that does not implement the listener fails here at attach time, with a
			// message naming it.
			mCallback = (OnPacksIconSelectedListener) activity;
	
		} catch (ClassCastException e) {
		
			throw new ClassCastException(activity.toString()
					+ " must implement OnPacksIconSelectedListener");
		}
	}

	/**
	 * Returns the icon tagged with packTag to its rest color and to scale 1.0 over 100 ms. If no
	 * view carries that tag, the null result throws and the exception is printed.
	 */
	public void endAnimation() {
		try {
		if(((MainActivity) getActivity()).packTag  !=  null)
		{
			((CustomLinearLayout)imageContainer_fragment.findViewWithTag(((MainActivity) getActivity()).packTag)).getIconName().setTextColor(ICON_COLOR);
			HandlingScale(((CustomLinearLayout)imageContainer_fragment.findViewWithTag(((MainActivity) getActivity()).packTag)).getIconImage(),1.0f,1.0f,100);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(final View v) {
		// An exception thrown synchronously below resets canBeClicked to true, so taps are not
		// left blocked; exceptions thrown later inside animation callbacks do not reset it.
		try {
			
			// The cast holds because this fragment registers itself as the click listener only on
			// CustomLinearLayout icons.
			Log.i(TAG, " tag of view clicked" + ((CustomLinearLayout) v).getTAG());
			
			// A tap is ignored while canBeClicked is false, and the flag is cleared before any
			// work. This method sets it back to true only in its catch block.
			if (((MainActivity) getActivity()).canBeClicked) 
			{
				((MainActivity) getActivity()).canBeClicked = false;
				if(!(((CustomLinearLayout) v).isLocked()))
				{
				// Only level-2 icons are animated and become tag_icon; every other unlocked level
				// is reported at once.
				if (((CustomLinearLayout) v).getMy_level() == 2) 
				{
					// A null tag_icon means nothing has been picked in this fragment yet. Any
					// highlight still showing comes from the activity's packTag, through
					// viewToanimate; a packTag that matched no icon here leaves it null.
					if (tag_icon == null) 
					{
						if (((MainActivity) getActivity()).packTag != null && viewToanimate != null)
						{
							
							// The start-up highlight first shrinks back to 1.0 over 100 ms. The
							// tapped icon grows only once that shrink ends, so the two never
							// animate together.
							ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewToanimate.getIconImage(), "scaleX",1.0f);
							ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewToanimate.getIconImage(), "scaleY",1.0f);
							scaleX.setDuration(100);
							scaleY.setDuration(100);
							AnimatorSet animatorSet = new AnimatorSet();
							animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
							animatorSet.play(scaleX).with(scaleY);
							animatorSet.start();
							
							
							
							animatorSet.addListener(new AnimatorListenerAdapter() 
							{
								
								@Override 
								public void onAnimationEnd(Animator animation) 
								{
								    try
								    {
										super.onAnimationEnd(animation);
										viewToanimate.getIconName().setTextColor(ICON_COLOR);
										HandlingScaleAndCall(v,1.2f,1.2f,150);
										
										
								    }catch(Exception e)
								    {
								    	e.printStackTrace();
								    }
								}
							});
									
						} 
						else
						{
							// There is no highlight to undo, so the tapped icon grows right away.
							HandlingScaleAndCall(v,1.2f,1.2f,150);
						}

					} 
					else
					{
						((CustomLinearLayout)imageContainer_fragment.findViewWithTag(tag_icon)).getIconName().setTextColor(ICON_COLOR);
						// The previous selection, found through its view tag, shrinks over 100 ms
						// while the tapped icon grows over 300 ms. Both start together, and the
						// callback waits for the longer animation to end.
						HandlingScale(((CustomLinearLayout)imageContainer_fragment.findViewWithTag(tag_icon)).getIconImage(),1.0f,1.0f,100);
						
						HandlingScaleAndCall(v,1.2f,1.2f,300);
								
					}
				} else 
				{
					// Icons below or above level 2 are reported without animation, and tag_icon is
					// left unchanged, so the current highlight remains.
					mCallback.onArticleSelectedinPack(
							((CustomLinearLayout) v).getTAG(),
							((CustomLinearLayout) v).getWhat_to_do(),
							((CustomLinearLayout) v).getScript_path(),
							((CustomLinearLayout) v).getNo_of_Seekbars(),
							((CustomLinearLayout) v).getList_of_seekbars(),
							((CustomLinearLayout) v).getAddress(),
							((CustomLinearLayout) v).getFolderAddress(),
							((CustomLinearLayout) v).getSeekbar_type(),
							((CustomLinearLayout) v).getMy_level());
				}
			}
			else
			{
				// A locked icon reports only its pack ID, whatever its level.
				mCallback.onLockedIconSelected(((CustomLinearLayout) v).getPackID());
			}
				
			}
		} catch (Exception e)
		{
			((MainActivity) getActivity()).canBeClicked = true;
			e.printStackTrace();
		}
	}

	/**
	 * Scales the given image to x and y over ms milliseconds with ease-in and ease-out; the end
	 * listener adds no behavior.
	 */
	public void HandlingScale(final CustomImageView v,float x,float y,long ms) 
	{
		
		try
		{
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX",x);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY",y);
		scaleX.setDuration(ms);
		scaleY.setDuration(ms);
		Log.i("packFragment", "Handling scale");
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.play(scaleX).with(scaleY);
		animatorSet.addListener(new AnimatorListenerAdapter() 
		{
			@Override 
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
		    	
			}
		});
		
		if(animatorSet != null)
		{
			animatorSet.start();
		}
		
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	
	}
	
	
	/**
	 * Scales the icon inside v to x and y. When the animation ends, it reddens v's name, records
	 * v's TAG as tag_icon so the next level-2 tap resets this icon, and then sends v's values to
	 * the activity.
	 */
	public void HandlingScaleAndCall(final View v,float x,float y,long ms) 
	{
		try
		{
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(((CustomLinearLayout) v).getIconImage(), "scaleX",x);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(((CustomLinearLayout) v).getIconImage(), "scaleY",y);
		scaleX.setDuration(ms);
		scaleY.setDuration(ms);
		Log.i("packFragment", "Handling scale and call" );
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.play(scaleX).with(scaleY);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override 
			public void onAnimationEnd(Animator animation){
				super.onAnimationEnd(animation);
				
				try {
			
					((CustomLinearLayout) v).getIconName().setTextColor(SELECTED_COLOR);
					// tag_icon is set before the callback, so it is recorded even if the callback
					// throws.
					tag_icon = ((CustomLinearLayout) v).getTAG();
			    	mCallback.onArticleSelectedinPack(
							((CustomLinearLayout) v).getTAG(),
							((CustomLinearLayout) v).getWhat_to_do(),
							((CustomLinearLayout) v).getScript_path(),
							((CustomLinearLayout) v).getNo_of_Seekbars(),
							((CustomLinearLayout) v).getList_of_seekbars(),
							((CustomLinearLayout) v).getAddress(),
							((CustomLinearLayout) v).getFolderAddress(),
							((CustomLinearLayout) v).getSeekbar_type(),
							((CustomLinearLayout) v).getMy_level());
		    	
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		    	
			}
		});
		
		if(animatorSet != null)
		{
			animatorSet.start();
		}
		
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	
	}
	

	@Override
	public void onResume() 
	{
		Log.i(TAG,"onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		
		Log.i(TAG,"onPause");
	
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG,"onStop");
		
		super.onStop();
	}



	@Override
	public void onDestroy() 
	{
		try 
		{
			Log.i(TAG,"onDestroy");
			
		}
		catch(Exception e)
		{
			
		}
		
		
		// Empties and drops the lists and views held by the fragment so that they are not kept
		// past destruction.
		if (xmlFiles != null) 
		{
			xmlFiles.clear();
			xmlFiles = null;

		}
		if (listOfSeekBars != null) 
		{
			listOfSeekBars.clear();
			listOfSeekBars = null;
		}
		if (viewToanimate != null) 
		{
			if (viewToanimate.getChildCount() > 0) 
			{
				viewToanimate.removeAllViews();
			}
			viewToanimate = null;
		}
		if (packContainer != null) 
		{
			if (packContainer.getChildCount() > 0) 
			{
				packContainer.removeAllViews();
			}
			packContainer = null;
		}
		imageIcon = null;
		imageName = null;
		// Every icon layout built in onActivityCreated is released before the list is emptied.
		if(imageIconContainer != null)
		{
		for(int i = 0;i < imageIconContainer.size();i++)
		{
			imageIconContainer.get(i).release();
			
		}
		imageIconContainer.clear();
		
		}
		 serializer =  null;
		 getXmlFile =  null;
		 readPack =  null;
		
		
		if(imageContainer_fragment != null)
		{
			
			if(imageContainer_fragment.getChildCount() > 0)
			{
				imageContainer_fragment.removeAllViews();
			}
			imageContainer_fragment = null;
			
				
		}
		
		
		mCallback = null;
		iconParams = null;
		LOGHEAP = null;
		scaleX = null;
		scaleY = null;
		tag_icon = null;
		if(inMobiAd != null)
		{
				if(inMobiAd.getChildCount() > 0)
				{
					inMobiAd.removeAllViews();
				}
				inMobiAd = null;
		}
		view = null;
		super.onDestroy();


	}

	@Override
	public void onDestroyView()
	{
	
		super.onDestroyView();
	}
	
	@Override
	public void onDetach()
	{
		
		super.onDetach();
	}
	
	/**
	 * Attaches the activity's native ad to the icon row when one exists. It then styles the text
	 * field like the pack names and labels the inMobiAd layout "Sponsored"; any exception is
	 * printed and ignored.
	 */
	public void attachAdd()
	{
		try
		{
		if(getActivity() != null)
		{
		if(((MainActivity) getActivity()).nativeAd != null )
		{
		
		((MainActivity) getActivity()).nativeAd.attachToView(imageContainer_fragment);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		
		text.setTypeface(tf);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.6f);
		text.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		text.setTextColor(ICON_COLOR);
		
		inMobiAd.setText("Sponsored");
		inMobiAd.setIconName(text);
		inMobiAd.addView(text);
		
		}
		}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Logs native heap and Java heap figures in megabytes under the LOGHEAP tag, with two fraction
	 * digits.
	 */
	public void logHeap(String tag) {
		 
		  // The native sizes are converted to double before dividing by 1048576 bytes per MB, so
		  // fractions survive: 1572864 bytes prints as 1.50.
		  Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
		  Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
		  Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
		 
		  DecimalFormat df = new DecimalFormat();
		  df.setMaximumFractionDigits(2);
		  df.setMinimumFractionDigits(2);
		  Log.d(LOGHEAP,tag +"   debug. =================================");
		  Log.d(LOGHEAP,tag +"   debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
		 
		  // These divisions happen on long values before conversion to Double, so the results are
		  // whole megabytes: 1572864 bytes prints as 1.00.
		  Log.d(LOGHEAP,tag +"   debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
		 }
}
