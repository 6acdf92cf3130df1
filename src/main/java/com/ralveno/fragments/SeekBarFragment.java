/*
 * Builds a panel of labelled seekbar rows from a pack XML file and forwards each slider change to
 * the host activity. The pack's path comes from the host activity's preferences. onAttach stores
 * the activity as the listener, onCreateView inflates the layout, and onActivityCreated parses the
 * pack with Simple XML and adds one row per seekbar, with spacers between rows. Each seekbar's id
 * is 6745 plus its row index; the progress callbacks subtract that base to find the row in
 * viewToAdd and the slot in the activity's seekValuesMain array, which they keep updated. A row
 * starts from its saved value when the activity is past its first launch and is_settingsClicked is
 * set, and otherwise from the XML default.
 */
package com.ralveno.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.customview.CustomSeekbar;
import com.ralveno.customview.CustomTextView;
import com.ralveno.customview.LinearLayoutEditSeekbar;
import com.ralveno.finalworkspace.MainActivity;
import com.ralveno.xmlParser.Pack;
import com.ralveno.xmlParser.Seekbar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SeekBarFragment extends Fragment implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Last progress value reported by onProgressChanged, whichever row it came from.
	 */
	public int seekbarProgress;

	LinearLayout container;

	LinearLayout.LayoutParams seekParams, seekTextParams,
			emptyParams1, emptyParams2;

	Space space1, space2;
	View view;

	CustomSeekbar seekbar;
	CustomTextView seekbarText;

	String TAG = "SeekBarFragment";
	List<Seekbar> listOfSeekBars;
	int num_of_seeks;
	String LOGHEAP = "logheap";
	int ICON_COLOR = Color.argb(255, 65, 61, 61);
	Pack readPack;
	int screenWidth, screenHeight;

	ArrayList<File> xmlFiles;
	/**
	 * One row layout per seekbar, in XML order; an index here equals a seekbar id minus 6745,
	 * which every listener callback relies on.
	 */
	LinkedList<LinearLayoutEditSeekbar> viewToAdd;
	Serializer serializer;

	/*
	 * The callback Object
	 */
	onProgressChangedSeekBarType1Listener mCallback;

	/**
	 * The first argument is the seekbar name or "opacity", and the last is "progressChange" or
	 * "stopTrack"; the script path is null for opacity changes.
	 */
	public interface onProgressChangedSeekBarType1Listener {
		public void onProgressChangedType1(String progressAction,
				int progressValue, String scriptPath, String type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because onActivityCreated looks up the seekbar container inside it.
		view = inflater.inflate(R.layout.seekbar_layout, null);
		return view;
	}

	/*
	 * Reads the pack xml and builds one seekbar row for each of its seekbars
	 * 
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			if (getActivity() != null) {

				// The stored path is relative and is appended to the app's files directory below;
				// the default is used only when the preference is absent.
				String filetoFetch = ((MainActivity) getActivity()).preferenceFile
						.getString("xmlFileAddress",
								"/Workspace/Artistic/Sketch/Child1/pack.xml");

				// Screen size is used only to compute spacer heights, with defaults of 480x640
				// when unset.
				screenWidth = ((MainActivity) getActivity()).preferenceFile
						.getInt("screenWidth", 480);
				screenHeight = ((MainActivity) getActivity()).preferenceFile
						.getInt("screenHeight", 640);
				Typeface tf = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/Roboto-Regular.ttf");

				container = (LinearLayout) view
						.findViewById(R.id.seekbarContainer);

				container.setBackgroundResource(R.drawable.seek_bg);

				
				  // Widths are 0 so the weights share out the row: spacer 5, label 25, seekbar 65
				  // and spacer 5, summing to 100.
				  seekParams = new LinearLayout.LayoutParams(0,
				  LayoutParams.WRAP_CONTENT, 65.0f); 
				  seekTextParams = new
				  LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 25.0f);
				  emptyParams2 = new LinearLayout.LayoutParams(0,
				  LayoutParams.WRAP_CONTENT, 5.0f);
				 

				File xmlToRead = new File(getActivity().getFilesDir()
						+ filetoFetch);

				viewToAdd = new LinkedList<LinearLayoutEditSeekbar>();
				serializer = new Persister();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inMutable = true;
				// Throws on a missing or malformed file; the catch at the end then leaves the
				// container empty and skips the animation.
				readPack = serializer.read(Pack.class, xmlToRead);

				listOfSeekBars = (readPack.getOnclick().getList_of_seekbars());
				// A pack lists its seekbars either explicitly or only as a count.
				if (listOfSeekBars != null) {
					num_of_seeks = listOfSeekBars.size();
				} else {
					// nCopies puts the same Seekbar instance in every slot.
					num_of_seeks = readPack.getOnclick().getNumber_of_seekbars();
					// Only a count: the rows have no name and a default of 0.
					listOfSeekBars = new ArrayList<Seekbar>(Collections.nCopies(num_of_seeks, new Seekbar()));
				}

				for (int i = 0; i < num_of_seeks; i++) {

					seekbar = new CustomSeekbar(getActivity());
					// Opacity rows get a range of 0 to 255 and all others 0 to 100; calling
					// equalsIgnoreCase on the constant means a null name gets 100.
					if ("opacity".equalsIgnoreCase(listOfSeekBars.get(i)
							.getSeekbar_name()))
						seekbar.setMax(255);
					else
						seekbar.setMax(100);
					seekbar.setThumb(getResources().getDrawable(
							R.drawable.thumb_control));
					seekbar.setThumbOffset(1);
					seekbar.setProgressDrawable(getResources().getDrawable(
							R.drawable.dialog_progress));
					seekbar.setVisibility(View.VISIBLE);
					seekbarText = new CustomTextView(getActivity());

					seekbarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					seekbarText.setTypeface(tf);
					seekbarText.setTextColor(getResources().getColor(
							R.color.iconColor));
					seekbarText.setLayoutParams(seekTextParams);
					LinearLayoutEditSeekbar customLayout = new LinearLayoutEditSeekbar(
							getActivity());
					viewToAdd.add(customLayout);
					// Every row gets the same script path, taken from the pack.
					viewToAdd.get(i).setScriptPath(
							readPack.getScript_path());
					seekbarText.setText(listOfSeekBars.get(i).getSeekbar_name());
					seekbar.setSeekbarName(listOfSeekBars.get(i)
							.getSeekbar_name());

					// the row index is recovered from the id in the listener callbacks
					seekbar.setId(6745 + i);

					// A value of -10000 in seekValuesMain marks a row with no saved value;
					// seekValuesMain must have at least num_of_seeks entries, or the exception
					// aborts the remaining rows.
					if (!((MainActivity) getActivity()).firstTimeLaunchMain
							&& ((MainActivity) getActivity()).is_settingsClicked) {
						if (((MainActivity) getActivity()).seekValuesMain[i] == -10000) {
							seekbar.setProgress(listOfSeekBars.get(i)
									.getDefault_value());
							seekbar.setSeekbarValue(listOfSeekBars.get(i)
									.getDefault_value());
						} else {
							seekbar.setProgress(((MainActivity) getActivity()).seekValuesMain[i]);
							seekbar.setSeekbarValue(((MainActivity) getActivity()).seekValuesMain[i]);
						}
					} else {
						seekbar.setProgress(listOfSeekBars.get(i)
								.getDefault_value());
						seekbar.setSeekbarValue(listOfSeekBars.get(i)
								.getDefault_value());
					}

					viewToAdd.get(i).setIconName(seekbarText);
					viewToAdd.get(i).setSeekbar(seekbar);
					seekbar.setLayoutParams(seekParams);
					// Attached after the start value is set, so the initial setProgress does not
					// reach onProgressChanged or overwrite seekValuesMain.
					seekbar.setOnSeekBarChangeListener(this);

					space2 = new Space(getActivity());
					space2.setLayoutParams(emptyParams2);
					viewToAdd.get(i).addView(space2);

					viewToAdd.get(i).addView(seekbarText);

					viewToAdd.get(i).addView(seekbar);
					space2 = new Space(getActivity());
					space2.setLayoutParams(emptyParams2);
					viewToAdd.get(i).addView(space2);

					// For one row the spacer is screenHeight/13.5, e.g. 640/13.5 = 47.4, giving 47
					// px. For n rows it is (screenWidth*0.202 + density*(17.2 - 11n)) / 2n; with
					// width 480, density 1.5 and n = 2 that is (96.96 - 7.2) / 4 = 22.44, giving
					// 22 px.
					if (num_of_seeks == 1) {
						space1 = new Space(getActivity());
						emptyParams1 = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								(int) (screenHeight / 13.5));
					} else {
						space1 = new Space(getActivity());
						emptyParams1 = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								(int) ((screenWidth * 0.202 + getResources()
										.getDisplayMetrics().density * (17.2 - num_of_seeks * 11)) / (2 * num_of_seeks)));
					}
					space1.setLayoutParams(emptyParams1);

					// Each row gets a spacer above and below, so adjacent rows are separated by
					// two spacers.
					container.addView(space1);

					container.addView(viewToAdd.get(i));

					if (num_of_seeks == 1) {
						space1 = new Space(getActivity());
						emptyParams1 = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								(int) (screenHeight / 13.5));
					} else {
						space1 = new Space(getActivity());
						emptyParams1 = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								(int) ((screenWidth * 0.202 + getResources()
										.getDisplayMetrics().density * (17.2 - num_of_seeks * 11)) / (2 * num_of_seeks)));
					}
					space1.setLayoutParams(emptyParams1);

					container.addView(space1);
				}
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_in);
				// The fixed 250 ms replaces whatever duration the slide_in resource declares.
				anim.setDuration(250);
				container.startAnimation(anim);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Make sure that container Activity implements the callback interface
		try {
			// A host that does not implement the interface fails here, at attach time, with a
			// message naming the activity.
			mCallback = (onProgressChangedSeekBarType1Listener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onProgressChangedSeekBarType1Listener");
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try {
			if (getActivity() != null) {
				seekbarProgress = progress;
				((MainActivity) getActivity()).seekValuesMain[seekBar.getId() - 6745] = progress;
				Log.i("SeekbarFragment",
						"seekbar name in progress changed"
								+ viewToAdd.get(seekBar.getId() - 6745)
										.getSeekbar().getSeekbarName());
				// Opacity is reported under the fixed action "opacity" with no script path; every
				// other row reports its own name and the pack's script path.
				if ("opacity".equalsIgnoreCase(viewToAdd.get(seekBar.getId() - 6745)
						.getSeekbar().getSeekbarName()))
					mCallback.onProgressChangedType1("opacity", progress, null,
							"progressChange");
				else
					mCallback.onProgressChangedType1(viewToAdd
							.get(seekBar.getId() - 6745).getSeekbar()
							.getSeekbarName(), progress, viewToAdd
							.get(seekBar.getId() - 6745).getScriptPath(),
							"progressChange");

				// Stores the progress on the row's seekbar so that onStopTrackingTouch can report
				// it.
				viewToAdd.get(seekBar.getId() - 6745).getSeekbar()
						.setSeekbarValue(progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The null check covers only the log call.
		if (mCallback != null)
			Log.i("SeekbarFragment",
					"seekbar name in onStopTrackTouch"
							+ viewToAdd.get(seekBar.getId() - 6745)
									.getSeekbar().getSeekbarName());
		// Reports the value last stored by onProgressChanged with type "stopTrack", separate from
		// the "progressChange" calls made during the drag.
		mCallback.onProgressChangedType1(viewToAdd.get(seekBar.getId() - 6745)
				.getSeekbar().getSeekbarName(), viewToAdd.get(
				seekBar.getId() - 6745).getSeekbar().getSeekbarValue(),
				viewToAdd.get(seekBar.getId() - 6745).getScriptPath(),
				"stopTrack");
	}

	/**
	 * Logs native heap figures from Debug and Java heap figures from Runtime, in megabytes with
	 * two decimals.
	 */
	public void logHeap(String tag) {
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())
				/ new Double((1024 * 1024));
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		Log.d(LOGHEAP, tag + "   debug. =================================");
		Log.d(LOGHEAP, tag + "   debug.heap native: allocated "
				+ df.format(allocated) + "MB of " + df.format(available)
				+ "MB (" + df.format(free) + "MB free)");

		// The Runtime values are divided as longs before formatting, so they print as whole
		// megabytes such as "12.00".
		Log.d(LOGHEAP,
				tag
						+ "   debug.memory: allocated: "
						+ df.format(new Double(Runtime.getRuntime()
								.totalMemory() / 1048576))
						+ "MB of "
						+ df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576))
						+ "MB ("
						+ df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576))
						+ "MB free)");
	}

	@Override
	public void onDestroy() {
		try {
			// Drops the lists and spacer references; any exception here is ignored so that
			// super.onDestroy still runs.
			if (listOfSeekBars != null) {
				listOfSeekBars.clear();
				listOfSeekBars = null;
			}
			if (viewToAdd != null) {
				viewToAdd.clear();
				viewToAdd = null;
			}
			if (xmlFiles != null) {
				xmlFiles.clear();
				xmlFiles = null;
			}
			space1 = null;
			space2 = null;
			Log.i(TAG, "onDestroy");
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			// Logs the lifecycle step only.
			Log.i(TAG, "onPause");
		} catch (Exception e) {

		}

		super.onPause();
	}

	public void onResume() {
		try {
			// Logs the lifecycle step only.
			Log.i(TAG, "onResume");
		} catch (Exception e) {

		}
		super.onResume();
	}

}
