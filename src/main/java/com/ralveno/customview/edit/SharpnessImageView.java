/*
 * Previews and commits a sharpness adjustment. SetBitmap must run before init, which sizes the
 * centred layout from the base bitmap and initialises the filter from a JSON script. Execute
 * filters a copy of the base bitmap with an odd amount taken from the seekbar and shows it, and
 * Revert shows the base again. Apply runs only after a preview: it reruns the filter on the cached
 * small image and then on the calibrated HD image, saving each.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterSharpness;
import com.ralveno.filters.representation.edit.FilterRepresentationSharpness;
import com.ralveno.middlelayer.script.edit.SharpnessScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.utils.FileUtils;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

public class SharpnessImageView extends CustomViewEdit {

	private Bitmap mBitmapCopy;

	private Bitmap mBitmap;

	private ImageFilterSharpness filter;

	private FilterRepresentationSharpness filterRep;

	private SharpnessScriptObject scriptObject;

	/**
	 * Recorded by SetBitmap and passed to filter.init, so they stay zero if init runs first.
	 */
	private int mWidth = 0;

	private int mHeight = 0;

	private final String SEEKBAR_AMOUNT = "Sharpness";

	public SharpnessImageView(Context context) {
		super(context);
		applySuccess = false;
		executeSuccess = false;
	}

	private boolean applySuccess = false;

	private boolean executeSuccess = false;

	@Override
	public void Revert() {
		this.setImageBitmap(mBitmap);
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
	public boolean Save() {
		return false;
	}

	@Override
	public void SetBitmap(Bitmap bitmap) {
		setmBitmap(bitmap);
		this.setImageBitmap(bitmap);
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
	}

	@Override
	public int[] setModeButton(String modeName) {
		return null;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	@Override
	public boolean init(String scriptAddress) {
		boolean ret = true;
		// Needs SetBitmap first, since mBitmap is read here. The size is the bitmap's divided by
		// scaleDownFactor and truncated: a 1001-pixel width with a factor of 2 gives 500.
		android.widget.RelativeLayout.LayoutParams mainImageParams = new android.widget.RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(mainImageParams);
		setFilter(new ImageFilterSharpness());
		try {
			JsonParser<SharpnessScriptObject> scriptParser = new JsonParser<SharpnessScriptObject>();
			// The path is the resource directory followed by scriptAddress. On a parse error or a
			// null script, init returns false and filterRep stays unset.
			scriptObject = scriptParser.DeSerialize(FileUtils.GetResourceDir(getContext()) + scriptAddress,
					SharpnessScriptObject.class);
		} catch (HDException hde) {
			hde.printStackTrace();
			return false;
		}
		if (scriptObject != null) {
			filterRep = (FilterRepresentationSharpness) scriptObject
					.getFilterRepresentation(getContext());

			filter.init(mWidth, mHeight, filterRep, getContext());
		} else {
			ret = false;
		}
		return ret;
	}

	public void setFilter(ImageFilterSharpness filter) {
		this.filter = filter;
	}

	@Override
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekBarActionType) throws HDException {
		// Work happens only when the action type is null or a drag has ended; any other action
		// type returns true with nothing changed.
		if (seekBarActionType == null
				|| seekBarActionType.equals("stopTracking")) {
			executeSuccess = false;
			if (seekbarName != null && seekbarName.equalsIgnoreCase(SEEKBAR_AMOUNT)) {
				// Maps seekbar 0..100 linearly onto the amount's minimum..maximum and truncates
				// toward zero: with a range of -10..10, a seekbar value of 75 gives -10 + 20 *
				// 0.75 = 5.
				int val = (int) (filterRep.getAmount().getMinimum() + (filterRep
						.getAmount().getMaximum() - filterRep.getAmount()
						.getMinimum()) * seekbarValue / 100f);
				// Snap the amount to an odd value inside the allowed range
				if (val < 0) {
					// Negative even values step down by one, and zero or positive even values step
					// up by one, unless the step leaves the range. With a range of -10..10, 2
					// becomes 3 but 10 stays 10.
					if (val % 2 == 0) {
						if ((val - 1) >= filterRep.getAmount().getMinimum()) {
							val--;
						}
					} else if (val < filterRep.getAmount().getMinimum()) {
						val = val + 2;
					}
				} else {
					if (val % 2 == 0) {
						if ((val + 1) <= filterRep.getAmount().getMaximum()) {
							val++;
						}
					} else if (val > filterRep.getAmount().getMaximum()) {
						val = val - 2;
					}
				}
				filterRep.getAmount().setValue(val);
				// Each preview starts from the base bitmap, so moving the seekbar replaces the
				// effect rather than stacking it.
				mBitmapCopy = Bitmap.createBitmap(mBitmap);
				// Retry while the filter reports code 1004
				while (executeSuccess == false) {
					try {
						mBitmapCopy = filter.applyFilter(mBitmapCopy);
						executeSuccess = true;
						this.setImageBitmap(mBitmapCopy);
					} catch (HDException hde) {
						// Any other code ends the loop by rethrowing a new HDException built from
						// the message.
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
		boolean ret = true;
		if (mBitmapCopy != null) {
			mBitmapCopy.recycle();
			mBitmapCopy = null;
		} else {
			return ret;
		}

		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		// The small pass reads the cached input.png as stored. An empty Mat is reported with code
		// 1005.
		Mat input = Highgui.imread(getContext().getCacheDir() + "/input.png",
				Highgui.CV_LOAD_IMAGE_UNCHANGED);

		if (input.empty()) {
			HDException hde = new HDException();
			hde.setCode(1005);
			hde.setMessage("Restart the Application as one or more Cache Files are missing");
			throw hde;
		}
		applySuccess = false;
		while (applySuccess == false) {
			try {
				// The filtered Mat replaces input and is written by saveSmallMat. A failed save
				// releases the Mat and returns false, and only code 1004 repeats the loop.
				input = filter.save(input);
				if (BitmapUtils.saveSmallMat(input, getContext()) == false) {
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

		applySuccess = false;

		input.release();

		// The HD pass loads a calibrated Mat for filterRep.requiredBitmapsSave and follows the
		// same retry, release and save rules, using saveHDMat.
		input = BitmapUtils.getCalibratedHDMat(filterRep.requiredBitmapsSave, getContext());

		if (input.empty()) {
			HDException hde = new HDException();
			hde.setCode(1005);
			hde.setMessage("Restart the Application as one or more Cache Files are missing");
			throw hde;
		}

		while (applySuccess == false) {
			try {
				input = filter.save(input);
				if (BitmapUtils.saveHDMat(input, getContext()) == false) {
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

		// Both bitmaps are now null, so SetBitmap must run again before another Execute.
		return ret;
	}

}
