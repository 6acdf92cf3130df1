/*
 * Builds a horizontal strip of effect-pack icons and forwards a tap on one of them to the host
 * activity. onActivityCreated picks a folder from the host's preferences and lists its pack XML
 * files through FilePathIcons. It parses each file into a Pack with Simple XML and copies the
 * Pack's fields into a CustomLinearLayout that holds an icon and a label. It then sorts the
 * layouts with SortPacks, adds them to the container and slides the strip in. onClick reads those
 * copied fields back: for an unlocked pack it sends them to the host's
 * OnEffectsIconSelectedListener, and for a locked pack it sends only the pack ID. The host must be
 * a CameraWorkspace implementing that interface, and the code sets its jyotiShuffle flag to false
 * while the animation runs and to true when it ends or setup fails.
 */
package com.ralveno.artisticCamera;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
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

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;
import com.ralveno.customview.CustomImageView;
import com.ralveno.customview.CustomLinearLayout;
import com.ralveno.customview.CustomTextView;
import com.ralveno.finalworkspace.FilePathIcons;
import com.ralveno.xmlParser.Pack;
import com.ralveno.xmlParser.Seekbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ArtisticPacks extends Fragment implements View.OnClickListener {

    int screenWidth;
    View view;
    String TAG = "PackFragmentArtistic";
    FilePathIcons getXmlFile;
    LinearLayout.LayoutParams iconParams;
    ArrayList<File> xmlFiles;
    /**
     * One layout per pack XML file, built in file order so that index i matches the layout just
     * added in the build loop, then reordered by SortPacks.
     */
    LinkedList<CustomLinearLayout> imageIconContainer;
    Pack readPack;
    /**
     * Both fields are replaced on every pass of the build loop, so after setup they refer only to
     * the last pack's views.
     */
    CustomImageView imageIcon;
    CustomTextView imageName;
    LinearLayout imageContainer_fragment = null;
    List<Seekbar> listOfSeekBars;
    OnEffectsIconSelectedListener mCallback;
    Serializer serializer;

    String SHARED_PREF_NAME = "ArtisticPrefFile";
    SharedPreferences preferenceFile;

    /**
     * Label color for the selected pack, applied when the host's packTag matches or when an
     * unlocked icon is tapped; unselected labels use an opaque 245 grey.
     */
    int TEXT_COLOR_SELECTED = Color.argb(255, 66, 134, 245);
    int TEXT_COLOR_GREEN = Color.argb(255, 16, 157, 88);

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnEffectsIconSelectedListener {
        /**
         * Receives, in this order, the values that onClick reads back from the tapped layout,
         * which were copied there from its Pack during setup.
         */
        public void onArticleSelectedinEffects(String icon_name, int what_to_do, String script_path, int seekBars, List<Seekbar> seekbar, String address, String folderAddress, int seekbar_type, int myLevel);

        public void onLockedIconSelectedinEffects(String packID);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i("ArtisticPacks Camera", "oncreateView");
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to the root view.
        view = inflater.inflate(R.layout.packfragment_layout, null);
        imageContainer_fragment = (LinearLayout) view.findViewById(R.id.imageContainer_packfragment);


        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();


        try {
            if (activity != null) {

                screenWidth = ((CameraWorkspace) getActivity()).screenWidth;
                imageIconContainer = new LinkedList<CustomLinearLayout>();

                LinearLayout effectsContainer = (LinearLayout) getActivity().findViewById(R.id.effectsContainerArtistic);

                effectsContainer.setBackgroundColor(getResources().getColor(R.color.cameraBgColor));


                String folderName = "";
                // With neither onBackPress nor callChotu set, the stored folderAddress is used as
                // is. Otherwise its parent folder is listed, so "/Live/FXLive/Candy2" lists
                // "/Live/FXLive", one level up.
                if (!((CameraWorkspace) getActivity()).onBackPress && !((CameraWorkspace) getActivity()).callChotu) {
                    folderName = ((CameraWorkspace) getActivity()).preferenceFile.getString("folderAddress", StaticVariables.ARTISTIC_ADDRESS);
                } else {
                    File f = new File(((CameraWorkspace) getActivity()).preferenceFile.getString("folderAddress", "/Live/FXLive/Candy2"));
                    folderName = f.getParent();
                }

                // Icons are square and a ninth of the screen wide, with a thirty-sixth on each
                // side. For a width of 720 this gives 80 px icons and 20 px margins, a 120 px
                // slot, so six icons span the screen. The integer division drops any remainder.
                iconParams = new LinearLayout.LayoutParams(screenWidth / 9, screenWidth / 9);
                iconParams.setMargins(screenWidth / 36, 0, screenWidth / 36, 0);

                serializer = new Persister();
                getXmlFile = new FilePathIcons(getActivity(), getActivity().getFilesDir() + folderName);
                xmlFiles = getXmlFile.fetchFileforWorkspaceIcons();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;


                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/Roboto-Regular.ttf");

                // An exception on any file jumps to the catch below before any layout reaches the
                // container, so one bad file leaves the strip empty.
                for (int i = 0; i < xmlFiles.size(); i++) {

                    CustomLinearLayout customLayout = new CustomLinearLayout(getActivity());
                    // The layout is added before the Pack is read, so a null Pack still leaves an
                    // empty layout in the list, and that layout is later added to the strip.
                    imageIconContainer.add(customLayout);

                    // information
                    imageIcon = new CustomImageView(getActivity());
                    imageName = new CustomTextView(getActivity());

                    imageName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.2f);
                    imageName.setTypeface(tf);
                    imageName.setGravity(Gravity.CENTER);

                    imageName.setTextColor(Color.argb(255, 245, 245, 245));

                    readPack = serializer.read(Pack.class, xmlFiles.get(i));

                    if (readPack != null) {

                        listOfSeekBars = readPack.getOnclick().getList_of_seekbars();

                        imageIconContainer.get(i).setAddress(readPack.getMy_address());
                        // The icon path is resolved against the app's files directory, the same
                        // base as the folder path, and decoded with inMutable set.
                        imageIconContainer.get(i).setBitmap(BitmapFactory.decodeFile(getActivity().getFilesDir() + readPack.getIcon_path(), options));
                        imageIconContainer.get(i).setTAG(readPack.getIcon_name_default());
                        imageIconContainer.get(i).setText(readPack.getIcon_name());
                        imageIconContainer.get(i).setIconName(imageName);
                        imageIconContainer.get(i).setIconImage(imageIcon);
                        imageIconContainer.get(i).setSortOrder(readPack.getSort_order());

                        imageIconContainer.get(i).setWhat_to_do(readPack.getOnclick().getWhat_to_do());
                        imageIconContainer.get(i).setMyChildsPlace(readPack.getOnclick().getMy_child_place());
                        imageIconContainer.get(i).setLocked(readPack.getOnclick().isIs_locked());
                        imageIconContainer.get(i).setNo_of_Seekbars(readPack.getOnclick().getNumber_of_seekbars());
                        imageIconContainer.get(i).setList_of_seekbars(listOfSeekBars);
                        imageIconContainer.get(i).setScript_path(readPack.getScript_path());
                        imageIconContainer.get(i).setFolderAddress(readPack.getFolder_address());
                        imageIconContainer.get(i).setSeekbar_type(readPack.getOnclick().getSeekbar_type());
                        imageIconContainer.get(i).setMy_level(readPack.getMy_level());
                        imageIconContainer.get(i).setPackID(readPack.getPack_id());

                        imageIcon.setLayoutParams(iconParams);
                        imageIconContainer.get(i).addView(imageIcon);
                        imageIconContainer.get(i).addView(imageName);
                        imageIconContainer.get(i).setOnClickListener(this);


                        // Highlights the pack the host currently has selected by comparing its
                        // default icon name with the host's packTag.
                        if (((CameraWorkspace) getActivity()).packTag != null) {
                            if (imageIconContainer.get(i).getTAG().equals(((CameraWorkspace) getActivity()).packTag)) {
                                imageIconContainer.get(i).getIconName().setTextColor(TEXT_COLOR_SELECTED);
                            }
                        }


                    }

                }

                AnimationUtils animUtils = new AnimationUtils();

                Animation anim = android.view.animation.AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_in);
                anim.setDuration(150);

                // Sorting happens only after every layout is filled, because the build loop relies
                // on list positions matching file indexes.
                Collections.sort(imageIconContainer, new SortPacks());


                for (int i = 0; i < imageIconContainer.size(); i++) {
                    if (imageContainer_fragment != null)
                        imageContainer_fragment.addView(imageIconContainer.get(i));
                }

                // jyotiShuffle is false only while the slide-in runs; the catch below sets it back
                // to true if setup throws first.
                anim.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {

                        ((CameraWorkspace) getActivity()).jyotiShuffle = false;

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        ((CameraWorkspace) getActivity()).jyotiShuffle = true;

                    }
                });

                if (imageContainer_fragment != null) {
                    imageContainer_fragment.startAnimation(anim);
                }

            }//close of if(activity!=null)
        } catch (Exception e) {
            ((CameraWorkspace) getActivity()).jyotiShuffle = true;
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
            mCallback = (OnEffectsIconSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEffectsIconSelectedListener");
        }
    }

    /**
     * Every child of the strip is a CustomLinearLayout because setup adds nothing else, so the
     * cast holds for each child and all labels can be reset to grey first.
     */
    public void onClick(View v) {

        try {


            for (int i = 0; i < imageContainer_fragment.getChildCount(); i++) {

                (((CustomLinearLayout) imageContainer_fragment.getChildAt(i)).getIconName()).setTextColor(Color.argb(255, 245, 245, 245));
            }


            Log.i("ArtisticPacks", "Effect name :    " + ((CustomLinearLayout) v).getTAG());

            // A locked icon keeps its grey label, and the host receives only its pack ID.
            if (!(((CustomLinearLayout) v).isLocked())) {
                ((CustomLinearLayout) v).getIconName().setTextColor(TEXT_COLOR_SELECTED);
                mCallback.onArticleSelectedinEffects(((CustomLinearLayout) v).getTAG(), ((CustomLinearLayout) v).getWhat_to_do(), ((CustomLinearLayout) v).getScript_path(), ((CustomLinearLayout) v).getNo_of_Seekbars(), ((CustomLinearLayout) v).getList_of_seekbars(), ((CustomLinearLayout) v).getAddress(), ((CustomLinearLayout) v).getFolderAddress(), ((CustomLinearLayout) v).getSeekbar_type(), ((CustomLinearLayout) v).getMy_level());
            } else {
                mCallback.onLockedIconSelectedinEffects(((CustomLinearLayout) v).getPackID());
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Zero and positive sort orders come first in ascending order, then negative ones by increasing
     * magnitude: 3, -1, 1, -4 sort as 1, 3, -1, -4.
     */
    public class SortPacks implements Comparator<CustomLinearLayout> {

        @Override
        public int compare(CustomLinearLayout obj1, CustomLinearLayout obj2) {

            // Defaults to 1, so a negative obj1 against a non-negative obj2 sorts after it. For
            // example, compare(-1, 3) returns 1, compare(3, -1) returns -1, and compare(-1, -4)
            // returns 1 - 4 = -3.
            int i = 1;

            if (obj1.getSortOrder() >= 0 || obj2.getSortOrder() < 0) {
                if (obj1.getSortOrder() >= 0 && obj2.getSortOrder() < 0) {
                    i = -1;
                } else if (obj1.getSortOrder() < 0 && obj2.getSortOrder() < 0) {
                    i = Math.abs(obj1.getSortOrder()) - Math.abs(obj2.getSortOrder());
                } else {
                    i = obj1.getSortOrder() - obj2.getSortOrder();
                }
            }
            return i;

        }

    }

    /**
     * These lifecycle hooks only log before calling the framework method, and any exception from
     * the logging is dropped.
     */
    @Override
    public void onResume() {

        try {
            Log.i("ArtisticPacks", "onResume()");
        } catch (Exception e) {
        }
        super.onResume();

    }

    @Override
    public void onPause() {

        try {
            Log.i("ArtisticPacks", "onPause()");
        } catch (Exception e) {
        }
        super.onPause();

    }

    @Override
    public void onDestroy() {

        try {
            Log.i("ArtisticPacks", "onDestroy()");
        } catch (Exception e) {
        }
        super.onDestroy();

    }
}
