package com.ralveno.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.customview.CustomImageView;
import com.ralveno.customview.CustomLinearforType2;
import com.ralveno.customview.CustomSeekbar;
import com.ralveno.customview.CustomTextView;
import com.ralveno.customview.LinearLayoutEditSeekbar;
import com.ralveno.finalworkspace.MainActivity;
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

/**
 * Seekbar Fragment of type2 showing icons, a drop down text and seekbars
 * described in the pack xml file.
 */
public class SeekBarType2Fragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	// call back to implement onSeekbChanged type 2
	OnDropDownSelected mCallback;

	Serializer serializer; // used to read the xml file
	Pack readPack; // refers to root of xmlfile
	View view; // used to inflate layout
	int screenWidth, screenHeight; // used to store screenWidth and screenHeight
	LinearLayout.LayoutParams seekParams, emptyParams1, emptyParams2; // various
																		// layout
																		// parameters
																		// set
																		// to
																		// adjust
																		// elements
																		// of
																		// layout
	LinearLayout.LayoutParams upperViewTextParams, upperViewImageParams,
			emptyViewParams, dropDownTextParams, imageParams; // various layout parameters
													// set to adjust the icons
													// and textbox
	LinearLayout.LayoutParams seekTextParams; // layout parameters set to adjust
												// the textbox of seekbar
	List<Seekbar> listOfSeekBars; // stores the list of all seekbars
											// described in xml
	List<Icon> listOfIcons; // stores the list of all icons described in xml
	List<String> dropDownList; // stores the list of all dropDown described in
								// xml
	int num_of_seeks; // used to store number of seekbars in every child
	public int seekbarProgress; // used to store seekbar progress to display when
								// short pressed
	CustomSeekbar seekbar; // used to show seekbar
	CustomTextView seekbarText, dropDownText; // used to show textbox beside
												// seekbar and the drop down text
	Space space1, space2; // empty space views to adjust seekbars in
									// layout
	LinearLayout container; // container of this view to be inflated in
									// container layout of MainActivity
	String TAG = "SeekBarType2";// log cat string
	/**
	 * Holds one row per seekbar, in creation order. The index of a row equals its seekbar id minus
	 * 7745.
	 */
	LinkedList<LinearLayoutEditSeekbar> viewToAddforSeekbar;
	CustomLinearforType2 firstChild;
	CustomImageView icon;
	CustomImageView imageIconSmall, imageIconLarge;// used to show icons
													// described in xml
	ArrayList<File> xmlFiles;
	int ICON_COLOR = Color.argb(255, 65, 61, 61); // color of icons to be shown
													// in layout of this
													// fragment

	/**
	 * Interface to pass the string/value from Seekbar Fragment to MainActivity
	 * when seekbar is changed.
	 */
	public interface OnDropDownSelected {

		public void onDropDownSelectedListener(List<String> dropDownList);

		/**
		 * whichEvent is "progressChange" or "stopTrack" for seekbars. Icon and blend mode actions
		 * pass -1000 as the value, with a null path and event.
		 */
		public void onSeekBarChangedType2(String seekbarName, int seekbarValue,
				String scriptPath, String whichEvent);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		// The layout is inflated without a parent, so its root layout parameters are not applied.
		view = inflater.inflate(R.layout.seekbar_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Any failure while building is only printed, and the container keeps the views added up
		// to that point.
		try {

			// first we set data according to xml file
			if (getActivity() != null) {
				// get the path of the xml file which is to be fetched
				String filetoFetch = ((MainActivity) getActivity())
						.preferenceFile.getString(
								"xmlFileAddress",
								"/Workspace/Artistic/Sketch/Child1/pack.xml");
				screenWidth = ((MainActivity) getActivity()).preferenceFile
						.getInt("screenWidth", 480);
				screenHeight = ((MainActivity) getActivity())
						.preferenceFile.getInt("screenHeight", 640);

				container = (LinearLayout) view
						.findViewById(R.id.seekbarContainer);
				container.setBackgroundResource(R.drawable.seek_bg);

				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/Roboto-Regular.ttf");
				// adjust the layout parameters according to screen
				dropDownTextParams = new LinearLayout.LayoutParams(
						(screenWidth * 50) / 175, screenWidth / 9);
				// Row weights are spacer 5, name 25, seekbar 65 and spacer 5, which add up to 100.
				// The widths are 0 so that the weights decide the sizes.
				seekParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 65f);
				seekTextParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 25f);
				emptyParams2 = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
				upperViewImageParams = new LinearLayout.LayoutParams(
						screenWidth / 9, screenWidth / 9);
				upperViewTextParams = new LinearLayout.LayoutParams(
						screenWidth / 9, screenWidth / 9);
				emptyViewParams = new LinearLayout.LayoutParams(0, 0, 1f);

				// The stored path is added directly to the files directory, so it must begin with
				// "/".
				File xmlToRead = new File(getActivity().getFilesDir()
						+ filetoFetch);

				viewToAddforSeekbar = new LinkedList<LinearLayoutEditSeekbar>();
				serializer = new Persister();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bitmaps decoded with these options are mutable.
				options.inMutable = true;
				// read the xml file into Customizable class 'readPack'
				readPack = serializer.read(Pack.class, xmlToRead);
				// create a list 'listOfSeekBars' to store seekbar list from xml
				// file
				listOfSeekBars = readPack.getOnclick().getList_of_seekbars();
				// create a list 'listOfIcons' to store icon list from xml file
				listOfIcons = readPack.getOnclick().getList_of_icons();
				// create a list 'dropDownList' to store dropDown list from xml
				// file
				dropDownList = readPack.getOnclick().getList_of_dropdowns();
				// view which holds the icons and textbox
				firstChild = new CustomLinearforType2(getActivity());
				dropDownText = new CustomTextView(getActivity());
				dropDownText.setTag("dropDownText");
				dropDownText.setTypeface(tf);
				dropDownText.setGravity(Gravity.CENTER);
				dropDownText
						.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				dropDownText.setLayoutParams(dropDownTextParams);

				// take the number of seekbars from the seekbar list if present,
				// otherwise from the count given in the xml
				if (listOfSeekBars != null) {
					// set number of seekbar in this fragment
					num_of_seeks = listOfSeekBars.size();
				} else {
					num_of_seeks = readPack.getOnclick().getNumber_of_seekbars();
					// only a count: the rows have no name and a default of 0
					listOfSeekBars = new ArrayList<Seekbar>(Collections.nCopies(num_of_seeks, new Seekbar()));
				}

				// if number of icons is greater than 0, then some icons are
				// there in this pack
				if (listOfIcons != null) {
					// for loop according to number of icons
					for (int i = 0; i < listOfIcons.size(); i++) {

						icon = new CustomImageView(getActivity());
						icon.setColorFilter(ICON_COLOR);
						// set layout parameter for iconview
						if (num_of_seeks != 0) {
							// One params object is shared by all icons here. With width 480, the
							// side margins are 9 px and the top and bottom margins are 13 px.
							upperViewImageParams.setMargins(screenWidth / 50,
									screenWidth / 36, screenWidth / 50,
									screenWidth / 36);
							dropDownTextParams.setMargins(screenWidth / 50,
									screenWidth / 36, 0, screenWidth / 36);

						}
						if (num_of_seeks == 0) {
							// With no seekbars, each icon gets its own bigger params of
							// screenWidth/7, which is 68 px at width 480, with margins of 19 px.
							upperViewImageParams = new LinearLayout.LayoutParams(screenWidth / 7, screenWidth / 7);
							upperViewImageParams.setMargins(screenWidth / 50,
									screenWidth / 25, screenWidth / 50,
									screenWidth / 25);
							dropDownTextParams.setMargins(0,
									screenWidth / 25, 0, screenWidth / 25);

						}

						icon.setLayoutParams(upperViewImageParams);

						// set data to identify on click
						icon.setTag(listOfIcons.get(i).getIcon_name());
							firstChild
									.setBitmap(BitmapFactory.decodeFile(
											getActivity().getFilesDir()
													+ listOfIcons.get(i)
															.getIcon_address(), options));
							
							firstChild.setImage(icon);
							// set on click listener to this icon
							icon.setOnClickListener(this);
							// add icon view to firstChild view
							firstChild.addView(icon);
					}
				}
				if (dropDownList != null) {

					for (int i = 0; i < dropDownList.size(); i++) {
						// Text already held by the activity takes priority over the first xml
						// entry. Each pass sets the same text, and the view is added only once,
						// after the loop.
						if (((MainActivity) getActivity()).dropDownText != null) {
							dropDownText
									.setText(((MainActivity) getActivity()).dropDownText);
						} else {
							dropDownText.setText(dropDownList.get(0));
						}

						if (num_of_seeks == 0) {
							upperViewTextParams = new LinearLayout.LayoutParams(screenWidth/7, screenWidth/7);
							
							upperViewTextParams.setMargins(0,
									screenWidth / 25, 0, screenWidth / 25);

						}

						if (num_of_seeks == 1) {
							upperViewTextParams.setMargins(0,
									screenWidth / 36, screenWidth / 80, screenWidth / 36);
						} else {
							upperViewTextParams.setMargins(0, 0,
									screenWidth / 80, 0);
						}
						dropDownText.setGravity(Gravity.CENTER);
						dropDownText.setBackgroundResource(R.drawable.drop_downtext_bg);
						dropDownText.setTextColor(ICON_COLOR);
						dropDownText.setOnClickListener(this);
					}
					firstChild.addView(dropDownText);
				}
				// The icon row and the drop down text are shown only when the xml lists icons.
				if (listOfIcons != null) {
					container.addView(firstChild);
				}
				
				if (num_of_seeks != 0) {
					for(int i=0; i< num_of_seeks; i++)
					{
						seekbar = new CustomSeekbar(getActivity());

						// set max value for seekbar
						seekbar.setMax(100);
						// get the thumb to be placed for seekbar
						seekbar.setThumb(getResources().getDrawable(R.drawable.thumb_control));
						// offset of the thumb in pixels
						seekbar.setThumbOffset(1);
						// set the seekbar color
						seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.dialog_progress));
						seekbar.setVisibility(View.VISIBLE);
						// set the layout params to adjust the appearance
						seekbar.setLayoutParams(seekParams);

						// initialize the text box which shows the seekbar name
						seekbarText = new CustomTextView(getActivity());

						seekbarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						seekbarText.setTypeface(tf);
						seekbarText.setTextColor(ICON_COLOR);
						// set layout params
						seekbarText.setLayoutParams(seekTextParams);

						LinearLayoutEditSeekbar customLayout = new LinearLayoutEditSeekbar(
								getActivity());

						// The row is added before get(i) is used, so row i always belongs to
						// seekbar i.
						viewToAddforSeekbar.add(customLayout);
						// set the seekbar name accordingly as given in xmlfile
						seekbar.setSeekbarName(listOfSeekBars.get(i).getSeekbar_name());
						// set id for every seekbar
						seekbar.setId(i + 7745);
						if(!((MainActivity) getActivity())
								.firstTimeLaunchMain)
						{
							if(((MainActivity) getActivity())
									.is_settingsClicked)
							{
							// A stored value of -10000 marks a seekbar with no saved position, so
							// it falls back to the xml default. Saved values are restored only
							// when the activity is past its first launch and settings were
							// clicked; in every other case the default is used.
							if(((MainActivity) getActivity()).seekValuesMain[i] == -10000)
							{
							seekbar.setProgress(listOfSeekBars.get(i).getDefault_value());
							seekbar.setSeekbarValue(listOfSeekBars.get(i).getDefault_value());	
							}
							else
							{
							seekbar.setProgress(((MainActivity) getActivity()).seekValuesMain[i]);								
							seekbar.setSeekbarValue(((MainActivity) getActivity()).seekValuesMain[i]);								
							}							
							}
							else
							{
								seekbar.setProgress(listOfSeekBars.get(i).getDefault_value());
								seekbar.setSeekbarValue(listOfSeekBars.get(i).getDefault_value());
							}
						}
						else
						{
							seekbar.setProgress(listOfSeekBars.get(i)
									.getDefault_value());
							seekbar.setSeekbarValue(listOfSeekBars.get(i)
									.getDefault_value());
						}

						seekbarText.setText(listOfSeekBars.get(i).getSeekbar_name());
						
						viewToAddforSeekbar.get(i).setScriptPath(readPack.getScript_path());
						viewToAddforSeekbar.get(i).setSeekbar(seekbar);
						viewToAddforSeekbar.get(i).setIconName(seekbarText);

						space2 = new Space(getActivity());
						space2.setLayoutParams(emptyParams2);
						viewToAddforSeekbar.get(i).addView(space2);

						// set change listener for seekbar
						seekbar.setOnSeekBarChangeListener(this);

						viewToAddforSeekbar.get(i).addView(seekbarText);
						viewToAddforSeekbar.get(i).addView(seekbar);

						space2 = new Space(getActivity());
						space2.setLayoutParams(emptyParams2);
						viewToAddforSeekbar.get(i).addView(space2);

						// decide about space to be shown according to option
						if (num_of_seeks == 1) {
							space1 = new Space(getActivity());
							emptyParams1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, (screenHeight / 34));
							space1.setLayoutParams(emptyParams1);
							container.addView(space1);

						} else {
							space1 = new Space(getActivity());
							emptyParams1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth / 80));
							space1.setLayoutParams(emptyParams1);
							container.addView(space1);
						}

						// view which holds the seekbar
						// add the seekbarView to container for view
						container.addView(viewToAddforSeekbar.get(i));
						// decide about space to be shown according to option
						if (num_of_seeks == 1) {
							space1 = new Space(getActivity());
							emptyParams1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, (screenHeight / 34));
							space1.setLayoutParams(emptyParams1);
							container.addView(space1);

						} else {
							space1 = new Space(getActivity());
							emptyParams1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth / 80));
							space1.setLayoutParams(emptyParams1);
							container.addView(space1);
						}
					
						
					}
				}
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_in);
				// This duration replaces the one given in the animation resource.
				anim.setDuration(250);
				container.startAnimation(anim);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Failing here at attach time makes a missing interface show up at once, not on the
			// first click.
			mCallback = (OnDropDownSelected) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDropDownSelected");
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// act according to the tag of the clicked view
			if (v.getTag().toString().contains("dropDownText")) {
				mCallback.onDropDownSelectedListener(dropDownList);
			}

			else if (v.getTag().toString().contains("FlipX")) {
				mCallback.onSeekBarChangedType2("flip-X", -1000, null, null);
			}

			else if (v.getTag().toString().contains("FlipY")) {
				mCallback.onSeekBarChangedType2("flip-Y", -1000, null, null);
			}

			else if (v.getTag().toString().contains("RotationX")) {
				mCallback.onSeekBarChangedType2("rotation-Clock", -1000, null,
						null);
			}

			else if (v.getTag().toString().contains("RotationY")) {
				mCallback.onSeekBarChangedType2("rotation-Anticlock", -1000,
						null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try {
			if (getActivity() != null) {
				seekbarProgress = progress;
				// store the seek value in the activity
				((MainActivity) getActivity()).seekValuesMain[seekBar.getId() - 7745] = progress;
				Log.i(TAG, "onProgressChanged seekbar name"
						+ viewToAddforSeekbar
								.get(seekBar.getId() - 7745).getSeekbar()
								.getSeekbarName());

				// find the seekbar by its id and pass its name and value on
				if ("opacity".equalsIgnoreCase(viewToAddforSeekbar.get(seekBar.getId() - 7745)
						.getSeekbar().getSeekbarName())) {
					mCallback
							.onSeekBarChangedType2("opacity", seekbarProgress,
									null, "progressChange");
				} else {
					mCallback.onSeekBarChangedType2(viewToAddforSeekbar
							.get(seekBar.getId() - 7745).getSeekbar()
							.getSeekbarName(), progress, viewToAddforSeekbar
							.get(seekBar.getId() - 7745).getScriptPath(),
							"progressChange");
				}

				// The value is stored after the callback, so onStopTrackingTouch later reports the
				// last progress seen here.
				viewToAddforSeekbar.get(seekBar.getId() - 7745).getSeekbar()
						.setSeekbarValue(progress);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {

			// find the seekbar by its id and pass its name and stored value on
			Log.i(TAG, "onStopTrackingTouch seekbar name"
					+ viewToAddforSeekbar
							.get(seekBar.getId() - 7745).getSeekbar()
							.getSeekbarName());

			// This sends the value stored by onProgressChanged, tagged "stopTrack", so the
			// activity can tell the end of a drag from the steps during it.
			mCallback
					.onSeekBarChangedType2(viewToAddforSeekbar
							.get(seekBar.getId() - 7745).getSeekbar()
							.getSeekbarName(), viewToAddforSeekbar
							.get(seekBar.getId() - 7745).getSeekbar()
							.getSeekbarValue(), viewToAddforSeekbar
							.get(seekBar.getId() - 7745).getScriptPath(),
							"stopTrack");
		} catch (Exception e) {
		}

	}

	public void updateText(String blendmodeName)
	{
		try {
			if(dropDownText!=null)
			{
			// The text is cleared first and then set, and the activity is told of the new blend
			// mode with the marker value -1000.
			dropDownText.setText(null);
			dropDownText.setText(blendmodeName);
			}
			mCallback.onSeekBarChangedType2("blendmode-"+blendmodeName, -1000,
					null, null);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			if (listOfSeekBars != null) {
				listOfSeekBars.clear();
				listOfSeekBars = null;
			}
			if (viewToAddforSeekbar != null) {
				viewToAddforSeekbar.clear();
				viewToAddforSeekbar = null;
			}
			if (xmlFiles != null) {
				xmlFiles.clear();
				xmlFiles = null;
			}
			if (listOfIcons != null) {
				listOfIcons.clear();
				listOfIcons = null;
			}

			if (dropDownList != null) {
				dropDownList.clear();
				dropDownList = null;
			}

			space1 = null;
			space2 = null;

			Log.i(TAG, "ondestroy");
		} catch (Exception e) {

		}
		// super.onDestroy is outside the try, so it runs even if clearing the lists fails.
		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			Log.i(TAG, "onPause");
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			Log.i(TAG, "onResume");
		} catch (Exception e) {
		}
		super.onResume();

	}
}
