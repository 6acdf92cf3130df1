/*
 * Shows a preview filtered by ImageFilterChannelMixer, with red, green and blue sliders and two
 * mixing modes, "rgb" and "monochrome". Each mode keeps its own three slider positions, so
 * switching modes brings back that mode's sliders. init records the first script path, parses it,
 * takes the mode and slider positions from the representation, and initialises the filter. Execute
 * stores a slider value in the current mode's array, copies it into the representation and filters
 * a fresh copy of the preview. setModeButton pushes all three stored positions and re-renders.
 * Apply writes the filter into the cached small and high-res images, and Revert reparses the first
 * script to restore every value.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterChannelMixer;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelMixer;
import com.ralveno.middlelayer.script.edit.ChannelMixerScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.utils.FileUtils;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

public class ChannelMixerImageView extends CustomViewEdit {

	private Bitmap mBitmap, mBitmapCopy;
	private int mWidth, mHeight;
	private FilterRepresentationChannelMixer filterRep;
	private ImageFilterChannelMixer filter;
	private ChannelMixerScriptObject scriptObject;
	/**
	 * The current mode comes from the script's mixing type and is replaced by setModeButton; it is
	 * compared with MODE_RGB and MODE_MONO ignoring case.
	 */
	private String currentMode;
	private final String SEEKBAR_RED = "red";
	private final String SEEKBAR_GREEN = "green";
	private final String SEEKBAR_BLUE = "blue";
	private final String MODE_RGB = "rgb";
	private final String MODE_MONO = "monochrome";
	/**
	 * Index 0 is red, 1 is green and 2 is blue, each a slider position on a 0-100 scale; the
	 * monochrome array below uses the same layout.
	 */
	private int[] currentRgbSeekbarStates = new int[3];
	private int[] currentMonoSeekbarStates = new int[3];
	private boolean applySuccess = false, executeSuccess = false;
	/**
	 * This is set only on the first init, so later init calls with another script do not change
	 * what Revert reloads.
	 */
	private String scriptAddress = null;

	public ChannelMixerImageView(Context context) {
		super(context);
	}

	@Override
	public boolean release() {
		super.release();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mBitmapCopy != null) {
			mBitmapCopy.recycle();
			mBitmapCopy = null;
		}
		return true;
	}

	@Override
	public boolean init(String script) {
		if (scriptAddress == null) {
			scriptAddress = script;
		}
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(mainImageParams);
		setFilter(new ImageFilterChannelMixer());
		try {
			scriptObject = new JsonParser<ChannelMixerScriptObject>()
					.DeSerialize(FileUtils.GetResourceDir(getContext()) + script,
							ChannelMixerScriptObject.class);
		} catch (HDException e) {
			e.printStackTrace();
			return false;
		}
		if (scriptObject != null) {
			filterRep = (FilterRepresentationChannelMixer) scriptObject
					.getFilterRepresentation(getContext());
			currentMode = filterRep.getMixingType();
			// seekbar positions (0-100) derived from the script's values
			currentRgbSeekbarStates[0] = (int) ((100.0F * (filterRep.getRed().getValue() - filterRep
					.getRed().getMinimum())) / (filterRep.getRed().getMaximum() - filterRep
					.getRed().getMinimum()));
			currentRgbSeekbarStates[1] = (int) ((100.0F * (filterRep.getGreen()
					.getValue() - filterRep.getGreen().getMinimum())) / (filterRep
					.getGreen().getMaximum() - filterRep.getGreen().getMinimum()));
			currentRgbSeekbarStates[2] = (int) ((100.0F * (filterRep.getBlue()
					.getValue() - filterRep.getBlue().getMinimum())) / (filterRep
					.getBlue().getMaximum() - filterRep.getBlue().getMinimum()));
			// The monochrome positions start from the same script values as the RGB ones, so the
			// two modes only differ after the sliders move in one of them.
			currentMonoSeekbarStates[0] = (int) ((100.0F * (filterRep.getRed()
					.getValue() - filterRep.getRed().getMinimum())) / (filterRep
					.getRed().getMaximum() - filterRep.getRed().getMinimum()));
			currentMonoSeekbarStates[1] = (int) ((100.0F * (filterRep.getGreen()
					.getValue() - filterRep.getGreen().getMinimum())) / (filterRep
					.getGreen().getMaximum() - filterRep.getGreen().getMinimum()));
			currentMonoSeekbarStates[2] = (int) ((100.0F * (filterRep.getBlue()
					.getValue() - filterRep.getBlue().getMinimum())) / (filterRep
					.getBlue().getMaximum() - filterRep.getBlue().getMinimum()));
			// The filter is initialised only after filterRep exists, and nothing is rendered here.
			filter.init(mWidth, mHeight, filterRep, getContext());
			return true;
		} else
			return false;
	}

	@Override
	public void SetBitmap(Bitmap mBitmap) {
		setmBitmap(mBitmap);
		this.setImageBitmap(mBitmap);
		mWidth = mBitmap.getWidth();
		mHeight = mBitmap.getHeight();
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public void setFilter(ImageFilterChannelMixer channelMixerFilter) {
		this.filter = channelMixerFilter;
	}

	@Override
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekBarActionType) throws HDException {
		// Other action types return true without work, so a render happens once per slider
		// release.
		if (seekBarActionType == null
				|| seekBarActionType.equals("stopTracking")) {
			executeSuccess = false;

			if (seekbarName != null) {
				// A slider value goes only into the array of the current mode; for example, mode
				// "rgb" with slider "Green" at 40 sets currentRgbSeekbarStates[1] to 40. If the
				// mode matches neither name, nothing is stored.
				if (seekbarName.equalsIgnoreCase(SEEKBAR_RED)) {
					if (currentMode.equalsIgnoreCase(MODE_MONO))
						currentMonoSeekbarStates[0] = seekbarValue;
					if (currentMode.equalsIgnoreCase(MODE_RGB))
						currentRgbSeekbarStates[0] = seekbarValue;

				}
				if (seekbarName.equalsIgnoreCase(SEEKBAR_GREEN)) {
					if (currentMode.equalsIgnoreCase(MODE_MONO))
						currentMonoSeekbarStates[1] = seekbarValue;
					if (currentMode.equalsIgnoreCase(MODE_RGB))
						currentRgbSeekbarStates[1] = seekbarValue;
				}
				if (seekbarName.equalsIgnoreCase(SEEKBAR_BLUE)) {
					if (currentMode.equalsIgnoreCase(MODE_MONO))
						currentMonoSeekbarStates[2] = seekbarValue;
					if (currentMode.equalsIgnoreCase(MODE_RGB))
						currentRgbSeekbarStates[2] = seekbarValue;
				}
			}
			// Filtering starts from the unfiltered mBitmap even when no slider name was given.
			mBitmapCopy = Bitmap.createBitmap(mBitmap);
			// retried as long as the filter fails with code 1004
			while (executeSuccess == false) {
				try {
					// A null name, as sent by setModeButton, filters with the representation as it
					// already stands and pushes no slider value.
					if (seekbarName == null) {
						mBitmapCopy = filter.applyFilter(mBitmapCopy);
					} else {
						// Any mode other than monochrome takes the RGB branch, which pushes the
						// RGB array value for the named channel.
						if (currentMode.equalsIgnoreCase(MODE_MONO)) {
							if (seekbarName.equalsIgnoreCase(SEEKBAR_RED))
								filterRep.getRed().setValueFromSeekBar(
										currentMonoSeekbarStates[0]);
							if (seekbarName.equalsIgnoreCase(SEEKBAR_GREEN))
								filterRep.getGreen().setValueFromSeekBar(
										currentMonoSeekbarStates[1]);
							if (seekbarName.equalsIgnoreCase(SEEKBAR_BLUE))
								filterRep.getBlue().setValueFromSeekBar(
										currentMonoSeekbarStates[2]);
							mBitmapCopy = filter.applyFilter(mBitmapCopy);
						} else {
							if (seekbarName.equalsIgnoreCase(SEEKBAR_RED))
								filterRep.getRed().setValueFromSeekBar(
										currentRgbSeekbarStates[0]);
							if (seekbarName.equalsIgnoreCase(SEEKBAR_GREEN))
								filterRep.getGreen().setValueFromSeekBar(
										currentRgbSeekbarStates[1]);
							if (seekbarName.equalsIgnoreCase(SEEKBAR_BLUE))
								filterRep.getBlue().setValueFromSeekBar(
										currentRgbSeekbarStates[2]);
							mBitmapCopy = filter.applyFilter(mBitmapCopy);
						}
					}
					executeSuccess = true;
					setImageBitmap(mBitmapCopy);
				} catch (HDException hde) {
					// Other codes are rethrown as a new HDException holding only the message.
					if (hde.getCode() != 1004) {
						throw new HDException(hde.getMessage());
					}
				}
			}
		}
		return true;
	}

	@Override
	public int[] setModeButton(String modeName) {
		// The mode is stored before it is checked, so an unknown name still becomes the current
		// mode, while the method returns null without re-rendering.
		currentMode = modeName;
		if (modeName.equalsIgnoreCase(MODE_MONO)) {
			// All three channels are pushed, because one representation serves both modes and must
			// be overwritten with the chosen mode's stored positions.
			filterRep.setMixingType(currentMode);
			filterRep.getRed().setValueFromSeekBar(currentMonoSeekbarStates[0]);
			filterRep.getGreen().setValueFromSeekBar(
					currentMonoSeekbarStates[1]);
			filterRep.getBlue().setValueFromSeekBar(currentMonoSeekbarStates[2]);
			try {
				// A failed render is printed and gives null, but the mode and the representation
				// values have already changed.
				this.Execute(null, 0, null);
			} catch (HDException e) {
				e.printStackTrace();
				return null;
			}
			// The stored array itself is returned, so changes the caller makes to it alter the
			// positions kept for this mode.
			return currentMonoSeekbarStates;
		} else if (modeName.equalsIgnoreCase(MODE_RGB)) {
			filterRep.setMixingType(currentMode);
			filterRep.getRed()
					.setValueFromSeekBar(currentRgbSeekbarStates[0]);
			filterRep.getGreen().setValueFromSeekBar(
					currentRgbSeekbarStates[1]);
			filterRep.getBlue()
					.setValueFromSeekBar(currentRgbSeekbarStates[2]);
			try {
				this.Execute(null, 0, null);
			} catch (HDException e) {
				e.printStackTrace();
				return null;
			}
			return currentRgbSeekbarStates;
		}
		return null;
	}

	@Override
	public boolean Save() {
		return false;
	}

	@Override
	public boolean Apply() throws HDException {
		// If no filtered copy exists, Apply does nothing and returns true.
		if (this.mBitmapCopy != null) {
			this.mBitmapCopy.recycle();
			this.mBitmapCopy = null;
			if (this.mBitmap != null) {
				// Once the preview bitmaps are recycled, SetBitmap is needed again before Execute
				// or Revert can show an image.
				this.mBitmap.recycle();
				this.mBitmap = null;
			}

			Mat smallImageMat = Highgui.imread(getContext().getCacheDir()
					+ "/input.png", Highgui.CV_LOAD_IMAGE_UNCHANGED);
			// An empty Mat from a missing or unreadable input.png is reported with code 1005.
			if (smallImageMat.empty()) {
				HDException hde = new HDException();
				hde.setCode(1005);
				hde.setMessage("Restart the Application as one or more Cache Files are missing");
				throw hde;
			}
			applySuccess = false;
			while (applySuccess == false) {
				try {
					smallImageMat = filter.save(smallImageMat);
					// A failed save releases the Mat and returns false, so the high-res pass is
					// skipped.
					if (!BitmapUtils.saveSmallMat(smallImageMat, getContext())) {
						smallImageMat.release();
						return false;
					} else {
						applySuccess = true;
					}
				} catch (HDException hde) {
					if (hde.getCode() != 1004) {
						smallImageMat.release();
						throw new HDException(hde.getMessage());
					}
				}
			}
			// The flag is cleared so that the high-res loop runs.
			applySuccess = false;
			smallImageMat.release();
			smallImageMat = null;
			// The high-res Mat is built from filterRep.requiredBitmapsSave and gets the same
			// filter, save and retry handling.
			Mat highResImageMat = BitmapUtils.getCalibratedHDMat(
					filterRep.requiredBitmapsSave, getContext());
			if (highResImageMat.empty()) {
				HDException hde = new HDException();
				hde.setCode(1005);
				hde.setMessage("Restart the Application as one or more Cache Files are missing");
				throw hde;
			}
			while (applySuccess == false) {
				try {
					highResImageMat = filter.save(highResImageMat);
					if (!BitmapUtils.saveHDMat(highResImageMat, getContext())) {
						highResImageMat.release();
						return false;
					} else {
						applySuccess = true;
					}
				} catch (HDException hde) {
					if (hde.getCode() != 1004) {
						highResImageMat.release();
						throw new HDException(hde.getMessage());
					}
				}
			}
			highResImageMat.release();
			return true;
		}
		return true;
	}

	@Override
	public void Revert() {
		// After the preview is restored, the script is reparsed so that the mode, both slider
		// arrays and the filter are set back to the script's values.
		this.setImageBitmap(mBitmap);
		if (this.mBitmapCopy != null) {
			this.mBitmapCopy.recycle();
			this.mBitmapCopy = null;
		}
		if (scriptAddress != null) {
			ResetVals(scriptAddress);
		}
	}

	/**
	 * The path is read from scriptAddress; the only caller passes that same value.
	 */
	private void ResetVals(String script) {
		try {
			scriptObject = new JsonParser<ChannelMixerScriptObject>()
					.DeSerialize(FileUtils.GetResourceDir(getContext()) + scriptAddress,
							ChannelMixerScriptObject.class);
		} catch (HDException e) {
			// On a parse error only the trace is printed, and the scriptObject from earlier stays
			// in use below.
			e.printStackTrace();
		}
		if (scriptObject != null) {
			filterRep = (FilterRepresentationChannelMixer) scriptObject
					.getFilterRepresentation(getContext());
			// The mode and both arrays are recomputed with the same formula that init uses, so
			// both modes go back to identical positions.
			currentMode = filterRep.getMixingType();
			currentRgbSeekbarStates[0] = (int) ((100.0F * (filterRep.getRed().getValue() - filterRep
					.getRed().getMinimum())) / (filterRep.getRed().getMaximum() - filterRep
					.getRed().getMinimum()));
			currentRgbSeekbarStates[1] = (int) ((100.0F * (filterRep.getGreen()
					.getValue() - filterRep.getGreen().getMinimum())) / (filterRep
					.getGreen().getMaximum() - filterRep.getGreen().getMinimum()));
			currentRgbSeekbarStates[2] = (int) ((100.0F * (filterRep.getBlue()
					.getValue() - filterRep.getBlue().getMinimum())) / (filterRep
					.getBlue().getMaximum() - filterRep.getBlue().getMinimum()));
			currentMonoSeekbarStates[0] = (int) ((100.0F * (filterRep.getRed()
					.getValue() - filterRep.getRed().getMinimum())) / (filterRep
					.getRed().getMaximum() - filterRep.getRed().getMinimum()));
			currentMonoSeekbarStates[1] = (int) ((100.0F * (filterRep.getGreen()
					.getValue() - filterRep.getGreen().getMinimum())) / (filterRep
					.getGreen().getMaximum() - filterRep.getGreen().getMinimum()));
			currentMonoSeekbarStates[2] = (int) ((100.0F * (filterRep.getBlue()
					.getValue() - filterRep.getBlue().getMinimum())) / (filterRep
					.getBlue().getMaximum() - filterRep.getBlue().getMinimum()));
			// The filter is re-initialised with the rebuilt representation, but nothing is
			// rendered, because Revert has already shown mBitmap.
			filter.init(mWidth, mHeight, filterRep, getContext());
		}
	}

}
