/*
 * Previews and commits a median blur. SetBitmap must run before init, which sizes the centred
 * layout from the base bitmap and initialises the filter from the JSON script at scriptAddress.
 * Execute sets the blur diameter from the seekbar, filters a copy of the base bitmap and shows it,
 * and Revert shows the base again. Apply works on bitmaps decoded from the cached input.png and
 * input_hd.png. It writes each filtered result back over its own file and retries when the filter
 * reports code 1004.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterMedianBlur;
import com.ralveno.filters.representation.edit.FilterRepresentationMedianBlur;
import com.ralveno.middlelayer.script.edit.MedianBlurScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;

import java.io.File;

public class SmoothImageView extends CustomViewEdit {

	private Bitmap mBitmapCopy;

	private Bitmap mBitmap;

	private ImageFilterMedianBlur filter;

	private FilterRepresentationMedianBlur filterRep;

	private MedianBlurScriptObject scriptObject;

	private int mWidth = 0;

	private int mHeight = 0;

	/**
	 * Compared case-insensitively with the seekbar name in Execute; any other seekbar is ignored.
	 */
	private final String SEEKBAR_AMOUNT = "amount";

	public SmoothImageView(Context context) {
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
	public boolean init(String scriptAddress) {
		boolean ret = true;
		android.widget.RelativeLayout.LayoutParams mainImageParams = new android.widget.RelativeLayout.LayoutParams(
				(int) (mBitmap.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmap.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(mainImageParams);
		setFilter(new ImageFilterMedianBlur());
		try {
			JsonParser<MedianBlurScriptObject> scriptParser = new JsonParser<MedianBlurScriptObject>();
			// Here scriptAddress is used as the full path, with no resource directory prefix.
			scriptObject = scriptParser.DeSerialize(scriptAddress, MedianBlurScriptObject.class);
		} catch (HDException hde) {
			hde.printStackTrace();
			return false;
		}
		if (scriptObject != null) {
			filterRep = (FilterRepresentationMedianBlur) scriptObject
					.getFilterRepresentation(getContext());

			filter.init(mWidth, mHeight, filterRep, getContext());
		} else {
			ret = false;
		}
		return ret;
	}

	public void setFilter(ImageFilterMedianBlur filter) {
		this.filter = filter;
	}

	@Override
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekBarActionType) throws HDException {
		if (seekBarActionType == null
				|| seekBarActionType.equals("stopTracking")) {
			executeSuccess = false;
			if (seekbarName != null && seekbarName.equalsIgnoreCase(SEEKBAR_AMOUNT)) {
				// The diameter representation converts the raw seekbar value itself.
				filterRep.getDiameter().setValueFromSeekBar(seekbarValue);
				// Each preview starts from the base bitmap, so effects do not stack across seekbar
				// moves.
				mBitmapCopy = Bitmap.createBitmap(mBitmap);
				// Retry while the filter reports code 1004
				while (executeSuccess == false) {
					try {
						mBitmapCopy = filter.applyFilter(mBitmapCopy);
						executeSuccess = true;
						this.setImageBitmap(mBitmapCopy);
					} catch (HDException hde) {
						if (hde.getCode() != 1004) {
							// Any code other than 1004 ends the loop by rethrowing a new
							// HDException built from the message.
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
		// Only a previous Execute makes Apply do anything, and Apply uses up its copy; otherwise it
		// returns true.
		if (mBitmapCopy == null) {
			return ret;
		}
		mBitmapCopy.recycle();
		mBitmapCopy = null;

		// No null check here, so Apply needs mBitmap to still hold the base bitmap set by
		// SetBitmap.
		mBitmap.recycle();
		mBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The same ARGB_8888 options decode both cache files. A null decode means a missing or
		// unreadable file and is reported with code 1005.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mBitmap = BitmapFactory.decodeFile(getContext().getCacheDir() + File.separator + "input.png",
				options);

		if (mBitmap == null) {
			HDException hde = new HDException();
			hde.setCode(1005);
			hde.setMessage("Restart the Application as one or more Cache Files are missing");
			throw hde;
		}
		applySuccess = false;
		while (applySuccess == false) {
			try {
				// The filtered bitmap replaces mBitmap and overwrites input.png. If the save
				// fails, Apply returns false, so the HD file is left unfiltered.
				mBitmap = filter.applyFilter(mBitmap);
				applySuccess = true;
				if (BitmapUtils.SaveBitmap(mBitmap,
						getContext().getCacheDir() + File.separator + "input.png", getContext(),
						false) == false) {
					return false;
				}
			} catch (HDException hde) {
				if (hde.getCode() != 1004) {
					throw new HDException(hde.getMessage());
				}
			}
		}

		applySuccess = false;

		// The small result is recycled before the HD file is decoded into the same field.
		mBitmap.recycle();
		mBitmap = null;
		mBitmap = BitmapFactory.decodeFile(getContext().getCacheDir() + File.separator + "input_hd.png",
				options);

		if (mBitmap == null) {
			HDException hde = new HDException();
			hde.setCode(1005);
			hde.setMessage("Restart the Application as one or more Cache Files are missing");
			throw hde;
		}
		while (applySuccess == false) {
			try {
				mBitmap = filter.applyFilter(mBitmap);
				applySuccess = true;
				if (BitmapUtils.SaveBitmap(mBitmap,
						getContext().getCacheDir() + File.separator + "input_hd.png", getContext(),
						false) == false) {
					return false;
				}
			} catch (HDException hde) {
				if (hde.getCode() != 1004) {
					throw new HDException(hde.getMessage());
				}
			}
		}
		// mBitmap is left holding the filtered HD bitmap, so any later preview starts from it
		// rather than from the bitmap given to SetBitmap.
		return ret;
	}

	@Override
	public int[] setModeButton(String modeName) {
		return null;
	}

}
