/*
 * Previews a filter driven by a clarity ("Details") value and a saturation value, and writes the
 * confirmed result to the low- and high-resolution cache images. init records the first script
 * address, deletes the two temporary CLAHE files, parses the JSON script into a representation and
 * runs Execute straight away, so the preview is filtered as soon as it is shown. Every Execute
 * sets the clip limit, tile size and temporary file paths in that representation before filtering
 * a copy of the original. Revert reloads the script through ResetVals and filters again from its
 * values. Apply releases the filter, deletes the temporary files and filters the cached input and
 * then a calibrated HD matrix.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.adapter.edit.ImageFilterMagic;
import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.representation.edit.FilterRepresentationMagic;
import com.ralveno.middlelayer.script.edit.MagicScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.utils.FileUtils;

import java.io.File;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

/**
 * @brief This class manages image view for Magic Filter
 *
 */
public class MagicImageView extends CustomViewEdit {
    private MagicScriptObject scriptObject;
    private FilterRepresentationMagic filterRep;
    private ImageFilterMagic filter;
    private Bitmap mBitmap;
    private Bitmap mBitmapCopy;
    private final String SEEKBAR_DETAILS = "Details";
    private final String SEEKBAR_COLOR = "Color";
    private int mHeight;
    private int mWidth;
    /**
     * Set only by the first init call; Revert reloads values from this address even if a later
     * init names a different script.
     */
    private String scriptAddress = null;
    private boolean applySuccess = false;
    private boolean executeSuccess = false;
	/**
	 * The constructor's context, used only for the internal storage query in the HD pass of Apply.
	 */
	private Context mContext = null;

    /**
     * @param context
     *            Application's {@link Context}
     */
    public MagicImageView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Reverses the image to the original bitmap and recycles the copied
     * bitmap
     */
    @Override
    public void Revert() {
        // Shows the original and drops the copy, then reloads the script; because ResetVals runs
        // Execute, a new filtered copy exists afterwards, so a following Apply writes the result
        // for the script's values.
        setImageBitmap(mBitmap);
        if (mBitmapCopy != null) {
            mBitmapCopy.recycle();
            mBitmapCopy = null;
        }
        if (scriptAddress != null) {
            ResetVals(scriptAddress);
        }
    }

    /**
     * Reverses all the values to the default ones (to that of an input image)
     * @param scriptAddress
     */
    private void ResetVals(String scriptAddress) {
        // Reading the script
        try {
            // A failed read is only printed and leaves the previous scriptObject in place, so the
            // representation is rebuilt from the last script read successfully.
            scriptObject = new JsonParser<MagicScriptObject>().DeSerialize((FileUtils.GetResourceDir(getContext()) + scriptAddress),MagicScriptObject.class);
        } catch (HDException e) {
            e.printStackTrace();
        }
        if (scriptObject != null) {
            filterRep = (FilterRepresentationMagic) scriptObject.getFilterRepresentation(getContext());
            // The existing filter is reinitialised rather than replaced; filtering with a null
            // seekbar name then applies the reloaded values without overwriting any amount.
            filter.init(mWidth, mHeight, filterRep, getContext());
            try {
                // Filter errors here are printed and not passed on, so Revert itself never throws.
                Execute(null, 0, null);
            } catch (HDException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean release() {
        super.release();

        // Each temporary file name is appended directly to the FileUtils.GetCacheDir value, and is
        // deleted only if it exists.
        File tempClaheOne = new File(FileUtils.GetCacheDir(getContext()) + "temp_clahe_1.png");
        if (tempClaheOne.exists())
            tempClaheOne.delete();

        File tempClaheTwo = new File(FileUtils.GetCacheDir(getContext()) + "temp_clahe_2.png");
        if (tempClaheTwo.exists())
            tempClaheTwo.delete();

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
     *  Saving is not implemented by this view.
     */
    @Override
    public boolean Save() {
        return false;
    }

    /**
     * Replaces original bitmap with the one given and also sets width and
     * height.
     */
    @Override
    public void SetBitmap(Bitmap bitmap) {
        setmBitmap(bitmap);
        setImageBitmap(bitmap);
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
    }


    /**
     *  Replaces original bitmap with the one given.
     * @param mBitmap
     */
    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }


    /* (non-Javadoc)
     * @see com.ralveno.customview.edit.CustomViewEdit#init(java.lang.String)
     */
    @Override
    public boolean init(String scriptAddress) {
        // A later init still reads the address it is given, but Revert keeps using the one
        // recorded first.
        if (this.scriptAddress == null) {
            this.scriptAddress = scriptAddress;
        }
        // Temporary files left by an earlier session are deleted before this session's first
        // Execute.
        File tempClaheOne = new File(FileUtils.GetCacheDir(getContext()) + "temp_clahe_1.png");
        if (tempClaheOne.exists())
            tempClaheOne.delete();

        File tempClaheTwo = new File(FileUtils.GetCacheDir(getContext()) + "temp_clahe_2.png");
        if (tempClaheTwo.exists())
            tempClaheTwo.delete();

        // View size is the bitmap size divided by StaticVariables.scaleDownFactor, truncated; for
        // example, 1200x900 with a factor of 3.0 gives 400x300, centred.
        RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
                (int) ((mBitmap.getWidth()) / StaticVariables.scaleDownFactor),
                (int) ((mBitmap.getHeight()) / StaticVariables.scaleDownFactor));
        mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(mainImageParams);
        setFilter(new ImageFilterMagic());

        // Reading the script
        try {
            // On a parse error init returns false before a representation exists, and the initial
            // Execute is never reached.
            scriptObject = new JsonParser<MagicScriptObject>().DeSerialize((FileUtils.GetResourceDir(getContext()) + scriptAddress),MagicScriptObject.class);
        } catch (HDException e) {
            e.printStackTrace();
            return false;
        }
        if (scriptObject != null) {
            filterRep = (FilterRepresentationMagic) scriptObject.getFilterRepresentation(getContext());
            filter.init(mWidth, mHeight, filterRep, getContext());
        } else {
            return false;
        }

        try {
            // This initial run filters the preview with the script's values; a filter error makes
            // init return false even though filterRep and the filter are already set.
            Execute(null, 0, null);
        } catch (HDException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Gets the Magic filter of this view.
     *
     * @return the filter used as an image representative
     */
    public ImageFilterMagic getFilter() {
        return filter;
    }

    /**
     * Sets filter to the given filter.
     *
     * @param filter
     *            Filter to be set as an image representative
     */
    public void setFilter(ImageFilterMagic filter) {
        this.filter = filter;
    }

    /* (non-Javadoc)
     * @see com.ralveno.customview.edit.CustomViewEdit#Execute(java.lang.String, int, java.lang.String)
     */
    @Override
    public boolean Execute(String seekbarName, int seekbarValue, String seekBarActionType) throws HDException {
        // As with the other seekbar views, only a null action type or stopTracking filters; other
        // events return true untouched.
        if (seekBarActionType == null || seekBarActionType.equals("stopTracking")) {
            // Whatever the representation held for clip limit and tile size is replaced on every
            // run by 2.0 and 8.
            filterRep.setClipLimit(2.0F);
            filterRep.setTileSize(8);

            filterRep.setTempClahe1Address(FileUtils.GetCacheDir(getContext()) + "temp_clahe_1.png");
            filterRep.setTempClahe2Address(FileUtils.GetCacheDir(getContext()) + "temp_clahe_2.png");

            executeSuccess = false;
            // Unlike a seekbar call, a null name still filters with the current amounts; "Details"
            // in any case sets clarity, and every other non-null name sets saturation.
            if (seekbarName != null) {
                if (seekbarName.equalsIgnoreCase(SEEKBAR_DETAILS)) {
                    filterRep.getClarity().setValueFromSeekBar(seekbarValue);
                } else {
                    filterRep.getSaturation().setValueFromSeekBar(seekbarValue);
                }
            }
            // The copy is taken from the original on each run, so results never build on an
            // earlier filtered preview.
            mBitmapCopy = Bitmap.createBitmap(mBitmap);

            // retry while the filter reports error 1004
            while (!executeSuccess) {
                try {
                    mBitmapCopy = filter.applyFilter(mBitmapCopy);
                    executeSuccess = true;
                    setImageBitmap(mBitmapCopy);
                } catch (HDException e) {
                    // Codes other than 1004 are rethrown as a new HDException carrying only the
                    // message.
                    if (e.getCode() != 1004)
                        throw new HDException(e.getMessage());
                }
            }
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.ralveno.customview.edit.CustomViewEdit#setModeButton(java.lang.String)
     */
    @Override
    public int[] setModeButton(String modeName) {
        return null;
    }

    /**
     * Applies the filter to the LRes and then to the HRes image
     */
    @Override
    public boolean Apply() throws HDException {
        // The filter is released on every Apply, even when no copy exists and nothing else is
        // done.
        filter.release();

        File tempClaheOne = new File(FileUtils.GetCacheDir(getContext()) + "temp_clahe_1.png");
        if (tempClaheOne.exists())
            tempClaheOne.delete();

        File tempClaheTwo = new File(FileUtils.GetCacheDir(getContext()) + "temp_clahe_2.png");
        if (tempClaheTwo.exists())
            tempClaheTwo.delete();

        // Without a filtered copy Apply returns true after the cleanup above; with one, both
        // preview bitmaps are recycled before the cache images are filtered.
        if (mBitmapCopy != null) {
            mBitmapCopy.recycle();
            mBitmapCopy = null;
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }

            //applying the filter to the LRes Bitmap
            Mat matImage = Highgui.imread(getContext().getCacheDir() + "/input.png", Highgui.CV_LOAD_IMAGE_UNCHANGED);
            // An empty matrix from the cached input.png is raised as code 1005 before the filter
            // runs.
            if(matImage.empty()) {
                HDException e = new HDException();
                e.setCode(1005);
                e.setMessage("Restart the Application as one or more Cache Files are missing");
                throw e;
            }

            applySuccess = false;
            // filter.save returns the matrix to keep; a failed saveSmallMat releases it and
            // returns false, and code 1004 starts the attempt again.
            while(!applySuccess) {
                try {
                    matImage = filter.save(matImage);
                    if(!BitmapUtils.saveSmallMat(matImage, getContext())) {
                        matImage.release();
                        return false;
                    }
                    applySuccess = true;
                } catch (HDException e) {
                    if(e.getCode() != 1004) {
                        matImage.release();
                        throw new HDException(e.getMessage());
                    }
                }
            }
            // The temporary files are deleted again after the low-resolution save and before the
            // HD matrix is loaded.
            tempClaheOne = new File(FileUtils.GetCacheDir(getContext())+"temp_clahe_1.png");
            if(tempClaheOne.exists())
                tempClaheOne.delete();

            tempClaheTwo = new File(FileUtils.GetCacheDir(getContext())+"temp_clahe_2.png");
            if(tempClaheTwo.exists())
                tempClaheTwo.delete();

            // applying the filter to the Hres Bitmap
            applySuccess = false;
            matImage.release();
            // The HD matrix depends on filterRep.requiredBitmapsSave; an empty result is reported
            // as code 1005.
            matImage = BitmapUtils.getCalibratedHDMat(filterRep.requiredBitmapsSave, getContext());
            if(matImage.empty()) {
                HDException e = new HDException();
                e.setCode(1005);
                e.setMessage("Restart the Application as one or more Cache Files are missing");
                throw e;
            }

            while(!applySuccess) {
                try {
                    int tileSize = filter.getFilterRep().getTileSize();
                    filter.getFilterRep().setTileSize(tileSize);
                    if(mContext != null)
                    	FileUtils.getAvailableInternalStorage(mContext);
                    // The filtered HD matrix replaces matImage and is written through saveHDMat;
                    // other codes release it and rethrow, and 1004 retries.
                    matImage = filter.save(matImage);
                    if(!BitmapUtils.saveHDMat(matImage, getContext())) {
                        matImage.release();
                        return false;
                    }
                    applySuccess = true;
                } catch (HDException e) {
                    if(e.getCode() != 1004) {
                        matImage.release();
                        throw new HDException(e.getMessage());
                    }
                }
            }
            // The last HD matrix is released only after a successful save.
            matImage.release();
            return true;
        }
        return true;
    }
}
