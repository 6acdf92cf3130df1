/*
 * Builds a horizontal strip of edit tool icons from XML pack files and reports the tapped one to
 * the host activity. When the activity exists, onActivityCreated parses each file that
 * FilePathIcons returns for the Workspace/Edit folder into a Pack. It copies that pack's settings
 * into a CustomLinearLayout holding an icon and a label, sorts the layouts with SortPacks and adds
 * them to the inflated container. onClick highlights the tapped layout and passes its stored
 * settings to the activity, which onAttach requires to implement
 * OnEditWorkspaceIconSelectedListener, while onDestroy releases the container and the layout list.
 */
package com.ralveno.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.customview.CustomImageView;
import com.ralveno.customview.CustomLinearLayout;
import com.ralveno.customview.CustomTextView;
import com.ralveno.finalworkspace.EditActivity;
import com.ralveno.finalworkspace.FilePathIcons;
import com.ralveno.xmlParser.Icon;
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

public class EditWorkspaceFragment extends Fragment implements	View.OnClickListener
{
	
	/**
	 * Host activity, cast in onAttach; onClick calls it and onDestroy sets it to null.
	 */
	OnEditWorkspaceIconSelectedListener mCallback;
	String TAG = "EditWorkspaceFragment";
	
	//Icon Colors
	int ICON_COLOR = Color.argb(255, 65, 61, 61);
	/**
	 * Tint for the tapped icon; every other icon in the container is reset to ICON_COLOR on each
	 * click.
	 */
	int SELECTED_ICON_COLOR = Color.argb(255, 30, 160, 180);

	
	FilePathIcons getXmlFile;
	/**
	 * Reassigned for each parsed file, so after onActivityCreated these two fields hold only the
	 * views made for the last file; each layout keeps its own references through setIconImage and
	 * setIconName.
	 */
	CustomImageView imageIcon;
	CustomTextView imageName;
	Serializer serializer;

	Pack readPack;
	LinearLayout imageContainer_editWorkspace;

	LinearLayout.LayoutParams iconParams;

	View view;

	/**
	 * Holds one layout per XML file in file order until the sort; after Collections.sort its order
	 * matches the screen order of the layouts that were added.
	 */
	LinkedList<CustomLinearLayout> imageIconContainer;

	//Icons and SeekBars of the last read pack
	List<Icon> listOfIcons;
	List<Seekbar> listOfSeekBars;
	
	ArrayList<File> xmlFiles;
	
	int screenWidth;

	/**
	 * Implemented by the host activity to receive the stored settings of a tapped icon.
	 */
	public interface OnEditWorkspaceIconSelectedListener
	{
		public void onArticleSelectedinEdit(String name, int what_to_do,
				String scriptPath, int no_of_seekbars,	List<Seekbar> list_of_seekbars, String myAddress, String iconFolderAddress, int seekbarType, int number_of_UpperviewIcons);
	}

	
	public EditWorkspaceFragment()
	{

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		
		// Inflated with a null parent, so no container supplies layout parameters for the root
		// view.
		view = inflater.inflate(R.layout.fragment_layout, null);
		imageContainer_editWorkspace = (LinearLayout) view.findViewById(R.id.imageContainer_fragment);

		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try
		{
			if (getActivity() != null)
			{
				// Width in pixels read from the activity's preferences, 480 if none is stored; the
				// cast throws on a host that is not EditActivity, and the outer catch then ends
				// setup with nothing reported.
				screenWidth = ((EditActivity) getActivity()).preferenceFile.getInt("screenWidth", 480);

				((EditActivity) getActivity()).workspaceFragmentContainer.setBackgroundResource(R.drawable.linear_bg);

				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

				imageIconContainer = new LinkedList<CustomLinearLayout>();

				// Common for All
				iconParams = new LinearLayout.LayoutParams(screenWidth / 10, screenWidth / 10);
				iconParams.setMargins(screenWidth / 30, 0, screenWidth / 30, 0);
				serializer = new Persister();

				getXmlFile = new FilePathIcons(getActivity(), getActivity().getFilesDir() + "/Workspace/Edit");
				xmlFiles = getXmlFile.fetchFileforWorkspaceIcons();

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Makes each decoded icon bitmap mutable.
				options.inMutable = true;

				// ------------------------------------------------------------------------------- TAKE IMAGES ------------------------------------------------------------------------------- \\

				for (int i = 0; i < xmlFiles.size(); i++)
				{
					// A failure while reading one file is printed and the loop goes on with the
					// next file.
					try
					{

						// Custom Layout Container
						CustomLinearLayout customLayout = new CustomLinearLayout(getActivity());
						// The layout is added before the file is parsed, so index i in
						// imageIconContainer always matches xmlFiles index i. A file that fails to
						// parse still leaves an empty layout in the list, but only layouts with an
						// icon are added to the screen.
						imageIconContainer.add(customLayout);
						

						// 1. Image
						imageIcon = new CustomImageView(getActivity());

						// 2. Image Name
						imageName = new CustomTextView(getActivity());
						imageName.setTextColor(ICON_COLOR);
						imageName.setTypeface(tf);
						imageName.setGravity(Gravity.CENTER_HORIZONTAL	| Gravity.CENTER_VERTICAL);
						imageName .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.6f);

						// Parses the XML into a Pack with the Simple XML framework; a file that
						// cannot be read throws and lands in the catch below.
						readPack = serializer.read(Pack.class, xmlFiles.get(i));
						if (readPack != null)
						{
							// Read the List Seekbars
							listOfSeekBars = readPack.getOnclick().getList_of_seekbars();
							listOfIcons = readPack.getOnclick().getList_of_icons();									

							// Set Layout Address
							imageIconContainer.get(i).setAddress(readPack.getMy_address());

							// The icon path is appended straight to the files directory path, so
							// it must begin with a separator; decodeFile gives null when the file
							// cannot be decoded.
							imageIconContainer.get(i).setBitmap (BitmapFactory.decodeFile(getActivity().getFilesDir	() + readPack.getIcon_path(), options));
							imageIconContainer.get(i).setTAG(readPack.getIcon_name_default());
							imageIconContainer.get(i).setText(readPack.getIcon_name());
							imageIconContainer.get(i).setIconName(imageName);
							imageIconContainer.get(i).setIconImage(imageIcon);												
							imageIconContainer.get (i).setSortOrder(readPack.getSort_order());

							imageIconContainer.get(i).setWhat_to_do(readPack .getOnclick().getWhat_to_do());

							imageIconContainer.get(i).setMyChildsPlace(	readPack.getOnclick().getMy_child_place());
							imageIconContainer.get(i).setLocked(readPack.getOnclick().isIs_locked());

							imageIconContainer.get(i).setNo_of_Seekbars(readPack.getOnclick().getNumber_of_seekbars());
							imageIconContainer.get(i).setList_of_seekbars	(listOfSeekBars);
							
							//Number of Icons in Upper View
							
							if(listOfIcons!= null)
							{
								// Count of icons for the upper view of the seekbar fragment, 0
								// when the pack lists none.
								imageIconContainer.get(i).setNumber_upperViewIconsinSeekbarFragment(listOfIcons.size());
							}
							else
							{
								imageIconContainer.get(i).setNumber_upperViewIconsinSeekbarFragment(0);
							}

							imageIconContainer.get(i).setScript_path	(readPack.getScript_path());
							imageIconContainer.get(i).setFolderAddress	(readPack.getFolder_address());

							//Set type of SeekBar
							imageIconContainer.get(i).setSeekbar_type(readPack.getOnclick().getSeekbar_type());
							
							// Set Image Icon
							imageIcon.setLayoutParams(iconParams);

							// Set Color Filter
							imageIcon.setColorFilter(ICON_COLOR,PorterDuff.Mode.SRC_ATOP);

							// Icon
							imageIconContainer.get(i).addView(imageIcon);

							// Text
							imageIconContainer.get(i).addView(imageName);
														
							// Only layouts filled from a parsed pack get the click listener, so
							// onClick only receives layouts that carry pack data.
							imageIconContainer.get(i).setOnClickListener(this);
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				
				// Sort Icons According to their sort order
				Collections.sort(imageIconContainer, new SortPacks());

				
				// Runs over the sorted list, so the screen order follows SortPacks and not the
				// file order.
				for (int i = 0; i < imageIconContainer.size(); i++)
				{
					
					if (imageContainer_editWorkspace != null && imageIconContainer.get(i).getIconImage() != null)
					{
						imageContainer_editWorkspace.addView(imageIconContainer.get(i));	
						
					}

				}
			}// Activity Not Null
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * Comparator class to sort the List.
	 * It is used as a parameter in Collections.sort
	 */
	public class SortPacks implements Comparator<CustomLinearLayout>
	{
		@Override
		public int compare(CustomLinearLayout taggedLayout1,
				CustomLinearLayout taggedLayout2)
		{
			// Zero and positive sort orders come first in ascending order, then negative ones by
			// increasing magnitude. For example, orders 2, -1, 1, -3 sort to 1, 2, -1, -3.
			int flag = 1;

			// When the first order is negative and the second is not, this test fails and flag
			// stays 1, placing the negative one after; for example -1 against 2 returns 1.
			if (taggedLayout1.getSortOrder() >= 0
					|| taggedLayout2.getSortOrder() < 0)
			{
				if (taggedLayout1.getSortOrder() >= 0
						&& taggedLayout2.getSortOrder() < 0)
				{
					flag = -1;
				}
				else if (taggedLayout1.getSortOrder() < 0
						&& taggedLayout2.getSortOrder() < 0)
				{

					// Both negative: -1 and -3 give 1 - 3 = -2, so -1 comes first.
					flag = Math.abs (taggedLayout1.getSortOrder()) - Math	.abs(taggedLayout2.getSortOrder());

				}
				else
				{
					flag = taggedLayout1.getSortOrder()	- taggedLayout2.getSortOrder();
				}
					
			}
			
			return flag;
		}
	}

	public void moveUpClickedItem(String tag)
	{
		
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try
		{
			mCallback = (OnEditWorkspaceIconSelectedListener) activity;
		}
		catch (ClassCastException e)
		{
			// Rethrown with a message naming the activity, so a host without the interface fails
			// at attach time instead of at the first click.
			throw new ClassCastException	(activity.toString()	+ " must implement OnEditWorkspaceIconSelectedListener");
		}
	}

	@Override
	public void onClick(View view)
	{
		// Resets each icon before tinting the tapped one, so at most one icon shows
		// SELECTED_ICON_COLOR; the casts assume the container holds only CustomLinearLayout views,
		// and any exception is swallowed.
		try
		{
			// Color
			for (int i = 0; i < imageContainer_editWorkspace.getChildCount(); i++)
			{
				((CustomLinearLayout) imageContainer_editWorkspace.getChildAt(i)).getIconImage()
				.setColorFilter(ICON_COLOR,	PorterDuff.Mode.SRC_ATOP);				
			}

			((CustomLinearLayout) view).getIconImage().setColorFilter(SELECTED_ICON_COLOR, PorterDuff.Mode.SRC_ATOP);
			

			// Forwards the values copied from the pack in onActivityCreated, in the listener's
			// parameter order.
			mCallback.onArticleSelectedinEdit(
					((CustomLinearLayout) view).getTAG(), 
					((CustomLinearLayout) view).getWhat_to_do(),
					((CustomLinearLayout) view).getScript_path(),
					((CustomLinearLayout) view).getNo_of_Seekbars(),
					((CustomLinearLayout) view).getList_of_seekbars(),
					((CustomLinearLayout) view).getAddress(),
					((CustomLinearLayout) view).getFolderAddress(),
					((CustomLinearLayout) view).getSeekbar_type(),
					((CustomLinearLayout) view).getNumber_upperViewIconsinSeekbarFragment());

		}
		catch (Exception e)
		{

		}
	}
	
	public Interpolator getInterpolatorAnimation()
	 {
		
		 Interpolator i = new Interpolator()
		 {

			@Override
			public float getInterpolation(float input)
			{
				// Cosine ease: input 0 gives 0 and input 0.5 gives 1, with zero slope at the
				// start.
				return (float) (1.0 - Math.cos(input * Math.PI ));
			}
			
		};
		
		return i;
		 
	 }

	/**
	 * Clears the highlight left by onClick by tinting every icon in the container with ICON_COLOR;
	 * exceptions are ignored.
	 */
	public void setOriginalColor()
	{
		try
		{

			// Set Original Color
			for (int i = 0; i < imageContainer_editWorkspace.getChildCount(); i++)
			{

				((CustomLinearLayout) imageContainer_editWorkspace.getChildAt(i)).getIconImage()
				.setColorFilter(ICON_COLOR,	PorterDuff.Mode.SRC_ATOP);
				


			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		Log.i(TAG, "onPause()");
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		Log.i(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		Log.i(TAG, "onDestroy");

		TAG = null;
		
		if (imageContainer_editWorkspace != null)
		{
			// The container reference is set to null only when it had children; an empty container
			// keeps its reference.
			if (imageContainer_editWorkspace.getChildCount() > 0)
			{
				imageContainer_editWorkspace.removeAllViews();
				imageContainer_editWorkspace = null;
			}
		}

		imageIcon = null;
		imageName = null;

		if (imageIconContainer != null)
		{
			for (int i = 0; i < imageIconContainer.size(); i++)
			{
				// Calls release on each layout, including the empty ones left by files that failed
				// to parse.
				imageIconContainer.get(i).release();
			}
			imageIconContainer.clear();

		}

		serializer = null;
		getXmlFile = null;

		readPack = null;
		mCallback = null;
		
		if(xmlFiles != null)
		{
			xmlFiles.clear();
		}

		iconParams = null;

		// listOfSeekBars is the list object that was passed to the last parsed layout; this clear
		// runs after the layouts were released above.
		if (listOfSeekBars != null)
		{
			listOfSeekBars.clear();
		}
		
		if(listOfIcons != null)
		{
			listOfIcons.clear();
		}

		super.onDestroy();

	}
	


	@Override
	public void onDestroyView()
	{
		Log.i(TAG, "onDestroyView()");
		super.onDestroyView();
		
		
		
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		
		
	}

}
