/*
 * Shows a preview bitmap filtered by ImageFilterBrightness, driven by a single slider named
 * "Brightness". init loads a JSON script from the resource directory to build the filter
 * representation and initialise the filter, but does not render. Execute renders only when the
 * slider is released, or when it is called with a null action type. Each render pushes the slider
 * position into the representation and filters a fresh copy of the preview. Apply writes the same
 * filter into the small and high-res cached images, and Revert shows the unfiltered preview again.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterBrightness;
import com.ralveno.filters.representation.edit.FilterRepresentationBrightness;
import com.ralveno.middlelayer.script.edit.BrightnessScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.utils.FileUtils;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

public class BrightnessImageView extends CustomViewEdit {

	/**
	 * mBitmap stays the unfiltered source; mBitmapCopy holds the last filtered result, and its
	 * presence is what makes Apply do any work.
	 */
	private Bitmap mBitmap, mBitmapCopy;
	private int mWidth, mHeight;
	private FilterRepresentationBrightness filterRep;
	private ImageFilterBrightness filter;
	private BrightnessScriptObject scriptObject;
	/**
	 * Execute compares incoming slider names with this value, ignoring case.
	 */
	private final String SEEKBAR_AMOUNT = "Brightness";
	private boolean applySuccess = false, executeSuccess = false;

	public BrightnessImageView(Context context) {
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
	public void SetBitmap(Bitmap mBitmap) {
		setmBitmap(mBitmap);
		this.setImageBitmap(mBitmap);
		// The stored size is passed to filter.init, so SetBitmap must precede init.
		mWidth = mBitmap.getWidth();
		mHeight = mBitmap.getHeight();
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	@Override
	public int[] setModeButton(String modeName) {
		return null;
	}

	@Override
	public boolean init(String script) {
		// The view size is the bitmap size divided by scaleDownFactor and truncated: 1000x750 with
		// factor 2.5 gives 400x300.
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(mainImageParams);
		setFilter(new ImageFilterBrightness());
		try {
			// The script path is the resource directory and the script name joined by plain
			// concatenation; a parse error returns false before filterRep is set.
			scriptObject = new JsonParser<BrightnessScriptObject>()
					.DeSerialize(FileUtils.GetResourceDir(getContext()) + script,
							BrightnessScriptObject.class);
		} catch (HDException e) {
			e.printStackTrace();
			return false;
		}
		// A null script object also returns false, which leaves the filter without init.
		if (scriptObject != null) {
			filterRep = (FilterRepresentationBrightness) scriptObject
					.getFilterRepresentation(getContext());
			filter.init(mWidth, mHeight, filterRep, getContext());
			return true;
		} else
			return false;
	}

	public void setFilter(ImageFilterBrightness brightnessFilter) {
		this.filter = brightnessFilter;
	}

	@Override
	public boolean Execute(String seekbarName, int seekBarValue,
			String seekBarActionType) throws HDException {
		// Any other action type returns true without work, so the image is filtered once per
		// release and not on every drag step.
		if (seekBarActionType == null
				|| seekBarActionType.equals("stopTracking")) {
			executeSuccess = false;

			// A null or different slider name skips filtering as well, so Execute(null, 0, null)
			// changes nothing in this view.
			if (seekbarName != null && seekbarName.equalsIgnoreCase(SEEKBAR_AMOUNT)) {
				// The slider position is written into the representation's amount before the copy
				// is filtered, so the filter uses the new value.
				if (filterRep != null)
					filterRep.getAmount().setValueFromSeekBar(seekBarValue);
				// Each render starts from the unfiltered mBitmap, so the brightness changes do not
				// pile up.
				mBitmapCopy = Bitmap.createBitmap(mBitmap);
				// retried as long as the filter fails with code 1004
				while (executeSuccess == false) {
					try {
						mBitmapCopy = filter.applyFilter(mBitmapCopy);
						executeSuccess = true;
						setImageBitmap(mBitmapCopy);
					} catch (HDException hde) {
						// Other error codes are rethrown as a new HDException with only the
						// message.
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
	public boolean Save() {
		return false;
	}

	@Override
	public boolean Apply() throws HDException {
		// If no filtered copy exists, because the slider was never released or Revert ran, Apply
		// does nothing and reports true.
		if (this.mBitmapCopy != null) {
			this.mBitmapCopy.recycle();
			this.mBitmapCopy = null;
			if (this.mBitmap != null) {
				// Both preview bitmaps are recycled here, so the view has no bitmap left until
				// SetBitmap is called again.
				this.mBitmap.recycle();
				this.mBitmap = null;
			}

			// The PNG is loaded unchanged, keeping an alpha channel if present.
			Mat smallImageMat = Highgui.imread(getContext().getCacheDir()
					+ "/input.png", Highgui.CV_LOAD_IMAGE_UNCHANGED);
			// An unreadable or missing input.png gives an empty Mat, reported with code 1005.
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
					// A failed save releases the Mat and returns false, so the high-res image is
					// left unprocessed.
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
			// The flag is cleared again so that the high-res loop runs.
			applySuccess = false;
			smallImageMat.release();
			smallImageMat = null;
			// The high-res Mat is built from filterRep.requiredBitmapsSave and goes through the
			// same filter, save and retry sequence.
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
			// Only the native Mat is released; the filter and representation remain for later use.
			highResImageMat.release();
			return true;
		}
		return true;
	}

	@Override
	public void Revert() {
		// The unfiltered preview is shown and the filtered copy is dropped, so a later Apply
		// becomes a no-op.
		this.setImageBitmap(mBitmap);
		if (mBitmapCopy != null) {
			this.mBitmapCopy.recycle();
			this.mBitmapCopy = null;
		}
	}

}
