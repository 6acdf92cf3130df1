/*
 * Builds a slider panel for the chosen pack and reports slider changes to the host activity.
 * onActivityCreated reads the pack XML path from the host's preferences and parses it into a Pack
 * with Simple XML. For each seekbar entry it creates one row holding a label and a CustomSeekbar,
 * with spacers around the row. Each slider starts from the host's seekValuesMain array or from the
 * XML default. Every move writes the value back to seekValuesMain and calls onProgressChangedType1
 * with "progressChange", and releasing a slider sends "stopTrack". The host must be a
 * CameraWorkspace implementing onProgressChangedSeekBarType1Listener, and its is_SeekClicked flag
 * becomes true when the slide-in ends and false when setup throws.
 */
package com.ralveno.artisticCamera;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.customview.CustomSeekbar;
import com.ralveno.customview.CustomTextView;
import com.ralveno.customview.LinearLayoutEditSeekbar;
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

public class ArtisticSeekBarFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the last progress reported by any slider in the panel, not one value per slider.
     */
    public int seekbarProgress;
    int screenWidth;
    View view;
    String TAG = "SeekBarFragment";
    LinearLayout container;
    CustomSeekbar seekbar;
    ArrayList<File> xmlFiles;
    LinearLayout.LayoutParams emptyParams1;
    LinearLayout.LayoutParams emptyParams2;
    LinearLayout.LayoutParams emptyParams3;
    CustomTextView seekbarText;
    Space space1, space2;
    /**
     * Rows in creation order, so a row's position equals its slider's id minus 6745.
     */
    LinkedList<LinearLayoutEditSeekbar> viewToAdd;
    Pack readPack;
    List<Seekbar> listOfSeekBars;
    LinearLayout.LayoutParams seekParams;
    LinearLayout.LayoutParams seekTextParams;
    onProgressChangedSeekBarType1Listener mCallback;
    Serializer serializer;
    int screenHeight;
    int num_of_seeks;
    String LOGHEAP = "logheap";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.seekbar_layout, null);

        return view;

    }

    @SuppressWarnings("deprecation")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        try {

            if (activity != null) {

                // The XML path is relative to the app's files directory. The screen size falls
                // back to 480 by 640 when it has not been stored.
                String filetoFetch = ((CameraWorkspace) getActivity()).preferenceFile.getString("xmlFileAddress", "/Live/FXLive/Dodge/Child1/pack.xml");
                screenWidth = ((CameraWorkspace) getActivity()).preferenceFile.getInt("screenWidth", 480);
                screenHeight = ((CameraWorkspace) getActivity()).preferenceFile.getInt("screenHeight", 640);

                container = (LinearLayout) view.findViewById(R.id.seekbarContainer);
                container.setBackgroundResource(R.drawable.camera_seek_bg);

                // Row weights total 100: a 5 spacer, a 25 label, this 65 slider and a 5 spacer.
                seekParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 65f);

                seekTextParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 25f);

                emptyParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
                emptyParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);

                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

                File xmlToRead = new File(getActivity().getFilesDir() + filetoFetch);


                viewToAdd = new LinkedList<LinearLayoutEditSeekbar>();
                serializer = new Persister();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;

                readPack = serializer.read(Pack.class, xmlToRead);


                listOfSeekBars = readPack.getOnclick().getList_of_seekbars();


                // When the XML lists its seekbars, the list's size sets the row count; otherwise
                // the count comes from number_of_seekbars.
                if (listOfSeekBars != null) {
                    num_of_seeks = listOfSeekBars.size();
                } else {
                    num_of_seeks = readPack.getOnclick().getNumber_of_seekbars();
                    // Only a count: the rows have no name and a default of 0.
                    listOfSeekBars = new ArrayList<Seekbar>(Collections.nCopies(num_of_seeks, new Seekbar()));
                }

                for (int i = 0; i < num_of_seeks; i++) {

                    seekbar = new CustomSeekbar(getActivity());

                    // Opacity sliders run 0 to 255 and all others run 0 to 100. The constant is
                    // the receiver, so a null name counts as not opacity.
                    if ("opacity".equalsIgnoreCase(listOfSeekBars.get(i).getSeekbar_name())) {
                        seekbar.setMax(255);

                    } else {
                        seekbar.setMax(100);
                    }
                    seekbar.setThumb(getResources().getDrawable(R.drawable.thumb_control));
                    seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.dialog_progress));
                    seekbar.setVisibility(View.VISIBLE);
                    seekbar.setThumbOffset(1);

                    seekbarText = new CustomTextView(getActivity());
                    seekbarText.setTypeface(tf);
                    seekbarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    seekbarText.setTextColor(getResources().getColor(R.color.linearBGColor));
                    seekbarText.setLayoutParams(seekTextParams);
                    LinearLayoutEditSeekbar customLayout = new LinearLayoutEditSeekbar(getActivity());

                    viewToAdd.add(customLayout);

                    viewToAdd.get(i).setScriptPath(readPack.getScript_path());
                    seekbarText.setText(listOfSeekBars.get(i).getSeekbar_name());
                    seekbar.setSeekbarName(listOfSeekBars.get(i).getSeekbar_name());
                    // The offset id lets the listener methods find the row by subtracting 6745
                    // again; the third row gets id 6747 and maps back to index 2.
                    seekbar.setId(i + 6745);


                    // After the first launch, seekValuesMain keeps values by row index, and -10000
                    // marks a row with no saved value, which falls back to the XML default. The
                    // array must have at least num_of_seeks entries, or the resulting exception
                    // ends setup in the catch.
                    if (!(((CameraWorkspace) getActivity()).firstTimeLaunchMain)) {

                        if (((CameraWorkspace) getActivity()).seekValuesMain[i] == -10000) {

                            seekbar.setProgress(listOfSeekBars.get(i).getDefault_value());
                            seekbar.setSeekbarValue(listOfSeekBars.get(i).getDefault_value());

                        } else {

                            seekbar.setProgress(((CameraWorkspace) getActivity()).seekValuesMain[i]);
                            seekbar.setSeekbarValue(((CameraWorkspace) getActivity()).seekValuesMain[i]);
                        }
                    } else {
                        seekbar.setProgress(listOfSeekBars.get(i).getDefault_value());
                        seekbar.setSeekbarValue(listOfSeekBars.get(i).getDefault_value());
                    }


                    viewToAdd.get(i).setIconName(seekbarText);
                    viewToAdd.get(i).setSeekbar(seekbar);

                    seekbar.setLayoutParams(seekParams);

                    // The listener is attached after the starting progress is set, so the
                    // setProgress calls above do not reach onProgressChanged or the host.
                    seekbar.setOnSeekBarChangeListener(this);
                    space2 = new Space(getActivity());
                    space2.setLayoutParams(emptyParams2);

                    viewToAdd.get(i).addView(space2);
                    viewToAdd.get(i).addView(seekbarText);
                    viewToAdd.get(i).addView(seekbar);
                    // A fresh Space is created because one view cannot be added to a second
                    // parent; only the layout params object is reused.
                    space2 = new Space(getActivity());
                    space2.setLayoutParams(emptyParams2);

                    viewToAdd.get(i).addView(space2);


                    space1 = new Space(getActivity());
                    // Each row gets an equal spacer above and below. For screenWidth 480, density
                    // 1.5 and two sliders: 53.28 + 1.5 × (9.2 − 27.6) = 25.68, divided by 4 gives
                    // 6 px. The loop does not run when num_of_seeks is 0, so the division never
                    // runs with a zero count.
                    emptyParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) (((screenWidth * 0.111) + (getResources().getDisplayMetrics().density * (9.2 - num_of_seeks * 13.8))) / (2 * num_of_seeks)));
                    space1.setLayoutParams(emptyParams1);
                    container.addView(space1);
                    container.addView(viewToAdd.get(i));
                    space1 = new Space(getActivity());

                    emptyParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) (((screenWidth * 0.111) + (getResources().getDisplayMetrics().density * (9.2 - num_of_seeks * 13.8))) / (2 * num_of_seeks)));
                    space1.setLayoutParams(emptyParams1);
                    container.addView(space1);


                }

                Animation anim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_in);
                anim.setDuration(200);

                anim.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    // is_SeekClicked is set only once the panel has finished sliding in; a setup
                    // failure sets it to false in the outer catch instead.
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        try {

                            ((CameraWorkspace) getActivity()).is_SeekClicked = true;


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                if (container != null) {
                    container.startAnimation(anim);
                }
            }


        } catch (Exception e) {

            ((CameraWorkspace) getActivity()).is_SeekClicked = false;
            e.printStackTrace();
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {

            mCallback = (onProgressChangedSeekBarType1Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onProgressChangedSeekBarType1Listener");
        }


    }

    /**
     * fromUser is ignored, so changes made in code after setup are also saved to seekValuesMain
     * and sent to the host.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        seekbarProgress = progress;

        try {
            if (getActivity() != null) {

                ((CameraWorkspace) getActivity()).seekValuesMain[seekBar.getId() - 6745] = progress;

                if ("opacity".equalsIgnoreCase(viewToAdd.get(seekBar.getId() - 6745).getSeekbar().getSeekbarName())) {
                    // Opacity changes are sent with a null script path; other sliders send the
                    // pack's script path saved on their row.
                    mCallback.onProgressChangedType1("opacity", progress, null, "progressChange");

                } else {
                    mCallback.onProgressChangedType1(viewToAdd.get(seekBar.getId() - 6745).getSeekbar().getSeekbarName(), progress, viewToAdd.get(seekBar.getId() - 6745).getScriptPath(), "progressChange");
                }

                // The stored value is what onStopTrackingTouch sends later, so it must be updated
                // on every move.
                viewToAdd.get(seekBar.getId() - 6745).getSeekbar().setSeekbarValue(progress);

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

        if (mCallback != null) {

            // Sends the last stored value with "stopTrack". Unlike onProgressChanged, this call
            // does not check getActivity and has no try block.
            mCallback.onProgressChangedType1(viewToAdd.get(seekBar.getId() - 6745).getSeekbar().getSeekbarName(), viewToAdd.get(seekBar.getId() - 6745).getSeekbar().getSeekbarValue(), viewToAdd.get(seekBar.getId() - 6745).getScriptPath(), "stopTrack");
        }

    }


// The container Activity must implement this interface so the frag can deliver messages

    public interface onProgressChangedSeekBarType1Listener {
        /**
         * Called when a seekbar's progress changes or its tracking stops
         */
        public void onProgressChangedType1(String name, int progress, String script_path, String actionToDo);
    }

    public void logHeap(String someText) {
	      // Divides by 1048576 to turn byte counts into megabytes for the two-decimal format.
	      Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
	      Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
	      Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

	      DecimalFormat df = new DecimalFormat();
	      df.setMaximumFractionDigits(2);
	      df.setMinimumFractionDigits(2);

	      Log.d(LOGHEAP, someText+"   debug. =================================");
	      Log.d(LOGHEAP, someText+"   debug.heap native: allocated "+ df.format(allocated) + "MB of "+df.format(available)+"MB ("+df.format(free)+"MB free)");
	      // The Runtime figures are divided as longs before being wrapped in Double, so they print
	      // whole megabytes, for example 5.00, while the native-heap lines keep fractions.
	      Log.d(LOGHEAP, someText+"   debug.memory: allocated: "+df.format(new Double((Runtime.getRuntime().totalMemory())/1048576)) + "MB of " + df.format(new Double((Runtime.getRuntime().maxMemory())/1048576))+"MB" + " (" + df.format(new Double((Runtime.getRuntime().freeMemory())/1048576)) +"MB free)");

	  }


}
