/*
 * Builds an editing panel from an XML pack description stored under the app's files directory. It
 * reads icon and seekbar definitions, then lays out a row of tinted icons and a stack of labelled
 * seekbars sized from a stored screen width, and slides the panel in. Icon clicks and seekbar
 * moves go to the hosting activity through the listener interface. An icon click can return new
 * progress values, which are pushed back into the seekbars by position. Seekbar ids are offset by
 * 5745 so the handlers can find a bar's row again, and release, run from onDestroy, drops the
 * lists and empties the containers.
 */
package com.ralveno.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Space;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.customview.CustomImageView;
import com.ralveno.customview.CustomSeekbar;
import com.ralveno.customview.CustomTextView;
import com.ralveno.customview.LinearLayoutEditSeekbar;
import com.ralveno.customview.edit.ColorSplashView;
import com.ralveno.finalworkspace.EditActivity;
import com.ralveno.xmlParser.Icon;
import com.ralveno.xmlParser.Pack;
import com.ralveno.xmlParser.Seekbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class EditSeekBarFragment extends Fragment implements OnClickListener, OnSeekBarChangeListener {
	
	   /**
	    * Set in onAttach from the hosting activity and cleared by release, after which the
	    * handlers' calls fail silently inside their catch blocks.
	    */
	   EditActivityUpperViewListener mCallback;
	   
	   //Main elements
	   View rootView;
	   List<Icon> listOfIcons;
	   CustomImageView upperViewIcon;
	   LinearLayout upperImageViewContainer, mainContainer;
	   CustomSeekbar seekbar;
	   CustomTextView seekbarText;	   
	   ArrayList<File> xmlFiles;
	   Serializer serializer;
	   Pack readPack;
	   List<Seekbar> listOfSeekBars;
	   /**
	    * One row per seekbar: index i matches listOfSeekBars index i and seekbar id 5745 + i.
	    */
	   LinkedList<LinearLayoutEditSeekbar> seekbarView;
	   /**
	    * Last array returned by onIconClicked; entry i is applied to row i.
	    */
	   int[] seekbarValues;
	   
	   // Params
	   LayoutParams upperViewImageParams, seekParams, emptyViewParams;
	   LayoutParams emptyParams1, emptyParams2, seekTextParams;
	   	   
       int screenWidth;
       int ICON_COLOR = Color.argb(255, 65,61,61);
       int SELECTED_ICON_COLOR = Color.argb(255, 30,160,180);
       int num_of_seeks;
       boolean zoomClicked = false;
       Space space1, space2;
       	   
	   @Override
       public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		   Log.i("EditSeekbarFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.editseekbar_layout, null);
        return rootView;
	   }
	   
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			if(getActivity() != null) {
			// Falls back to 480 when no width was stored, and every size below scales from this
			// value.
			screenWidth = ((EditActivity)getActivity()).preferenceFile.getInt("screenWidth", 480);
			String filetoFetch = ((EditActivity)getActivity()).preferenceFile.getString("xmlFileAddressEdit","/Workspace/Edit/Pack0/pack.xml");			
			
			mainContainer = ( LinearLayout ) rootView.findViewById(R.id.editseekbarContainer);
			mainContainer.setBackgroundResource(R.drawable.linear_bg);
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
			
			upperImageViewContainer = (LinearLayout)rootView.findViewById(R.id.upperContainerEditSeekbar);
			
			seekParams = new LayoutParams(0,LayoutParams.WRAP_CONTENT,65);
			seekTextParams = new LayoutParams(0,LayoutParams.WRAP_CONTENT,27);
			emptyViewParams = new LayoutParams(0,0,14);
			emptyParams2 = new LayoutParams(0,LayoutParams.WRAP_CONTENT,4);
			
			// The stored path is appended to the files directory as plain text, so it has to begin
			// with a separator.
			File xmlToRead = new File(getActivity().getFilesDir() + filetoFetch);
			seekbarView = new LinkedList<LinearLayoutEditSeekbar>();
			serializer = new Persister();			
			Options options = new Options();
			// One mutable Options object is shared by every icon decode below.
			options.inMutable = true;
			// A missing or malformed file throws here, and the outer catch still re-enables the
			// activity's refresh.
			readPack =  serializer.read(Pack.class,xmlToRead);
			listOfSeekBars = readPack.getOnclick().getList_of_seekbars();
			listOfIcons = readPack.getOnclick().getList_of_icons();
			
			if(listOfSeekBars != null) {
				num_of_seeks = listOfSeekBars.size();
			} else {
				// With no list in the XML, only the count is used; every entry is the same Seekbar
				// instance.
				num_of_seeks = readPack.getOnclick().getNumber_of_seekbars();
				// Only a count: the rows have no name and a default of 0.
				listOfSeekBars = new ArrayList<Seekbar>(Collections.nCopies(num_of_seeks, new Seekbar()));
			}
			//ADDING UPPER ICONS TO THE VIEW.
			
			if(listOfIcons != null) {
			for(int i=0; i < listOfIcons.size(); ++i ) {
				upperViewIcon = new CustomImageView(getActivity());
				// With no seekbars the icons are drawn larger, at an eighth of the width, instead
				// of an eleventh.
				if(num_of_seeks == 0) {
					upperViewImageParams = new LayoutParams(screenWidth/8,screenWidth/8,14);
					upperViewImageParams.setMargins(screenWidth/50, screenWidth/45, screenWidth/50, screenWidth/45);
				} else {
					// Width left after all icons and one small margin each; half of it pads the
					// first icon to move the row toward the centre. Example: width 480 with 4
					// icons gives 43 + 9 = 52 each, 208 in all, spare 272, first left margin 136 +
					// 9 = 145.
					int spareWidth = screenWidth - (listOfIcons.size() * (screenWidth/11  +  screenWidth/50) );
					upperViewImageParams = new LayoutParams(screenWidth/11,screenWidth/11,14);
					if(i == 0) {
						upperViewImageParams.setMargins(spareWidth/2 + screenWidth/50, screenWidth/45, screenWidth/50, screenWidth/45);
					} else {
						upperViewImageParams.setMargins(screenWidth/50, screenWidth/45, screenWidth/50, screenWidth/45);
					}
				}
				upperViewIcon.setLayoutParams(upperViewImageParams);				
				upperViewIcon.setId(i);
				// The tag carries the icon name; onClick compares it and hands it to the activity.
				upperViewIcon.setTag(listOfIcons.get(i).getIcon_name());				
				Bitmap iconBitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + listOfIcons.get(i).getIcon_address(),options);
				upperViewIcon.setImageBitmap(iconBitmap);				
				upperViewIcon.setColorFilter(ICON_COLOR);
				
				// The first icon starts highlighted only when the activity's setColorFilter flag
				// is on.
				if(i == 0 && ((EditActivity)getActivity()).setColorFilter) {					
					upperViewIcon.setColorFilter(SELECTED_ICON_COLOR,PorterDuff.Mode.SRC_ATOP);
				}
								
				upperViewIcon.setOnClickListener(this);
				
				upperImageViewContainer.addView(upperViewIcon);
				}
			}
	       
		   if(num_of_seeks != 0) {
			for(int i=0; i<num_of_seeks; ++i) {
					space1 = new Space(getActivity());
					
					// Vertical gap above and below each row, shrinking as rows are added. Example:
					// width 480, density 2, two bars gives (48 + (8.6 - 27) * 2) / 4 = 2.8, cast
					// to 2 px.
					emptyParams1 = 	new LayoutParams(LayoutParams.MATCH_PARENT,((int)(( 0.1 * screenWidth + (8.6 - 13.5 * num_of_seeks ) * getResources().getDisplayMetrics().density)/(2 * num_of_seeks ))));					
					space1.setLayoutParams(emptyParams1);
					mainContainer.addView(space1);
					
					seekbar = new CustomSeekbar(getActivity());
					seekbar.setMax(100);
					seekbar.setThumb(getResources().getDrawable(R.drawable.thumb_control));
					seekbar.setThumbOffset(1);
					seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.dialog_progress));
					seekbar.setVisibility(View.VISIBLE);
					
					
					seekbarText =  new CustomTextView(getActivity());
					seekbarText.setTypeface(tf);
					seekbarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					seekbarText.setTextColor(ICON_COLOR);
					seekbarText.setLayoutParams(seekTextParams);
					
					LinearLayoutEditSeekbar customLayout = new LinearLayoutEditSeekbar(getActivity());
					// Appended to a list that started empty, so get(i) below returns this layout.
					seekbarView.add(customLayout);					
									
					seekbar.setSeekbarName(listOfSeekBars.get(i).getSeekbar_name());
					seekbarText.setText(listOfSeekBars.get(i).getSeekbar_name());
					// Progress is set before the listener is attached further down, so the default
					// value does not trigger onSeekChanged.
					seekbar.setProgress(listOfSeekBars.get(i).getDefault_value());
					// The stored value is what onStopTrackingTouch reports, so it starts at the
					// default.
					seekbar.setSeekbarValue(listOfSeekBars.get(i).getDefault_value());
					// Id 5745 + i lets the seek handlers subtract 5745 to find this row.
					seekbar.setId(5745 + i);
									
					seekbarView.get(i).setSeekbar(seekbar);
					seekbarView.get(i).setIconName(seekbarText);
					if(listOfIcons != null) {
						// Each row is told the first icon's name as its default selection.
						seekbarView.get(i).setIconClickedDefault(listOfIcons.get(0).getIcon_name());
					}
					seekbar.setOnSeekBarChangeListener(this);
					seekbar.setLayoutParams(seekParams);					
					space2 = new Space(getActivity());					
					space2.setLayoutParams(emptyParams2);
					// Row order is space, label, bar, space, with weights 4, 27, 65 and 4 summing
					// to 100.
					seekbarView.get(i).addView(space2);					
					seekbarView.get(i).addView(seekbarText);
					seekbarView.get(i).addView(seekbar);					
					space2 = new Space(getActivity());					
					space2.setLayoutParams(emptyParams2);
					seekbarView.get(i).addView(space2);
					
					mainContainer.addView(seekbarView.get(i));
					
					space1 = new Space(getActivity());					
					emptyParams1 = 	new LayoutParams(LayoutParams.MATCH_PARENT,((int)(( 0.1 * screenWidth + (8.6 - 13.5 * num_of_seeks ) * getResources().getDisplayMetrics().density)/(2 * num_of_seeks ))));					
					space1.setLayoutParams(emptyParams1);
					mainContainer.addView(space1);
				}
				}
				
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in);
		        // The loaded slide-in animation is forced to 220 ms.
		        anim.setDuration(220);	
		        
		        anim.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Refresh is re-enabled only once the panel has finished sliding in;
						// errors such as a detached activity are ignored.
						try{
						((EditActivity)getActivity()).makeRefreshclickable = true;
						}catch(Exception ex) {}
					}
				});

				if(mainContainer != null)
		            mainContainer.startAnimation(anim);
			}
			}catch(Exception ex) {
				((EditActivity)getActivity()).makeRefreshclickable = true;
				ex.printStackTrace();
			}
        }
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // Fails early with a clear message when the host lacks the interface.
            mCallback = (EditActivityUpperViewListener) activity;
        } catch (ClassCastException ex) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement EditActivityUpperViewListener");
        }
    }
	
	
	
	@Override
	public void onClick(View view) {
		try {
			if ( listOfIcons != null ) {
				for(int i=0; i < upperImageViewContainer.getChildCount(); ++i ) {
					// Exact match on "Zoom" leaves that icon's tint alone while every other icon
					// is reset to the normal colour.
					if(!upperImageViewContainer.getChildAt(i).getTag().equals("Zoom")) {
						((CustomImageView)upperImageViewContainer.getChildAt(i)).setColorFilter(ICON_COLOR,PorterDuff.Mode.SRC_ATOP);
					}
				}
				// With the flag on, the clicked icon is highlighted. Otherwise only the zoom icon,
				// matched case-insensitively, toggles: it is highlighted when the image's zoom
				// flag is still false. The cast needs mainImage to be a ColorSplashView; if not,
				// the exception is swallowed and onIconClicked is skipped.
				if(((EditActivity)getActivity()).setColorFilter) {
					((CustomImageView)view).setColorFilter(SELECTED_ICON_COLOR,PorterDuff.Mode.SRC_ATOP);
				}else
					if(view.getTag().toString().equalsIgnoreCase("zoom")) {
						zoomClicked = true;
						if(! ((ColorSplashView)((EditActivity)getActivity()).mainImage).zoom )
							((CustomImageView)view).setColorFilter(SELECTED_ICON_COLOR,PorterDuff.Mode.SRC_ATOP);
						else
							((CustomImageView)view).setColorFilter(ICON_COLOR,PorterDuff.Mode.SRC_ATOP);
					}
				
			}
			// The activity decides the new progress values for the clicked icon's name, or returns
			// null to leave the bars as they are.
			seekbarValues = mCallback.onIconClicked(view.getTag().toString());
			if(seekbarValues != null) {
				for(int i=0; i < seekbarValues.length; ++i) {
					// Each setProgress fires onProgressChanged, so the activity hears back about
					// every changed row. An array longer than the row list throws partway, and the
					// rows already set keep their values.
					seekbarView.get(i).getSeekbar().setProgress(seekbarValues[i]);
				}
			}
		} catch(Exception ex) {}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		try{
		// The id offset maps the bar back to its row; a bar without such an id throws and is
		// ignored.
		Log.i("EditSeekBarFragment", "seekbar name on progress changed" + seekbarView.get(seekBar.getId() -5745).getSeekbar().getSeekbarName() );
		// Keeps the latest value so the stop-tracking report can send it.
		seekbarView.get(seekBar.getId() -5745).getSeekbar().setSeekbarValue(progress);
		// Reported on every change, whether it came from the user or from code.
		mCallback.onSeekChanged(seekbarView.get(seekBar.getId() -5745).getSeekbar().getSeekbarName(),progress,"progressChanged");
		} catch(Exception ex) {}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try{
		Log.i("EditSeekBarFragment", "seekbar name onStopTracking touch" + seekbarView.get(seekBar.getId() -5745).getSeekbar().getSeekbarName() );
		// Sends the last stored value once the drag ends, tagged "stopTracking".
		mCallback.onSeekChanged(seekbarView.get(seekBar.getId() -5745).getSeekbar().getSeekbarName(),seekbarView.get(seekBar.getId() -5745).getSeekbar().getSeekbarValue(),"stopTracking");
		}catch(Exception ex) {
		}
	}
	
	
	
	public void release() {
		try{
		if(listOfSeekBars != null) {
			// Clearing empties the list objects obtained from the pack, not just this fragment's
			// references.
			listOfSeekBars.clear();
			listOfSeekBars = null;
		}
		if(listOfIcons != null) {
			listOfIcons.clear();
			listOfIcons = null;
		}
		
		if(seekbarView != null) {
			seekbarView.clear();
			seekbarView = null;
		}
		
		if(xmlFiles != null) {
			xmlFiles.clear();
			xmlFiles = null;
		}
		if(seekbarText != null) {
			seekbarText = null;
		}
		
		if(seekbar != null) {
			seekbar = null;
		}
		if(upperViewIcon != null) {
			upperViewIcon = null;
		}
		
		if(mCallback != null) {
			mCallback = null;
		}
		
		if(serializer != null) {
			serializer = null;
		}
		
		if(readPack != null) {
			readPack = null;
		}
		
		if(upperImageViewContainer!= null) {
			// Detaches the icons and rows so the views and their bitmaps are no longer held by the
			// containers.
			upperImageViewContainer.removeAllViews();
		}
		
		if(mainContainer != null) {
			mainContainer.removeAllViews();
		}
		
		space1 = null;
		space2 = null;
		
		if(rootView != null ) {
			rootView = null;					
		}
		
		 Log.i("EditSeekbarFragment", "onDestroy"); 
		} catch(Exception ex) {}
	}
	
	@Override
	public void onDestroy() {
		// Runs before the framework's own teardown.
		release();
		super.onDestroy();
	}
	
	//Interface To Communicate Between Activty and Fragment
		public interface EditActivityUpperViewListener {
			/**
			 * tracking is "progressChanged" for each step or "stopTracking" when a drag ends.
			 */
			void onSeekChanged(String seekName, int progress, String tracking);
			/**
			 * Returns one progress value per seekbar row in order, or null to change none.
			 */
			int[] onIconClicked(String iconName);
		}
		
}
