package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterContrast;
import com.ralveno.filters.representation.edit.FilterRepresentationContrast;
import com.ralveno.middlelayer.script.edit.ContrastScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.utils.FileUtils;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

/**
 * Edit view for contrast. A single Contrast seekbar drives a preview on a copy of the bitmap, and
 * Apply writes the small and full-size images.
 */
public class ContrastImageView extends CustomViewEdit {

	private final String SEEKBAR_AMOUNT = "Contrast";

	/*
	 * Main image bitmaps.
	 */
	private Bitmap mBitmap, mBitmapCopy;

	/*
	 * bitmap width and height of the image
	 */
	private int mWidth, mHeight;

	/*
	 * Main Image Contrast View Filter
	 */
	private ImageFilterContrast filter;

	/*
	 * Contrast Filter Representation
	 */
	private FilterRepresentationContrast filterRep;

	/*
	 * Script object for saving and loading Filter parametrs
	 */
	private ContrastScriptObject scriptObject;

	/*
	 * For controlling Execute and Apply operations
	 */
	private boolean applySuccess = false;
	private boolean executeSuccess = false;

	/**
	 * Constructor.
	 * Calls super.
	 *
	 * @param context
	 */
	public ContrastImageView(Context context) {
		super(context);
	}

	@Override
	public void Revert() {
		// Shows the unfiltered image again and drops any preview copy. The filter settings stay as
		// they are.
		setImageBitmap(mBitmap);
		if (mBitmapCopy != null) {
			mBitmapCopy.recycle();
			mBitmapCopy = null;
		}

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
	public int[] setModeButton(String modeName) {

		// Contrast has no channel modes, so there are no seekbar states to return.
		return null;
	}

	@Override
	public boolean Save() {
		return false;
	}

	/**
	 * Setting main image bitmap
	 * @param bitmap
	 */
	@Override
	public void SetBitmap(Bitmap bitmap) {
		setmBitmap(bitmap);
		setImageBitmap(bitmap);
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	/**
	 * Initializes the main parameters for the Contrast filter operation.
	 *
	 * @return True if successful
	 */
	@Override
	public boolean init(String scriptAddress) {

		// SetBitmap must run first. The view is the bitmap size divided by scaleDownFactor,
		// centered in its parent.
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(mainImageParams);

		setFilter(new ImageFilterContrast());

		try {
			scriptObject = new JsonParser<ContrastScriptObject>()
					.DeSerialize(FileUtils.GetResourceDir(getContext())
							+ scriptAddress,
							ContrastScriptObject.class);

		} catch (HDException hde) {
			hde.printStackTrace();
			return false;
		}

		if (scriptObject != null) {

			/*
			 * Setting the values from the script in the filtereRepresentation
			 */
			filterRep = (FilterRepresentationContrast) scriptObject
					.getFilterRepresentation(getContext());
			/*
			 * Init the Perform filter and the Current representation which
			 * contains the current parameters..
			 */
			filter.init(mWidth, mHeight, filterRep, getContext());
			return true;
		} else
			return false;
	}

	/*
	 * This function is called from UI thread and does the actual filtering
	 * operation on the view.
	 */
	@Override
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekBarActionType) throws HDException {

		// Filtering runs only when tracking stops or no action type is given, so intermediate drag
		// events change nothing.
		if (seekBarActionType == null
				|| seekBarActionType
						.equals("stopTracking")) {

			executeSuccess = false;

			// Only the seekbar named Contrast, in any letter case, is handled. Other names neither
			// store a value nor filter.
			if (seekbarName != null && seekbarName.equalsIgnoreCase(SEEKBAR_AMOUNT)) {

				filterRep.getAmount().setValueFromSeekBar(seekbarValue);

				// Each run starts again from the untouched mBitmap, so previews do not compound.
				mBitmapCopy = Bitmap.createBitmap(mBitmap);

				// Retries while the filter throws code 1004. Any other code is rethrown with only
				// its message.
				while (!executeSuccess) {
					try {
						mBitmapCopy = filter.applyFilter(mBitmapCopy);
						executeSuccess = true;
						setImageBitmap(mBitmapCopy);
					} catch (HDException hde) {
						if (hde.getCode() != 1004) {
							throw new HDException(hde.getMessage());
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean Apply() throws HDException {

		/*
		 * nothing to apply when no filtered copy exists
		 */
		if (mBitmapCopy != null) {
			// Without a preview copy there is nothing to apply. Past this point both bitmaps are
			// recycled and null, and SetBitmap must supply a new one.
			mBitmapCopy.recycle();
			mBitmapCopy = null;
		} else {
			return true;
		}

		/*
		 * recycling the old bitmap
		 */
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		// The file is loaded unchanged. A missing or unreadable file gives an empty Mat
		// and code 1005.
		Mat input = Highgui.imread(getContext().getCacheDir() + "/input.png", Highgui.CV_LOAD_IMAGE_UNCHANGED);
		if (input.empty()) {
			HDException hde = new HDException();
			hde.setCode(1005);
			hde.setMessage("Restart the Application as one or more Cache Files are missing");
			throw hde;
		}

		applySuccess = false;
		while (!applySuccess) {
			try {
				input = filter.save(input);
				if (!BitmapUtils.saveSmallMat(input, getContext())) {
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
		// Reset so that the full-size pass loop runs.
		applySuccess = false;

		input.release();

		// The second pass applies the same amount to the calibrated full-size image.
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
				input = filter.save(input);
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
		input.release();

		return true;
	}

	public void setFilter(ImageFilterContrast filter) {
		this.filter = filter;
	}

}
