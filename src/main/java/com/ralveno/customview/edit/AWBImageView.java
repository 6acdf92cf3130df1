/*
 * Shows a preview bitmap filtered by ImageFilterAWB and writes the same filter into the small and
 * high-res cached images. SetBitmap must run before init, because init reads the stored bitmap and
 * its size. init sizes the view, builds the filter and a fixed representation named "AWB", and
 * renders at once through Execute. Apply drops both preview bitmaps and runs filter.save on two
 * Mats loaded from cache, first the small image and then the high-res one. Revert shows the
 * unfiltered preview again.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterAWB;
import com.ralveno.filters.representation.edit.FilterRepresentationAWB;
import com.ralveno.middlelayer.script.edit.AWBScriptObject;
import com.ralveno.utils.BitmapUtils;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

public class AWBImageView extends CustomViewEdit {

	/**
	 * mBitmap is the unfiltered preview given to SetBitmap; mBitmapCopy holds the latest filtered
	 * result, which Apply checks for and Revert discards.
	 */
	private Bitmap mBitmap, mBitmapCopy;
	private int mWidth, mHeight;
	private FilterRepresentationAWB filterRep;
	private ImageFilterAWB filter;
	private AWBScriptObject scriptObject;
	private boolean applySuccess = false, executeSuccess = false;

	public AWBImageView(Context context) {
		super(context);
	}

	@Override
	public boolean release() {
		// Each bitmap is recycled and set to null, so a second call skips it.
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
		// The stored size is passed to filter.init in init, so this must run before init.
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

	public void setFilter(ImageFilterAWB awbFilter) {
		this.filter = awbFilter;
	}

	@Override
	public boolean init(String script) {
		// The layout size is the bitmap size divided by scaleDownFactor and truncated: a 1200x800
		// bitmap with factor 2.0 gives 600x400.
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(mainImageParams);
		setFilter(new ImageFilterAWB());
		// The representation is built here with a fixed name, so the script argument is not read.
		filterRep = new FilterRepresentationAWB("AWB");
		filter.init(mWidth, mHeight, filterRep, getContext());
		try {
			// Rendering right away means the filtered preview appears without any slider input; a
			// failure is only printed, and init still returns true.
			Execute(null, 0, null);
		} catch (HDException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean Execute(String seekbarName, int seekBarValue,
			String seekBarActionType) throws HDException {
			executeSuccess = false;
			// Each run starts again from mBitmap, so repeated calls do not stack the filter on an
			// already filtered result.
			mBitmapCopy = Bitmap.createBitmap(mBitmap);
			// retried as long as the filter fails with code 1004
			while (executeSuccess == false) {
				try {
					mBitmapCopy = filter.applyFilter(mBitmapCopy);
					executeSuccess = true;
					setImageBitmap(mBitmapCopy);
				} catch (HDException hde) {
					// Any other code is rethrown as a new HDException that carries only the
					// message.
					if (hde.getCode() != 1004) {
						throw new HDException(hde.getMessage());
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
		// With no filtered copy, because Execute never succeeded or Revert cleared it, Apply does
		// nothing and returns true.
		if (this.mBitmapCopy != null) {
			this.mBitmapCopy.recycle();
			this.mBitmapCopy = null;
			// After this, mBitmap is null, so Execute and Revert need a new SetBitmap before they
			// can show anything.
			if (this.mBitmap != null) {
				this.mBitmap.recycle();
				this.mBitmap = null;
			}

			Mat smallImageMat = Highgui.imread(getContext().getCacheDir()
					+ "/input.png", Highgui.CV_LOAD_IMAGE_UNCHANGED);
			// An empty Mat means input.png could not be read, and that is reported with code 1005.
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
					// If saving fails, the Mat is released and Apply returns false, skipping the
					// high-res pass.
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
			// The flag is cleared so the high-res loop below runs.
			applySuccess = false;
			smallImageMat.release();
			smallImageMat = null;
			// The high-res Mat comes from the bitmaps named in filterRep.requiredBitmapsSave and
			// goes through the same filter, save and retry steps as the small one.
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
		// This restores the unfiltered preview; if Apply has already run, mBitmap is null here.
		this.setImageBitmap(mBitmap);
		if (mBitmapCopy != null) {
			this.mBitmapCopy.recycle();
			this.mBitmapCopy = null;
		}
	}

}
