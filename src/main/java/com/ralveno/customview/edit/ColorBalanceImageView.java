/*
 * Runs a color-balance edit on an image view, keeping separate shadow, midtone and highlight
 * seekbar positions for the red, green and blue channels and running one shared filter once per
 * channel. SetBitmap must come first, because init sizes the view from the bitmap and passes its
 * width and height to the filter, and init then loads the JSON script that seeds every channel's
 * positions. Execute records the moved seekbar for the current mode and rebuilds a preview copy
 * from the unfiltered bitmap, while setModeButton switches which channel the seekbars edit. Apply
 * discards the preview and reruns the three channel passes on the cached small image and then on
 * the calibrated HD image, saving each one, and Revert restores the original and reloads the
 * script values.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterColorBalance;
import com.ralveno.filters.representation.edit.FilterRepresentationColorBalance;
import com.ralveno.middlelayer.script.edit.ColorBalanceScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.utils.FileUtils;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

/**
 * One filterRep is shared by all channels, and its channel and three values are overwritten before
 * every pass, so the per-channel arrays, not filterRep, hold the lasting record of the user's
 * settings.
 */
public class ColorBalanceImageView extends CustomViewEdit {

	/**
	 * Execute matches these names case-insensitively; a name that matches none of them stores
	 * nothing, but the preview is still rebuilt.
	 */
	private final String SEEKBAR_SHADOW = "shadow";
	private final String SEEKBAR_MIDTONE = "midtone";
	private final String SEEKBAR_HIGHLIGHT = "highlight";

	/**
	 * Mode names are used both to match currentMode, case-insensitively, and as the channel value
	 * written into filterRep before each pass.
	 */
	private final String MODE_RED = "red";
	private final String MODE_GREEN = "green";
	private final String MODE_BLUE = "blue";

	/*
	 * Current channel mode -- Red, Green or Blue
	 */
	private String currentMode;

	/*
	 * Main image bitmaps.
	 */
	private Bitmap mBitmap, mBitmapCopy;

	/*
	 * bitmap width and height of the image
	 */
	private int mWidth, mHeight;

	/*
	 * Main Image Color Balance View Filter
	 */
	private ImageFilterColorBalance filter;

	/*
	 * Color Balance Filter Representation
	 */
	private FilterRepresentationColorBalance filterRep;

	/*
	 * Script object for saving and loading Filter parametrs
	 */
	private ColorBalanceScriptObject scriptObject;

	/*
	 * Arrays for saving current states of each channel.
	 */
	private int currentRedSeekbarStates[] = new int[3];
	/**
	 * Each of the three state arrays is indexed 0 shadow, 1 midtone, 2 highlight; init fills them
	 * with percentages from the script's ranges, and Execute overwrites them with raw seekbar
	 * values.
	 */
	private int currentBlueSeekbarStates[] = new int[3];
	private int currentGreenSeekbarStates[] = new int[3];

	/*
	 * For controlling Execute and Apply operations
	 */
	private boolean applySuccess = false;
	/**
	 * The retry loops in Execute and Apply run until these flags turn true, and each flag is set
	 * to false before its loop starts.
	 */
	private boolean executeSuccess = false;

	/*
	 * Script address kept for resetting the values on Revert
	 */
	private String scriptAddress = null;


	/**
	 * Constructor.
	 * Calls super.
	 *
	 * @param context
	 */
	public ColorBalanceImageView(Context context) {
		super(context);
	}

	@Override
	public boolean release() {
		// The base class is released first, then both bitmaps are recycled and nulled; a new
		// bitmap must come through SetBitmap before init or Execute runs again.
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

	/**
	 * Initializes the main parameters for the Color Balance filter operation.
	 *
	 * @return True if successful
	 */
	@Override
	public boolean init(String scriptAddress) {

		// Only the first address passed in is kept, so Revert always reloads that script even if
		// init is later called with another one; the load below still uses the argument.
		if (this.scriptAddress == null)
			this.scriptAddress = scriptAddress;

		// The layout size is the bitmap size divided by scaleDownFactor and truncated to int,
		// which needs mBitmap to be set already.
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(mainImageParams);

		// A new filter is created on every init and replaces any earlier one.
		setFilter(new ImageFilterColorBalance());

		try {
			scriptObject = new JsonParser<ColorBalanceScriptObject>()
					.DeSerialize(FileUtils.GetResourceDir(getContext())
							+ scriptAddress,
							ColorBalanceScriptObject.class);

		} catch (HDException hde) {
			// On a parse failure init returns false before filterRep or the seekbar states change.
			hde.printStackTrace();
			return false;
		}

		if (scriptObject != null) {

			/*
			 * Setting the values from the script in the filtereRepresentation
			 */
			filterRep = (FilterRepresentationColorBalance) scriptObject
					.getFilterRepresentation(getContext());

			// The script's channel becomes the mode that the first seekbar moves apply to.
			currentMode = filterRep.getChannel();

			// Each position is the value's offset within its range as a truncated percentage: a
			// shadow range of -100 to 100 with value 20 gives 100 × 120 / 200 = 60.
			currentRedSeekbarStates[0] = (int) ((100.0F * (filterRep.getShadow().getValue() - filterRep
					.getShadow().getMinimum())) / (filterRep.getShadow()
					.getMaximum() - filterRep.getShadow().getMinimum()));

			currentRedSeekbarStates[1] = (int) ((100.0F * (filterRep.getMidtone()
					.getValue() - filterRep.getMidtone().getMinimum())) / (filterRep
					.getMidtone().getMaximum() - filterRep.getMidtone()
					.getMinimum()));

			currentRedSeekbarStates[2] = (int) ((100.0F * (filterRep.getHighlight()
					.getValue() - filterRep.getHighlight().getMinimum())) / (filterRep
					.getHighlight().getMaximum() - filterRep.getHighlight()
					.getMinimum()));

			// Green and blue use the same formulas on the same filterRep, so before any edit all
			// three channels hold identical positions.
			currentGreenSeekbarStates[0] = (int) ((100.0F * (filterRep.getShadow().getValue() - filterRep
					.getShadow().getMinimum())) / (filterRep.getShadow()
					.getMaximum() - filterRep.getShadow().getMinimum()));

			currentGreenSeekbarStates[1] = (int) ((100.0F * (filterRep.getMidtone()
					.getValue() - filterRep.getMidtone().getMinimum())) / (filterRep
					.getMidtone().getMaximum() - filterRep.getMidtone()
					.getMinimum()));

			currentGreenSeekbarStates[2] = (int) ((100.0F * (filterRep.getHighlight()
					.getValue() - filterRep.getHighlight().getMinimum())) / (filterRep
					.getHighlight().getMaximum() - filterRep.getHighlight()
					.getMinimum()));

			currentBlueSeekbarStates[0] = (int) ((100.0F * (filterRep.getShadow().getValue() - filterRep
					.getShadow().getMinimum())) / (filterRep.getShadow()
					.getMaximum() - filterRep.getShadow().getMinimum()));

			currentBlueSeekbarStates[1] = (int) ((100.0F * (filterRep.getMidtone()
					.getValue() - filterRep.getMidtone().getMinimum())) / (filterRep
					.getMidtone().getMaximum() - filterRep.getMidtone()
					.getMinimum()));

			currentBlueSeekbarStates[2] = (int) ((100.0F * (filterRep.getHighlight()
					.getValue() - filterRep.getHighlight().getMinimum())) / (filterRep
					.getHighlight().getMaximum() - filterRep.getHighlight()
					.getMinimum()));

			/*
			 * Init the Perform filter and the Current representation which
			 * contains the current parameters..
			 */
			filter.init(mWidth, mHeight, filterRep, getContext());
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void Revert(){
		// The original bitmap is shown again and the preview copy recycled, undoing the preview
		// from Execute.
		setImageBitmap(mBitmap);
		if(mBitmapCopy!=null){
			mBitmapCopy.recycle();
			mBitmapCopy = null;
		}
		// With no stored address the seekbar states and filterRep keep their edited values.
		if(scriptAddress!=null)
			ResetVals(scriptAddress);
	}

	/**
	 * Reseting the values from the script after Revert.
	 */
	private void ResetVals(String scriptAddress) {
		// A parse failure is only printed; scriptObject then keeps the object from the earlier
		// load, and the values are rebuilt from that object.
		try {
			scriptObject = new JsonParser<ColorBalanceScriptObject>()
					.DeSerialize(FileUtils.GetResourceDir(getContext())
							+ scriptAddress,
							ColorBalanceScriptObject.class);

		} catch (HDException hde) {
			hde.printStackTrace();
		}

		if (scriptObject != null) {

			/*
			 * Setting the values from the script in the filtereRepresentation
			 */
			filterRep = (FilterRepresentationColorBalance) scriptObject
					.getFilterRepresentation(getContext());

			// Channel, all nine positions and the filter are rebuilt exactly as init does, which
			// discards every seekbar edit.
			currentMode = filterRep.getChannel();

			currentRedSeekbarStates[0] = (int) ((100.0F * (filterRep.getShadow().getValue() - filterRep
					.getShadow().getMinimum())) / (filterRep.getShadow()
					.getMaximum() - filterRep.getShadow().getMinimum()));

			currentRedSeekbarStates[1] = (int) ((100.0F * (filterRep.getMidtone()
					.getValue() - filterRep.getMidtone().getMinimum())) / (filterRep
					.getMidtone().getMaximum() - filterRep.getMidtone()
					.getMinimum()));

			currentRedSeekbarStates[2] = (int) ((100.0F * (filterRep.getHighlight()
					.getValue() - filterRep.getHighlight().getMinimum())) / (filterRep
					.getHighlight().getMaximum() - filterRep.getHighlight()
					.getMinimum()));

			currentGreenSeekbarStates[0] = (int) ((100.0F * (filterRep.getShadow().getValue() - filterRep
					.getShadow().getMinimum())) / (filterRep.getShadow()
					.getMaximum() - filterRep.getShadow().getMinimum()));

			currentGreenSeekbarStates[1] = (int) ((100.0F * (filterRep.getMidtone()
					.getValue() - filterRep.getMidtone().getMinimum())) / (filterRep
					.getMidtone().getMaximum() - filterRep.getMidtone()
					.getMinimum()));

			currentGreenSeekbarStates[2] = (int) ((100.0F * (filterRep.getHighlight()
					.getValue() - filterRep.getHighlight().getMinimum())) / (filterRep
					.getHighlight().getMaximum() - filterRep.getHighlight()
					.getMinimum()));

			currentBlueSeekbarStates[0] = (int) ((100.0F * (filterRep.getShadow().getValue() - filterRep
					.getShadow().getMinimum())) / (filterRep.getShadow()
					.getMaximum() - filterRep.getShadow().getMinimum()));

			currentBlueSeekbarStates[1] = (int) ((100.0F * (filterRep.getMidtone()
					.getValue() - filterRep.getMidtone().getMinimum())) / (filterRep
					.getMidtone().getMaximum() - filterRep.getMidtone()
					.getMinimum()));

			currentBlueSeekbarStates[2] = (int) ((100.0F * (filterRep.getHighlight()
					.getValue() - filterRep.getHighlight().getMinimum())) / (filterRep
					.getHighlight().getMaximum() - filterRep.getHighlight()
					.getMinimum()));

			/*
			 * Init the Perform filter and the Current representation which
			 * contains the current parameters..
			 */
			filter.init(mWidth, mHeight, filterRep, getContext());
		}
	}

	@Override
	public boolean Save() {
		// Always returns false and changes nothing.
		return false;
	}

	/**
	 * Setting main image bitmap
	 * @param bitmap
	 */
	@Override
	public void SetBitmap(Bitmap bitmap) {
		// The reference is stored, not copied; release and Apply later recycle this same bitmap,
		// so ownership passes to this view.
		setmBitmap(bitmap);
		setImageBitmap(bitmap);
		// The width and height recorded here are what init hands to filter.init.
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
	}

	/*
	 * This function is called from UI thread and does the actual filtering
	 * operation on the view.
	 */
	@Override
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekBarActionType) throws HDException {

		// Only a null action type or "stopTracking" triggers filtering; any other action type
		// returns true without changing state.
		if (seekBarActionType == null
				|| seekBarActionType
						.equals("stopTracking")) {

			executeSuccess = false;

			if (seekbarName != null) {

				// The value is stored only for the channel named by currentMode: mode "green",
				// seekbar "midtone" and value 40 set currentGreenSeekbarStates[1] to 40, and a
				// mode that matches none of the three stores nothing.
				if (seekbarName.equalsIgnoreCase(SEEKBAR_SHADOW)) {
					if (currentMode.equalsIgnoreCase(MODE_RED))
						currentRedSeekbarStates[0] = seekbarValue;
					if (currentMode.equalsIgnoreCase(MODE_GREEN))
						currentGreenSeekbarStates[0] = seekbarValue;
					if (currentMode.equalsIgnoreCase(MODE_BLUE))
						currentBlueSeekbarStates[0] = seekbarValue;
				}

				if (seekbarName.equalsIgnoreCase(SEEKBAR_MIDTONE)) {
					if (currentMode.equalsIgnoreCase(MODE_RED))
						currentRedSeekbarStates[1] = seekbarValue;
					if (currentMode.equalsIgnoreCase(MODE_GREEN))
						currentGreenSeekbarStates[1] = seekbarValue;
					if (currentMode.equalsIgnoreCase(MODE_BLUE))
						currentBlueSeekbarStates[1] = seekbarValue;
				}

				if (seekbarName.equalsIgnoreCase(SEEKBAR_HIGHLIGHT)) {
					if (currentMode.equalsIgnoreCase(MODE_RED))
						currentRedSeekbarStates[2] = seekbarValue;
					if (currentMode.equalsIgnoreCase(MODE_GREEN))
						currentGreenSeekbarStates[2] = seekbarValue;
					if (currentMode.equalsIgnoreCase(MODE_BLUE))
						currentBlueSeekbarStates[2] = seekbarValue;
				}

			}
			// Every run starts from the unfiltered mBitmap, so the preview reflects the current
			// stored positions rather than building on an earlier preview.
			mBitmapCopy = Bitmap.createBitmap(mBitmap);

			// The red, green and blue passes run in that order, each loading its channel and three
			// positions into filterRep and then filtering the previous pass's output, so the
			// settings of all three channels appear together.
			while (!executeSuccess) {
				try {
					filterRep.setChannel(MODE_RED);
					filterRep.getShadow().setValueFromSeekBar(
							currentRedSeekbarStates[0]);
					filterRep.getMidtone().setValueFromSeekBar(
							currentRedSeekbarStates[1]);
					filterRep.getHighlight().setValueFromSeekBar(
							currentRedSeekbarStates[2]);
					mBitmapCopy = filter.applyFilter(mBitmapCopy);

					filterRep.setChannel(MODE_GREEN);
					filterRep.getShadow().setValueFromSeekBar(
							currentGreenSeekbarStates[0]);
					filterRep.getMidtone().setValueFromSeekBar(
							currentGreenSeekbarStates[1]);
					filterRep.getHighlight().setValueFromSeekBar(
							currentGreenSeekbarStates[2]);
					mBitmapCopy = filter.applyFilter(mBitmapCopy);

					filterRep.setChannel(MODE_BLUE);
					filterRep.getShadow().setValueFromSeekBar(
							currentBlueSeekbarStates[0]);
					filterRep.getMidtone().setValueFromSeekBar(
							currentBlueSeekbarStates[1]);
					filterRep.getHighlight().setValueFromSeekBar(
							currentBlueSeekbarStates[2]);
					mBitmapCopy = filter.applyFilter(mBitmapCopy);
					executeSuccess = true;
					// The copy is displayed only after all three passes succeed.
					setImageBitmap(mBitmapCopy);
				} catch (HDException hde) {
					// Code 1004 restarts the whole three-pass loop; any other code is rethrown as
					// a new HDException that carries the message but not the code.
					if (hde.getCode() != 1004) {
						throw new HDException(hde.getMessage());
					}
				}
			}
		}
		return true;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public void setFilter(ImageFilterColorBalance filter) {
		this.filter = filter;
	}

	/*
	 * Switches the current channel and returns its seekbar states,
	 * or null for an unknown mode
	 */
	@Override
	public int[] setModeButton(String modeName) {
		// The mode is stored before matching, so an unrecognised name still becomes currentMode;
		// the method then returns null and leaves filterRep unchanged.
		currentMode = modeName;

		// The returned array is the live state field, not a copy, so a caller that writes to it
		// changes the stored positions.
		if (currentMode.equalsIgnoreCase(MODE_BLUE)) {

			filterRep.setChannel(currentMode);
			filterRep.getShadow().setValueFromSeekBar(
					currentBlueSeekbarStates[0]);
			filterRep.getMidtone().setValueFromSeekBar(
					currentBlueSeekbarStates[1]);
			filterRep.getHighlight().setValueFromSeekBar(
					currentBlueSeekbarStates[2]);
			return currentBlueSeekbarStates;

		} else if (currentMode.equalsIgnoreCase(MODE_GREEN)) {

			filterRep.setChannel(currentMode);
			filterRep.getShadow().setValueFromSeekBar(
					currentGreenSeekbarStates[0]);
			filterRep.getMidtone().setValueFromSeekBar(
					currentGreenSeekbarStates[1]);
			filterRep.getHighlight().setValueFromSeekBar(
					currentGreenSeekbarStates[2]);
			return currentGreenSeekbarStates;

		} else if (currentMode.equalsIgnoreCase(MODE_RED)) {

			filterRep.setChannel(currentMode);
			filterRep.getShadow()
					.setValueFromSeekBar(currentRedSeekbarStates[0]);
			filterRep.getMidtone().setValueFromSeekBar(
					currentRedSeekbarStates[1]);
			filterRep.getHighlight().setValueFromSeekBar(
					currentRedSeekbarStates[2]);
			return currentRedSeekbarStates;
		}
		return null;
	}

	@Override
	public boolean Apply() throws HDException {

		/*
		 * nothing to apply when no filtered copy exists
		 */
		if (mBitmapCopy != null) {
			mBitmapCopy.recycle();
			mBitmapCopy = null;
		} else {
			// Without a preview from Execute there is nothing to apply, so the method succeeds
			// without touching the cache.
			return true;
		}

		/*
		 * recycling the old bitmap
		 */
		if (mBitmap != null) {
			// The original is recycled as well, so the view holds no bitmap until SetBitmap is
			// called again, and init and Execute both read it.
			mBitmap.recycle();
			mBitmap = null;
		}

		// The file is loaded unchanged, keeping its stored channels and depth. A missing
		// or unreadable file gives an empty Mat and code 1005.
		Mat input = Highgui.imread(getContext().getCacheDir() + "/input.png", Highgui.CV_LOAD_IMAGE_UNCHANGED);
		if (input.empty()) {
			HDException hde = new HDException();
			hde.setCode(1005);
			hde.setMessage("Restart the Application as one or more Cache Files are missing");
			throw hde;
		}

		// The first stage runs the three channel passes on the small cached image and saves it
		// with saveSmallMat; a false result from saving releases the Mat and returns false.
		applySuccess = false;
		while (!applySuccess) {
			try {
				
				filterRep.setChannel(MODE_RED);
				filterRep.getShadow().setValueFromSeekBar(
						currentRedSeekbarStates[0]);
				filterRep.getMidtone().setValueFromSeekBar(
						currentRedSeekbarStates[1]);
				filterRep.getHighlight().setValueFromSeekBar(
						currentRedSeekbarStates[2]);
				// filter.save returns the Mat that the next channel pass takes as input.
				input = filter.save(input);

				filterRep.setChannel(MODE_GREEN);
				filterRep.getShadow().setValueFromSeekBar(
						currentGreenSeekbarStates[0]);
				filterRep.getMidtone().setValueFromSeekBar(
						currentGreenSeekbarStates[1]);
				filterRep.getHighlight().setValueFromSeekBar(
						currentGreenSeekbarStates[2]);
				input = filter.save(input);

				filterRep.setChannel(MODE_BLUE);
				filterRep.getShadow().setValueFromSeekBar(
						currentBlueSeekbarStates[0]);
				filterRep.getMidtone().setValueFromSeekBar(
						currentBlueSeekbarStates[1]);
				filterRep.getHighlight().setValueFromSeekBar(
						currentBlueSeekbarStates[2]);
				input = filter.save(input);

				if (!BitmapUtils.saveSmallMat(input, getContext())) {
					input.release();
					return false;
				}
				applySuccess = true;
			} catch (HDException hde) {
				// Code 1004 repeats the passes; any other code releases the Mat before rethrowing,
				// so the native image memory is freed.
				if (hde.getCode() != 1004) {
					input.release();
					throw new HDException(hde.getMessage());
				}
			}
		}
		// The flag is reset so that the HD loop below runs.
		applySuccess = false;

		input.release();

		// The second stage repeats the same three passes on the calibrated HD image built from the
		// cache files that filterRep lists in requiredBitmapsSave; an empty result raises code
		// 1005, as the small image does.
		input = BitmapUtils.getCalibratedHDMat(filterRep.requiredBitmapsSave,
				getContext());
		if (input.empty()) {
			HDException hde = new HDException();
			hde.setCode(1005);
			hde.setMessage("Restart the Application as one or more Cache Files are missing");
			throw hde;
		}
		while (!applySuccess) {
			try {
				filterRep.setChannel(MODE_RED);
				filterRep.getShadow().setValueFromSeekBar(
						currentRedSeekbarStates[0]);
				filterRep.getMidtone().setValueFromSeekBar(
						currentRedSeekbarStates[1]);
				filterRep.getHighlight().setValueFromSeekBar(
						currentRedSeekbarStates[2]);
				input = filter.save(input);

				filterRep.setChannel(MODE_GREEN);
				filterRep.getShadow().setValueFromSeekBar(
						currentGreenSeekbarStates[0]);
				filterRep.getMidtone().setValueFromSeekBar(
						currentGreenSeekbarStates[1]);
				filterRep.getHighlight().setValueFromSeekBar(
						currentGreenSeekbarStates[2]);
				input = filter.save(input);

				filterRep.setChannel(MODE_BLUE);
				filterRep.getShadow().setValueFromSeekBar(
						currentBlueSeekbarStates[0]);
				filterRep.getMidtone().setValueFromSeekBar(
						currentBlueSeekbarStates[1]);
				filterRep.getHighlight().setValueFromSeekBar(
						currentBlueSeekbarStates[2]);
				input = filter.save(input);
				applySuccess = true;
				// A failed HD save releases the Mat and returns false, after the small image was
				// already saved.
				if (!BitmapUtils.saveHDMat(input, getContext())) {
					input.release();
					return false;
				}
				applySuccess = true;
			} catch (HDException hde) {
				if (hde.getCode() != 1004) {
					input.release();
					throw new HDException(hde.getMessage());
				}
			}
		}
		// The HD Mat is released only after a successful save, and success is reported to the
		// caller.
		input.release();

		return true;
	}

}
