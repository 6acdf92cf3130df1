/*
 * Shows a vibrance preview of a bitmap and writes the adjusted result to cached image files.
 * SetBitmap stores the source and its size. init lays out the view and loads a JSON script whose
 * filter representation initialises an ImageFilterVibrance. Execute reruns that filter on a fresh
 * copy of the source whenever the single "Vibrance" slider is released. Apply then passes the
 * small cached input.png and the calibrated HD Mat through filter.save and stores both. Because
 * these calls share the source, the preview copy and filterRep, they must run in the order
 * SetBitmap, init, then Execute or Apply.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterVibrance;
import com.ralveno.filters.representation.edit.FilterRepresentationVibrance;
import com.ralveno.middlelayer.script.edit.VibranceScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.utils.FileUtils;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

public class VibranceImageView extends CustomViewEdit {

	public VibranceImageView(Context context) {
		super(context);
	}

	/**
	 * mBitmap is the untouched source. mBitmapCopy is the latest preview and stays null until
	 * Execute filters, which Apply checks before saving.
	 */
	private Bitmap mBitmap, mBitmapCopy;
	private int mWidth, mHeight;
	private ImageFilterVibrance filter;
	private FilterRepresentationVibrance filterRep;
	private VibranceScriptObject scriptObject;
	private final String SEEKBAR_AMOUNT = "Vibrance";

	/**
	 * Flags for the retry loops below; each loop resets its flag before starting.
	 */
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

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	@Override
	public boolean init(String scriptAddress) {
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(mainImageParams);

		setFilter(new ImageFilterVibrance());

		try {
			scriptObject = new JsonParser<VibranceScriptObject>()
					.DeSerialize(FileUtils.GetResourceDir(getContext())
							+ scriptAddress, VibranceScriptObject.class);
		} catch (HDException hde) {
			hde.printStackTrace();
			return false;
		}

		if (scriptObject != null) {

			filterRep = (FilterRepresentationVibrance) scriptObject
					.getFilterRepresentation(getContext());
			filter.init(mWidth, mHeight, filterRep, getContext());

		} else {
			return false;
		}
		return true;
	}

	public void setFilter(ImageFilterVibrance filter) {
		this.filter = filter;
	}

	@Override
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekBarActionType) throws HDException {

		if (seekBarActionType == null
				|| seekBarActionType.equals("stopTracking")) {
			executeSuccess = false;
			if (seekbarName != null
					&& seekbarName.equalsIgnoreCase(SEEKBAR_AMOUNT)) {
				filterRep.getAmount().setValueFromSeekBar(seekbarValue);
				mBitmapCopy = Bitmap.createBitmap(mBitmap);
				// Code 1004 retries the filter call on the same copy. Other codes are rethrown
				// with only the message.
				while (!executeSuccess) {
					try {
						mBitmapCopy = filter.applyFilter(mBitmapCopy);
						executeSuccess = true;
						this.setImageBitmap(mBitmapCopy);
					} catch (HDException hde) {
						if (hde.getCode() == 1004) {
							continue;
						}
						throw new HDException(hde.getMessage());
					}
				}
				return true;
			}
		}
		return true;
	}

	@Override
	public int[] setModeButton(String modeName) {
		return null;
	}

	@Override
	public boolean Apply() throws HDException {
		if (mBitmapCopy != null) {
			mBitmapCopy.recycle();
			mBitmapCopy = null;
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			// Reads input.png, the file TransformImageView.Apply writes to the cache directory. An
			// empty result raises code 1005.
			Mat input = Highgui.imread(getContext().getCacheDir() + "/input.png",
					Highgui.CV_LOAD_IMAGE_UNCHANGED);
			if (input.empty()) {
				HDException hde = new HDException();
				hde.setCode(1005);
				hde.setMessage("Restart the Application as one or more Cache Files are missing");
				throw hde;
			}

			applySuccess = false;
			// A false result from saveSmallMat returns false before the HD pass. Code 1004 retries
			// filter.save.
			while (!applySuccess) {
				try {
					input = filter.save(input);
					if (BitmapUtils.saveSmallMat(input, getContext()))
						applySuccess = true;
					else {
						input.release();
						return false;
					}
				} catch (HDException hde) {
					if (hde.getCode() == 1004) {
						continue;
					}
					input.release();
					throw new HDException(hde.getMessage());
				}
			}
			applySuccess = false;
			input.release();

			// The HD pass repeats the same save-and-retry steps on the Mat selected by
			// filterRep.requiredBitmapsSave.
			Mat input_hd = BitmapUtils.getCalibratedHDMat(
					filterRep.requiredBitmapsSave, getContext());

			if (input_hd.empty()) {
				HDException hde = new HDException();
				hde.setCode(1005);
				hde.setMessage("Restart the Application as one or more Cache Files are missing");
				throw hde;
			}

			while (!applySuccess) {
				try {
					input_hd = filter.save(input_hd);
					if (BitmapUtils.saveHDMat(input_hd, getContext()))
						applySuccess = true;
					else {
						input_hd.release();
						return false;
					}
				} catch (HDException hde) {
					if (hde.getCode() == 1004) {
						continue;
					}
					input_hd.release();
					throw new HDException(hde.getMessage());
				}
			}
			input_hd.release();

		}
		return true;

	}
}
