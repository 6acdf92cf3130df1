/*
 * Builds a row of workspace icons from the pack XML files under the app's files directory, adds a
 * fixed store entry at the end, and passes taps on to the host activity. onActivityCreated parses
 * each file with the Simple XML Persister into a Pack. It copies the Pack's fields onto a
 * CustomLinearLayout, sorts the containers with SortPacks, adds them to the row and slides the row
 * in. onClick checks whether the tapped pack's folder holds installed content. If it does, the
 * previous highlight shrinks and the tapped icon grows, and HandlingScaleAndCall notifies the
 * listener once that animation ends. Which icon is highlighted depends on the fragment's tag_icon
 * together with the activity's workspaceTag, and endAnimation clears the workspaceTag highlight.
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
import android.graphics.PorterDuff;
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
import android.widget.Toast;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.customview.CustomImageView;
import com.ralveno.customview.CustomLinearLayout;
import com.ralveno.customview.CustomTextView;
import com.ralveno.finalworkspace.FilePath;
import com.ralveno.finalworkspace.MainActivity;
import com.ralveno.xmlParser.Icon;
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

public class WorkspaceFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds the seekbar list of the pack parsed most recently; each container keeps its own
	 * reference through setList_of_seekbars.
	 */
	List<Seekbar> list_of_seekbars;

	/**
	 * Only the size of this list is used, to set each container's upper icon count.
	 */
	List<Icon> list_of_icons;

	/**
	 * The host activity must implement this, because onAttach casts the activity to it. The
	 * arguments are the tapped container's fields, in the order onClick and HandlingScaleAndCall
	 * read them.
	 */
	public interface OnWorkspaceIconSelectedListener {
		public void onArticleSelected(String tag, int mytask, String script_path, int number_of_seekbar,
				List<Seekbar> list_of_seekbars, String address, String foldername, int seekbarType, int upperIcons,
				int myLevel);
	}

	String TAG = "WorkspaceFragment";
	String LOGHEAP = "logheap";

	View view;
	OnWorkspaceIconSelectedListener mCallback;
	ObjectAnimator scaleX, scaleY;
	Pack readPack;
	/**
	 * TAG of the icon that a tap in this fragment last highlighted. It stays null until the first
	 * grow animation ends, and it goes back to null when a tapped pack turns out not to be
	 * installed.
	 */
	String tag_icon = null;
	String STORE_TAG = "store";

	Serializer serializer;

	/**
	 * Views of the store entry, which is built in code rather than read from an XML file.
	 */
	CustomLinearLayout storeContainer;
	CustomImageView storeImage;
	CustomTextView storeName;

	/**
	 * Reassigned on each loop pass, so after the loop these fields hold only the last pack's
	 * views; each container keeps its own views through setIconImage and setIconName.
	 */
	CustomImageView imageIcon;
	CustomTextView imageName;
	/**
	 * One container per XML file. It is added before the file is parsed, so index i here matches
	 * index i of xmlFiles for the whole loop, including when parsing fails.
	 */
	LinkedList<CustomLinearLayout> imageIconContainer;
	LinearLayout imageContainer_workspace;
	FilePath getXmlFile;
	LinearLayout.LayoutParams iconParams;

	/**
	 * Reset to true on every tap, and cleared when the tapped pack's folder holds any entry that
	 * is not an xml file.
	 */
	boolean installables_empty = true;

	/**
	 * ICON_COLOR tints idle icons and labels, and SELECTED_COLOR colours the label of the
	 * highlighted icon.
	 */
	int ICON_COLOR = Color.argb(255, 65, 61, 61);
	int SELECTED_COLOR = Color.argb(255, 163, 0, 6);
	ArrayList<File> xmlFiles;

	int screenWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		view = inflater.inflate(R.layout.fragment_layout, null);
		imageContainer_workspace = (LinearLayout) view.findViewById(R.id.imageContainer_fragment);

		return view;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			if (getActivity() != null) {
				// Falls back to 480 when no screenWidth is stored. With 480, each icon is 43 by 43
				// px (480/11 in integer division) with 13 px side margins (480/35).
				screenWidth = ((MainActivity) getActivity()).preferenceFile.getInt("screenWidth", 480);
				getActivity().findViewById(R.id.workspaceFragment).setBackgroundResource(R.drawable.linear_bg);

				Typeface tf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

				imageIconContainer = new LinkedList<CustomLinearLayout>();
				String folderName = "/Workspace";
				// This one LayoutParams instance is shared by every icon image, the store image
				// included.
				iconParams = new LinearLayout.LayoutParams(screenWidth / 11, screenWidth / 11);
				iconParams.setMargins(screenWidth / 35, 0, screenWidth / 35, 0);

				serializer = new Persister();
				getXmlFile = new FilePath(getActivity(), getActivity().getFilesDir() + folderName);
				xmlFiles = getXmlFile.fetchFile();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The same options object is reused for every decode, so every pack bitmap is
				// decoded as mutable.
				options.inMutable = true;
				for (int i = 0; i < xmlFiles.size(); i++) {
					try {
						// Added before the read below, so a file that fails to parse still leaves
						// an empty container in the list.
						imageIconContainer.add(new CustomLinearLayout(getActivity()));

						imageIcon = new CustomImageView(this.getActivity());
						imageIcon.setColorFilter(ICON_COLOR, PorterDuff.Mode.SRC_ATOP);
						imageName = new CustomTextView(getActivity());
						imageName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.6f);
						imageName.setTypeface(tf);
						imageName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						imageName.setTextColor(ICON_COLOR);
						// A malformed file throws here. The inner catch logs the error and the
						// loop moves on to the next file.
						readPack = serializer.read(Pack.class, xmlFiles.get(i));
						if (readPack != null) {
							list_of_seekbars = readPack.getOnclick().getList_of_seekbars();
							list_of_icons = readPack.getOnclick().getList_of_icons();
							imageIconContainer.get(i).setAddress(readPack.getMy_address());
							imageIconContainer.get(i).setBitmap(
									BitmapFactory.decodeFile(getActivity().getFilesDir() + readPack.getIcon_path(), options));
							imageIconContainer.get(i).setTAG(readPack.getIcon_name_default());
							// The View tag is set as well as TAG because findViewWithTag, used in
							// onClick and endAnimation, matches the View tag, while comparisons
							// and the callback use getTAG.
							imageIconContainer.get(i).setTag(readPack.getIcon_name_default());
							imageIconContainer.get(i).setText(readPack.getIcon_name());
							imageIconContainer.get(i).setIconName(imageName);
							imageIconContainer.get(i).setIconImage(imageIcon);
							imageIconContainer.get(i).setSortOrder(readPack.getSort_order());
							imageIconContainer.get(i).setWhat_to_do(readPack.getOnclick().getWhat_to_do());
							imageIconContainer.get(i).setMyChildsPlace(readPack.getOnclick().getMy_child_place());
							imageIconContainer.get(i).setLocked(readPack.getOnclick().isIs_locked());
							imageIconContainer.get(i).setNo_of_Seekbars(readPack.getOnclick().getNumber_of_seekbars());
							imageIconContainer.get(i).setMy_level(readPack.getMy_level());
							imageIconContainer.get(i).setList_of_seekbars(list_of_seekbars);
							// A pack with no icon list reports zero upper icons rather than
							// leaving the count unset.
							if (list_of_icons != null)
								imageIconContainer.get(i).setNumber_upperViewIconsinSeekbarFragment(list_of_icons.size());
							else
								imageIconContainer.get(i).setNumber_upperViewIconsinSeekbarFragment(0);
							imageIconContainer.get(i).setScript_path(readPack.getScript_path());
							imageIconContainer.get(i).setFolderAddress(readPack.getFolder_address());
							imageIconContainer.get(i).setSeekbar_type(readPack.getOnclick().getSeekbar_type());

							imageIcon.setLayoutParams(iconParams);

							imageIconContainer.get(i).addView(imageIcon);
							imageIconContainer.get(i).addView(imageName);
							imageIconContainer.get(i).setOnClickListener(this);
							// When the activity's workspaceTag names this pack, its icon starts
							// out highlighted: it grows to 1.2 over 200 ms and its label turns
							// SELECTED_COLOR when the animation ends. viewToanimate keeps the
							// container so onClick can shrink it later.
							if (((MainActivity) getActivity()).workspaceTag != null) {
								if (imageIconContainer.get(i).getTAG().equals(((MainActivity) getActivity()).workspaceTag)) {
									viewToanimate = imageIconContainer.get(i);

									ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewToanimate.getIconImage(), "scaleX", 1.2f);
									ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewToanimate.getIconImage(), "scaleY", 1.2f);
									scaleX.setDuration(200);
									scaleY.setDuration(200);
									AnimatorSet scaleUp = new AnimatorSet();
									scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());
									scaleUp.play(scaleX).with(scaleY);
									scaleUp.start();

									scaleUp.addListener(new AnimatorListenerAdapter() {

										@Override
										public void onAnimationEnd(Animator animation) {
											super.onAnimationEnd(animation);
											try {
												viewToanimate.getIconName().setTextColor(SELECTED_COLOR);
											} catch (Exception e) {
											}
										}
									});
								}
							}
						}
					} catch (Exception e) {
						// Errors in one pack are only logged, so the remaining packs still load.
						e.printStackTrace();
					}
				}
				// Orders the containers by their sort order before any are added to the row.
				Collections.sort(imageIconContainer, new SortPacks());

				for (int i = 0; i < imageIconContainer.size(); i++)
					imageContainer_workspace.addView(imageIconContainer.get(i));
				// Built after the sorted icons are added, so the store entry always comes last.
				// Its "store" TAG makes onClick forward it without an install check.
				storeContainer = new CustomLinearLayout(getActivity());
				storeContainer.setTag(STORE_TAG);
				storeContainer.setTAG(STORE_TAG);
				storeImage = new CustomImageView(getActivity());
				storeName = new CustomTextView(getActivity());
				storeName.setTextColor(ICON_COLOR);
				storeName.setTypeface(tf);
				storeName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.6f);
				storeName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				storeImage.setColorFilter(ICON_COLOR);
				storeImage.setLayoutParams(iconParams);
				storeContainer.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.store));
				storeContainer.setText(getResources().getString(R.string.storeName));
				storeContainer.setIconImage(storeImage);
				storeContainer.setIconName(storeName);
				storeContainer.addView(storeImage);
				storeContainer.addView(storeName);
				storeContainer.setOnClickListener(this);

				if (imageContainer_workspace != null)
					imageContainer_workspace.addView(storeContainer);
				try {
					// The slide_in animation's duration is overridden to 450 ms and applies to the
					// whole row at once.
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in);
					anim.setDuration(450);
					if (imageContainer_workspace != null)
						imageContainer_workspace.startAnimation(anim);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the workspaceTag icon back to ICON_COLOR and scale 1; a tag that matches no icon leaves
	 * nothing to reset. The catch branch repeats the reset at once, without animation.
	 */
	public void endAnimation() {
		try {
			if (getActivity() != null) {
				// Looks the icon up by View tag, so a workspaceTag that names no icon leaves
				// everything unchanged.
				if (((MainActivity) getActivity()).workspaceTag != null
						&& imageContainer_workspace.findViewWithTag(((MainActivity) getActivity()).workspaceTag) != null) {
					((CustomLinearLayout) imageContainer_workspace.findViewWithTag(((MainActivity) getActivity()).workspaceTag))
							.getIconName().setTextColor(ICON_COLOR);
					// Shrinks back to normal size over 100 ms; the label colour was reset just
					// before.
					HandlingScale(
							((CustomLinearLayout) imageContainer_workspace.findViewWithTag(((MainActivity) getActivity()).workspaceTag))
									.getIconImage(), 1f, 1f, 100);
				}
			}
		} catch (Exception e) {
			((CustomLinearLayout) imageContainer_workspace.findViewWithTag(((MainActivity) getActivity()).workspaceTag)).getIconName()
					.setTextColor(ICON_COLOR);
			((CustomLinearLayout) imageContainer_workspace.findViewWithTag(((MainActivity) getActivity()).workspaceTag)).getIconImage()
					.setScaleX(1f);
			((CustomLinearLayout) imageContainer_workspace.findViewWithTag(((MainActivity) getActivity()).workspaceTag)).getIconImage()
					.setScaleY(1f);
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnWorkspaceIconSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnWorkspaceIconSelectedListener");
		}
	}

	/**
	 * Set in onActivityCreated to the icon matching workspaceTag. It stays null when no icon
	 * matches, and onClick checks that before shrinking it.
	 */
	CustomLinearLayout viewToanimate;

	@Override
	public void onClick(final View v) {
		// Reset on each tap so the folder scan below decides from scratch.
		installables_empty = true;
		try {
			// Sticker, Edit, Quotes and the store skip the install check and all animation. The
			// listener gets the container's fields at once, and tag_icon is left as it was.
			if (((CustomLinearLayout) v).getTAG().equalsIgnoreCase("Sticker") || ((CustomLinearLayout) v).getTAG().equalsIgnoreCase("Edit")
					|| ((CustomLinearLayout) v).getTAG().equalsIgnoreCase("Quotes")
					|| ((CustomLinearLayout) v).getTAG().equalsIgnoreCase(STORE_TAG)) {
				mCallback.onArticleSelected((((CustomLinearLayout) v).getTAG()), ((CustomLinearLayout) v).getWhat_to_do(),
						(((CustomLinearLayout) v).getScript_path()), ((CustomLinearLayout) v).getNo_of_Seekbars(),
						((CustomLinearLayout) v).getList_of_seekbars(), (((CustomLinearLayout) v).getAddress()),
						(((CustomLinearLayout) v).getFolderAddress()), ((CustomLinearLayout) v).getSeekbar_type(),
						((CustomLinearLayout) v).getNumber_upperViewIconsinSeekbarFragment(), ((CustomLinearLayout) v).getMy_level());
			} else {

				// The pack folder is the files directory joined with the pack's folder address.
				final File f = new File(getActivity().getFilesDir() + ((CustomLinearLayout) v).getFolderAddress());
				// listFiles gives null when the path is not a readable directory. files.length
				// then throws, and the outer catch swallows it, so the tap does nothing. An empty
				// folder leaves installables_empty true.
				File[] files = f.listFiles();
				// The pack counts as installed once its folder holds anything besides xml files
				for (int i = 0; i < files.length; i++) {
					if (!(files[i].getName().contains(".xml"))) {
						installables_empty = false;
						break;
					}
				}
				if (!installables_empty) {
					// A null tag_icon means nothing has been tapped in this fragment yet. Any
					// highlight then comes from the activity's workspaceTag through viewToanimate,
					// so that icon shrinks first and the tapped one grows after it. A tag that
					// matched no icon left viewToanimate null, and nothing to shrink.
					if (tag_icon == null) {
						if (((MainActivity) getActivity()).workspaceTag != null && viewToanimate != null) {
							ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewToanimate.getIconImage(), "scaleX", 1f);
							ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewToanimate.getIconImage(), "scaleY", 1f);
							scaleX.setDuration(100);
							scaleY.setDuration(100);
							AnimatorSet scaleDown = new AnimatorSet();
							scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
							scaleDown.play(scaleX).with(scaleY);
							scaleDown.start();
							scaleDown.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									// The label is reset only after the old icon has shrunk, and
									// then the tapped icon grows and the listener is notified.
									viewToanimate.getIconName().setTextColor(ICON_COLOR);
									HandlingScaleAndCall(v, 1.2f, 1.2f, 200);
								}
							});
						} else
							HandlingScaleAndCall(v, 1.2f, 1.2f, 200);
					} else {

						((CustomLinearLayout) imageContainer_workspace.findViewWithTag(tag_icon)).getIconName().setTextColor(ICON_COLOR);
						// Looks up the previously tapped icon by tag_icon and shrinks it over 100
						// ms. The tapped icon grows over 300 ms at the same time, rather than
						// waiting as in the branch above.
						HandlingScale(((CustomLinearLayout) imageContainer_workspace.findViewWithTag(tag_icon)).getIconImage(), 1f, 1f, 100);
						HandlingScaleAndCall(v, 1.2f, 1.2f, 300);
					}
				} else {
					// The pack is not installed and nothing has been tapped here yet: show a toast
					// and clear any workspaceTag highlight before calling forWorkspaceFragment.
					if (tag_icon == null) {
						Toast.makeText(getActivity(), "Please install a pack from our store", Toast.LENGTH_SHORT).show();
						if (getActivity() != null) {
							if (((MainActivity) getActivity()).workspaceTag != null) {
								if (imageContainer_workspace.findViewWithTag(((MainActivity) getActivity()).workspaceTag) != null) {
									((CustomLinearLayout) imageContainer_workspace.findViewWithTag(((MainActivity) getActivity()).workspaceTag))
											.getIconName().setTextColor(ICON_COLOR);
									HandlingScale(((CustomLinearLayout) imageContainer_workspace
											.findViewWithTag(((MainActivity) getActivity()).workspaceTag)).getIconImage(), 1f, 1f, 100);
								}
								if (getActivity() != null)
									((MainActivity) getActivity()).forWorkspaceFragment();

							}
						}
					} else {

						((CustomLinearLayout) imageContainer_workspace.findViewWithTag(tag_icon)).getIconName().setTextColor(ICON_COLOR);
						HandlingScale(((CustomLinearLayout) imageContainer_workspace.findViewWithTag(tag_icon)).getIconImage(), 1f, 1f, 100);
						if (getActivity() != null)
							((MainActivity) getActivity()).forWorkspaceFragment();
						tag_icon = null;
						Toast.makeText(getActivity(), "Please install a pack from our store", Toast.LENGTH_SHORT).show();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * x and y are the target scaleX and scaleY, and ms is the duration in milliseconds.
	 */
	public void HandlingScale(final CustomImageView imageview, float x, float y, long ms) {
		try {
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageview, "scaleX", x);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageview, "scaleY", y);
			scaleX.setDuration(ms);
			scaleY.setDuration(ms);
			Log.i(TAG, "HandlingScale");
			AnimatorSet scaleDown = new AnimatorSet();
			scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
			scaleDown.play(scaleX).with(scaleY);

			scaleDown.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
			if (scaleDown != null)
				scaleDown.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Animates the icon of v, which must be a CustomLinearLayout, to scale x and y over ms. When
	 * the animation ends it highlights the label, records tag_icon and calls the listener. If the
	 * cast fails, the empty catch means neither the animation nor the callback happens.
	 */
	public void HandlingScaleAndCall(final View v, float x, float y, long ms) {
		try {

			ObjectAnimator scaleX = ObjectAnimator.ofFloat(((CustomLinearLayout) v).getIconImage(), "scaleX", x);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(((CustomLinearLayout) v).getIconImage(), "scaleY", y);
			scaleX.setDuration(ms);
			scaleY.setDuration(ms);
			Log.i(TAG, "HandlingScaleAndCall");
			AnimatorSet scaleDown = new AnimatorSet();
			scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
			scaleDown.play(scaleX).with(scaleY);

			scaleDown.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					try {

						((CustomLinearLayout) v).getIconName().setTextColor(SELECTED_COLOR);
						// tag_icon changes only when the animation ends. A second tap during the
						// animation still sees the earlier value.
						tag_icon = ((CustomLinearLayout) v).getTAG();
						mCallback.onArticleSelected(((CustomLinearLayout) v).getTAG(),
								((CustomLinearLayout) v).getWhat_to_do(),
								(((CustomLinearLayout) v).getScript_path()),
								((CustomLinearLayout) v).getNo_of_Seekbars(),
								((CustomLinearLayout) v).getList_of_seekbars(),
								(((CustomLinearLayout) v).getAddress()),
								(((CustomLinearLayout) v).getFolderAddress()),
								((CustomLinearLayout) v).getSeekbar_type(),
								((CustomLinearLayout) v).getNumber_upperViewIconsinSeekbarFragment(),
								((CustomLinearLayout) v).getMy_level());
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			});
			scaleDown.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Zero and positive sort orders come first in ascending order, and negative ones follow. Among
	 * the negatives, a larger absolute value goes later. For example, orders 3, 1, -2, -5 end up as
	 * 1, 3, -2, -5.
	 */
	public class SortPacks implements Comparator<CustomLinearLayout> {
		@Override
		public int compare(CustomLinearLayout o1, CustomLinearLayout o2) {
			int i = 1;
			if (o1.getSortOrder() < 0 && o2.getSortOrder() >= 0)
				i = 1;
			else if (o1.getSortOrder() >= 0 && o2.getSortOrder() < 0)
				i = -1;
			else if (o1.getSortOrder() < 0 && o2.getSortOrder() < 0) {
				// Both negative: for -2 against -5 this gives 2 - 5 = -3, so -2 sorts before -5.
				i = Math.abs(o1.getSortOrder()) - Math.abs(o2.getSortOrder());
			} else
				i = o1.getSortOrder() - o2.getSortOrder();
			return i;
		}
	}

	/**
	 * Logs native heap figures from Debug and Java runtime figures, each divided by 1048576 and
	 * labelled as MB, under the "logheap" tag with s as a prefix.
	 */
	public void logHeap(final String s) {
		final Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
		final Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		final Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		// Setting both minimum and maximum fraction digits makes every figure print with exactly
		// two decimals.
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.d(LOGHEAP, s + "   debug. =================================");
		Log.d(LOGHEAP,
				s + "   debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB ("
						+ df.format(free) + "MB free)");
		// Each runtime value is divided as a long before it is wrapped in a Double, so it is cut
		// to whole megabytes; 3.7 MB prints as 3.00.
		Log.d(LOGHEAP, s + "   debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of "
				+ df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
	}

	/**
	 * onDestroy, onPause and onResume only log and then call the superclass; none of them releases
	 * or saves fragment state.
	 */
	@Override
	public void onDestroy() {
		try {
			Log.i(TAG, "onDestroy");

		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			Log.i(TAG, "  onPause");

		} catch (Exception e) {
		}
		super.onPause();
	};

	@Override
	public void onResume() {
		try {
			Log.i(TAG, "  onResume");
		} catch (Exception e) {
		}

		super.onResume();
	};
}
