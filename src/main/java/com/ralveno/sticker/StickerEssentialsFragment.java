/*
 * Builds the toolbar for the sticker editing screen. It sizes and wires the add-more, zoom, delete
 * and colour-picker icons and an opacity seek bar, then passes user actions to the host activity
 * through the listener interface. onAttach runs first and sets mCallback. onActivityCreated then
 * reads screenWidth and actionType from the host, which it casts to StickerActivity, and picks
 * icons and tags from actionType. A click reports the clicked view's tag string, and the seek bar
 * reports its stored progress when a drag ends. animateDelete shakes the delete icon and asks the
 * host to delete the current sticker once the shake finishes.
 */
package com.ralveno.sticker;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralveno.camera.photoeditor.paid.R;

public class StickerEssentialsFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	OnStickerEssentialsFragmentListener mCallback;
	ImageView delete, zoom, colorPicker;
	RelativeLayout.LayoutParams moreStickerParams, zoomParams, deleteParams,
			colorPickerParams;
	/**
	 * Holds the latest progress from onProgressChanged so that onStopTrackingTouch can report one
	 * final value per drag.
	 */
	int seekbarProgress;
	View v;
	SeekBar hue, opacity, saturation;
	LinearLayout hueContainer, saturationContainer;
	LinearLayout stickerEssentialsContainer;
	int screenWidth;
	LinearLayout.LayoutParams seekParams;
	TextView opacityMin;
	boolean moreSeekbar_clicked = false;
	int ICON_COLOR = Color.argb(255, 65, 61, 61);
	/**
	 * These strings are set as view tags and compared in onClick, and they are the exact values
	 * the listener receives, so renaming one changes what the host is sent.
	 */
	String STICKER_TAG = "moreSticker", ZOOM_TAG = "zoomSticker",
			DELETE_TAG = "deleteSticker", COLORPICKER_TAG = "colorPickerQuotes",
			QUOTES_TAG = "moreQuotes";
	int seekBarWalaColor = Color.argb(255, 30, 160, 180);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so root layout attributes from the XML are not applied; icon
		// sizes are set in code in onActivityCreated.
		v = inflater.inflate(R.layout.sticker_essentials, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		try {
			if (activity != null) {
				// Looked up in the activity's view hierarchy rather than in v.
				stickerEssentialsContainer = (LinearLayout) getActivity()
						.findViewById(R.id.stickerEssentials);
				stickerEssentialsContainer
						.setBackgroundResource(R.drawable.linear_bg);
				screenWidth = ((StickerActivity) getActivity()).screenWidth;
				// Icons are square, one eleventh of the screen width, with side margins of one
				// thirty-fifth; at 1080 px wide that gives 98 px icons and 30 px margins.
				moreStickerParams = new RelativeLayout.LayoutParams(
						screenWidth / 11, screenWidth / 11);
				moreStickerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				moreStickerParams.setMargins(screenWidth / 35, 0,
						screenWidth / 35, 0);
				Typeface tf = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/Roboto-Regular.ttf");
				ImageView moreSticker = (ImageView) v
						.findViewById(R.id.moreStickers);
				moreSticker.setLayoutParams(moreStickerParams);
				moreSticker.setColorFilter(ICON_COLOR);
				moreSticker.setOnClickListener(this);
				// If actionType matches neither Sticker nor Quotes, this button keeps its layout
				// image and gets no tag.
				if (((StickerActivity) getActivity()).actionType
						.equalsIgnoreCase("Sticker")) {
					moreSticker.setTag(STICKER_TAG);
					moreSticker.setImageResource(R.drawable.sticker);
				} else if (((StickerActivity) getActivity()).actionType
						.equalsIgnoreCase("Quotes")) {
					moreSticker.setTag(QUOTES_TAG);
					moreSticker.setImageResource(R.drawable.quotes);
				}
				deleteParams = new RelativeLayout.LayoutParams(
						screenWidth / 11, screenWidth / 11);
				deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				deleteParams.setMargins(screenWidth / 35, 0, screenWidth / 35,
						0);
				delete = (ImageView) v.findViewById(R.id.deleteSticker);
				delete.setLayoutParams(deleteParams);
				delete.setTag(DELETE_TAG);
				delete.setColorFilter(ICON_COLOR);
				delete.setOnClickListener(this);
				zoomParams = new RelativeLayout.LayoutParams(screenWidth / 11,
						screenWidth / 11);
				// Placing zoom left of delete keeps both icons against the right edge.
				zoomParams.addRule(RelativeLayout.LEFT_OF, delete.getId());
				zoomParams.setMargins(screenWidth / 35, 0, screenWidth / 35, 0);
				zoom = (ImageView) v.findViewById(R.id.zoomSticker);
				zoom.setColorFilter(ICON_COLOR);
				zoom.setLayoutParams(zoomParams);
				zoom.setTag(ZOOM_TAG);
				zoom.setOnClickListener(this);
				// Zero width with weight 65 lets the seek bar share its row by weight with its
				// siblings.
				seekParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 65f);
				seekParams.setMargins(0, 0, screenWidth / 35, 0);
				opacityMin = (TextView) v.findViewById(R.id.opacityMinText);
				opacityMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				opacityMin.setTypeface(tf);
				opacity = (SeekBar) v.findViewById(R.id.opacitySticker);
				opacity.setLayoutParams(seekParams);
				opacity.setThumb(getResources().getDrawable(
						R.drawable.seek_thumb2));
				opacity.setProgressDrawable(getResources().getDrawable(
						R.drawable.dialog_progress));
				// The tag "Alpha" is passed to seekbarSticker so the host can tell which property
				// changed.
				opacity.setTag("Alpha");
				opacity.setOnSeekBarChangeListener(this);
				colorPickerParams = new RelativeLayout.LayoutParams(
						screenWidth / 11, screenWidth / 11);
				colorPickerParams.addRule(RelativeLayout.RIGHT_OF,
						moreSticker.getId());
				colorPickerParams.setMargins(screenWidth / 35, 0,
						screenWidth / 35, 0);
				colorPicker = (ImageView) v.findViewById(R.id.colorPicker);
				colorPicker.setLayoutParams(colorPickerParams);

				// The colour picker is wired only for Quotes; for Sticker it is INVISIBLE rather
				// than GONE, so it still takes space and the neighbouring layout stays fixed.
				if (((StickerActivity) getActivity()).actionType
						.equalsIgnoreCase("Sticker")) {
					colorPicker.setEnabled(false);
					colorPicker.setClickable(false);
					colorPicker.setVisibility(View.INVISIBLE);
				} else if (((StickerActivity) getActivity()).actionType
						.equalsIgnoreCase("Quotes")) {
					colorPicker.setEnabled(true);
					colorPicker.setClickable(true);
					colorPicker.setColorFilter(ICON_COLOR);
					colorPicker.setOnClickListener(this);
					colorPicker.setTag(COLORPICKER_TAG);
					colorPicker.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener; otherwise attaching fails immediately with a
			// message naming the activity.
			mCallback = (OnStickerEssentialsFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
							+ " must implement OnStickerEssentialsFragmentListener");
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// stickerView.zoom is read before the listener is called, so the icon shows the accent
			// colour when zoom was false at click time and the plain colour otherwise.
			if (v.getTag().toString().equals(ZOOM_TAG)) {
				if (!((StickerActivity) getActivity()).stickerView.zoom) {
					zoom.setColorFilter(seekBarWalaColor);
				} else {
					zoom.setColorFilter(ICON_COLOR);
				}
			}
			mCallback.onStickerEssentialSelected(v.getTag().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Contract the host activity implements: seek bar values with their tag, and the tags of
	 * tapped buttons.
	 */
	public interface OnStickerEssentialsFragmentListener {
		public void seekbarSticker(int currentValue, String tag);

		public void onStickerEssentialSelected(String ITAG);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Also fires for programmatic changes from onTouchDownSticker, but only the value is
		// stored.
		seekbarProgress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Sends one callback per drag; if the bar did not move, the stored value from the last
		// change (0 at first) is sent.
		mCallback.seekbarSticker(seekbarProgress, seekBar.getTag().toString());

	}

	/**
	 * Syncs the bar to a sticker's alpha without calling seekbarSticker, because setProgress does
	 * not trigger the touch tracking callbacks.
	 */
	public void onTouchDownSticker(int alpha) {
		opacity.setProgress(alpha);

	}

	/**
	 * Deletion waits until the shake ends; the returned 0 is a constant.
	 */
	public int animateDelete() {
		Animation shake = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shake);
		shake.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				try {
					if (delete != null) {
						delete.setImageResource(R.drawable.recycle2);
						delete.setColorFilter(Color.argb(255, 163, 0, 6));
						// A negative X scale mirrors the icon horizontally while enlarging it by
						// 1.2.
						delete.setScaleX(-1.2f);
						delete.setScaleY(1.2f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					if (delete != null) {
						// Restores the normal delete icon before asking the host to remove the
						// sticker.
						delete.setImageResource(R.drawable.delete);
						delete.setColorFilter(ICON_COLOR);
						delete.setScaleX(1f);
						delete.setScaleY(1f);
					}
					((StickerActivity) getActivity()).deleteCurrentSticker();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		delete.startAnimation(shake);
		return 0;
	}

}
