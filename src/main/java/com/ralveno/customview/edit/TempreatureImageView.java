/*
 * Previews and commits a temperature adjustment. SetBitmap must run before init, which sizes the
 * centred layout from the base bitmap and initialises the filter from a JSON script under the
 * resource directory. Execute sets the amount from the seekbar, filters a copy of the base bitmap
 * and shows it, and Revert shows the base again. Apply runs only after a preview: it reruns the
 * filter on the cached small image and then on the calibrated HD image, saving each.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterTempreature;
import com.ralveno.filters.representation.edit.FilterRepresentationTempreature;
import com.ralveno.middlelayer.script.edit.TempreatureScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.utils.FileUtils;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

public class TempreatureImageView extends CustomViewEdit {

	private Bitmap mBitmapCopy;

	private Bitmap mBitmap;

	private ImageFilterTempreature filter;

	private FilterRepresentationTempreature filterRep;

	private TempreatureScriptObject scriptObject;

	private int mWidth = 0;

	private int mHeight = 0;

	/**
	 * Compared case-insensitively with the seekbar name in Execute; any other seekbar is ignored.
	 */
	private final String SEEKBAR_AMOUNT = "Temperature";

	public TempreatureImageView(Context context) {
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
		android.widget.RelativeLayout.LayoutParams mainImageParams = new android.widget.RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(mainImageParams);
		setFilter(new ImageFilterTempreature());
		try {
			JsonParser<TempreatureScriptObject> scriptParser = new JsonParser<TempreatureScriptObject>();
			// On a parse error or a null script, init returns false and filterRep stays unset, so
			// Execute must not follow.
			scriptObject = scriptParser.DeSerialize(FileUtils.GetResourceDir(getContext())
					+ scriptAddress, TempreatureScriptObject.class);
		} catch (HDException hde) {
			hde.printStackTrace();
			return false;
		}
		if (scriptObject != null) {
			filterRep = (FilterRepresentationTempreature) scriptObject
					.getFilterRepresentation(getContext());

			filter.init(mWidth, mHeight, filterRep, getContext());
		} else {
			ret = false;
		}
		return ret;
	}

	public void setFilter(ImageFilterTempreature filter) {
		this.filter = filter;
	}

	@Override
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekBarActionType) throws HDException {
		// Only a null action type or a finished drag does work; other action types return true
		// with nothing changed.
		if (seekBarActionType == null
				|| seekBarActionType.equals("stopTracking")) {
			executeSuccess = false;
			if (seekbarName != null && seekbarName.equalsIgnoreCase(SEEKBAR_AMOUNT)) {
				// The amount representation converts the raw seekbar value itself, with no
				// rounding here.
				filterRep.getAmount().setValueFromSeekBar(seekbarValue);
				// Each preview starts from the base bitmap, so seekbar moves replace the effect
				// rather than stacking it.
				mBitmapCopy = Bitmap.createBitmap(mBitmap);
				// Retry while the filter reports code 1004
				while (executeSuccess == false) {
					try {
						mBitmapCopy = filter.applyFilter(mBitmapCopy);
						executeSuccess = true;
						this.setImageBitmap(mBitmapCopy);
					} catch (HDException hde) {
						if (hde.getCode() != 1004) {
							// Codes other than 1004 end the retry loop as a new HDException
							// carrying the message.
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
		// Without a preview, Apply returns true and touches neither bitmaps nor files.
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

		// An empty Mat from the cached input.png is reported with code 1005.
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
				// releases the Mat and returns false.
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

		// Reset so the HD retry loop below runs.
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

		// Both bitmaps are null afterwards, so SetBitmap must run again before another Execute.
		return ret;
	}

}
