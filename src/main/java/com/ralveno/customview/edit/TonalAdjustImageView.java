/*
 * Shows a colour-balance preview of a bitmap and writes the adjusted result to cached image files.
 * SetBitmap stores the source image and its size. init lays out the view and loads a JSON script,
 * then passes the script's filter representation to a new ImageFilterColorBalance. Execute copies
 * the source and reruns the filter after each committed seekbar change. Apply passes the small
 * cached input.png and the calibrated HD Mat through filter.save and stores both. The source, the
 * preview copy and filterRep are shared by these calls, so SetBitmap must run before init, and
 * init before Execute or Apply.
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

public class TonalAdjustImageView extends CustomViewEdit{

	public TonalAdjustImageView(Context context) {
		super(context);
	}

	/**
	 * mBitmap is the untouched source and mBitmapCopy is the latest filtered preview. The copy
	 * stays null until Execute runs, and Apply treats it as the sign that there is something to
	 * save.
	 */
	private Bitmap mBitmap, mBitmapCopy;
	private int mWidth, mHeight;
	private ImageFilterColorBalance filter;
	private FilterRepresentationColorBalance filterRep;
	private ColorBalanceScriptObject scriptObject;
	private final String SEEKBAR_SHADOW = "shadow";
	private final String SEEKBAR_MIDTONE = "midtones";
	private final String SEEKBAR_HIGHLIGHT = "highlights";
	
	/**
	 * Loop flags for the retry loops in Execute and Apply; each loop resets its flag before it
	 * starts.
	 */
	private boolean applySuccess = false;
	private boolean executeSuccess = false;
	
	@Override
	public boolean release() {
		super.release();
		if(mBitmap!=null){
			mBitmap.recycle();
			mBitmap=null;
		}
		if(mBitmapCopy!=null){
			mBitmapCopy.recycle();
			mBitmapCopy=null;
		}
		return true;
	}

	@Override
	public boolean init(String scriptAddress) {
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(mainImageParams);

		setFilter(new ImageFilterColorBalance());

		try {
			scriptObject = new JsonParser<ColorBalanceScriptObject>()
					.DeSerialize(FileUtils.GetResourceDir(getContext())
							+ scriptAddress, ColorBalanceScriptObject.class);

		} catch (HDException hde) {
			hde.printStackTrace();
			return false;
		}

		if (scriptObject != null) {

			filterRep = (FilterRepresentationColorBalance) scriptObject
					.getFilterRepresentation(getContext());
			filter.init(mWidth, mHeight, filterRep, getContext());

		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public void Revert() {
		this.setImageBitmap(mBitmap);
		if(mBitmapCopy!=null){
			mBitmapCopy.recycle();
			mBitmapCopy=null;
		}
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
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekBarActionType) throws HDException {

		if (seekBarActionType == null
				|| seekBarActionType.equals("stopTracking")) {
			executeSuccess = false;
			// Names are compared without case. filterRep is the object given to filter.init, so
			// the value is stored on that shared representation. An unknown or null name still
			// reruns the filter with the current values.
			if (seekbarName != null) {
				if (seekbarName.equalsIgnoreCase(SEEKBAR_SHADOW)) {
					filterRep.getShadow().setValueFromSeekBar(seekbarValue);
				}
				if (seekbarName.equalsIgnoreCase(SEEKBAR_MIDTONE)) {
					filterRep.getMidtone().setValueFromSeekBar(seekbarValue);
				}
				if (seekbarName.equalsIgnoreCase(SEEKBAR_HIGHLIGHT)) {
					filterRep.getHighlight().setValueFromSeekBar(seekbarValue);
				}
			}
			mBitmapCopy = Bitmap.createBitmap(mBitmap);

			// An HDException with code 1004 repeats the filter call on the same copy. Any other
			// code is rethrown as a new HDException that carries only the message.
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
		return true;
	}

	@Override
	public int[] setModeButton(String modeName) {
		return null;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public void setFilter(ImageFilterColorBalance filter) {
		this.filter = filter;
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
			// Reads the small working image from input.png in the cache directory, the file
			// TransformImageView.Apply writes. An empty Mat raises code 1005.
			Mat input = Highgui.imread(getContext().getCacheDir() + "/input.png",
					Highgui.CV_LOAD_IMAGE_UNCHANGED);
			if (input.empty()) {
				HDException hde = new HDException();
				hde.setCode(1005);
				hde.setMessage("Restart the Application as one or more Cache Files are missing");
				throw hde;
			}
			
			applySuccess = false;
			// If saveSmallMat returns false, Apply returns false before the HD pass runs. Code
			// 1004 retries filter.save on the current Mat.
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
			
			// The HD pass repeats the same save-and-retry steps on the calibrated Mat selected by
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
			
		
			return true;
		}
		return true;
	}
}
