/*
 * Previews hue and saturation adjustments on a bitmap and, once confirmed, writes the result to
 * the low- and high-resolution cache images. The caller supplies the bitmap through SetBitmap and
 * then calls init, which sizes the view, creates a new filter and initialises it with the recorded
 * dimensions and a representation parsed from a JSON script. Execute writes one seekbar value into
 * that shared representation, filters a copy of the original and shows it; Revert goes back to the
 * original. Apply writes only when a filtered copy exists, first from the cached input image and
 * then from a calibrated HD matrix.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterHueSaturation;
import com.ralveno.filters.representation.edit.FilterRepresentationHueSaturation;
import com.ralveno.middlelayer.script.edit.HueSaturationScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.utils.FileUtils;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

/**
 * @brief This class manages image view Filter Hue and Saturation Filter
 *
 */
public class HueSaturationImageView extends CustomViewEdit {
    private HueSaturationScriptObject scriptObject;
    private FilterRepresentationHueSaturation filterRep;
    private ImageFilterHueSaturation filter;

    /**
     * The original, kept unfiltered so each Execute starts from it and Revert can display it
     * again.
     */
    private Bitmap mBitmap;
    /**
     * The last filtered preview; Apply writes files only while this is non-null.
     */
    private Bitmap mBitmapCopy;
    private int mHeight;
    private int mWidth;
    /**
     * Only the hue name is tested directly; every other non-null seekbar name is treated as
     * saturation.
     */
    private final String SEEKBAR_HUE = "Hue";
    private final String SEEKBAR_SATURATION = "Saturation";
    private boolean applySuccess = false;
    private boolean executeSuccess = false;

    /**
     * @param context
     *            Application's {@link Context}
     */
    public HueSaturationImageView(Context context) {
        super(context);
    }

    /**
     * Frees both bitmaps after the base release; because the fields are nulled, a second call does
     * nothing more to them and still returns true.
     */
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
        // Must come before init, which reads the stored bitmap for the layout and the width and
        // height recorded here for the filter.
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
        // For example, an 800x600 bitmap with StaticVariables.scaleDownFactor of 4.0 gives a
        // 200x150 view; fractional results are truncated by the int cast.
        RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
                (int) ((mBitmap.getWidth()) / StaticVariables.scaleDownFactor),
                (int) ((mBitmap.getHeight()) / StaticVariables.scaleDownFactor));
        mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(mainImageParams);
        setFilter(new ImageFilterHueSaturation());

        // Reading the script
        try {
            // The resource directory and scriptAddress are joined by plain concatenation; a parse
            // error is printed and init returns false with the filter uninitialised.
            scriptObject = new JsonParser<HueSaturationScriptObject>().DeSerialize((FileUtils.GetResourceDir(getContext()) + scriptAddress),HueSaturationScriptObject.class);
        } catch (HDException e) {
            e.printStackTrace();
            return false;
        }
        if (scriptObject != null) {
            // The representation is cast to the hue/saturation type and shared with the filter,
            // Execute and Apply.
            filterRep = (FilterRepresentationHueSaturation) scriptObject.getFilterRepresentation(getContext());
            filter.init(mWidth, mHeight, filterRep,getContext());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sets filter to the given filter.
     *
     * @param filter
     *            filter to be set as an image representative
     */
    public void setFilter(ImageFilterHueSaturation filter) {
        this.filter = filter;
    }

    /* (non-Javadoc)
     * @see com.ralveno.customview.edit.CustomViewEdit#Execute(java.lang.String, int, java.lang.String)
     */
    @Override
    public boolean Execute(String seekbarName, int seekbarValue, String seekBarActionType) throws HDException {
        // Only a null action type or stopTracking leads to filtering; other events return true at
        // once.
        if (seekBarActionType == null || seekBarActionType.equals("stopTracking")) {
            executeSuccess = false;
            // A null name skips filtering; for example, a name of "Brightness" is not the hue
            // name, so its value is written to the saturation amount.
            if (seekbarName != null) {
                if (seekbarName.equalsIgnoreCase(SEEKBAR_HUE)) {
                    filterRep.getHueAmount().setValueFromSeekBar(seekbarValue);
                } else {
                    filterRep.getSaturationAmount().setValueFromSeekBar(seekbarValue);
                }
                // Each run filters a new copy of the original, and the amount not set in this call
                // keeps its earlier value in filterRep.
                mBitmapCopy = Bitmap.createBitmap(mBitmap);
                // retry while the filter reports error 1004
                while (!executeSuccess) {
                    try {
                        mBitmapCopy = filter.applyFilter(mBitmapCopy);
                        executeSuccess = true;
                        setImageBitmap(mBitmapCopy);
                    } catch (HDException e) {
                        // Other codes are rethrown as a new HDException with only the message,
                        // without the original code.
                        if (e.getCode() != 1004)
                            throw new HDException(e.getMessage());
                    }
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

        // Without a filtered copy Apply returns true and writes nothing; with one, both preview
        // bitmaps are recycled first.
        if (mBitmapCopy != null) {
            mBitmapCopy.recycle();
            mBitmapCopy = null;
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }

            //applying the filter to the LRes Bitmap
            Mat matImage = Highgui.imread(getContext().getCacheDir() + "/input.png", Highgui.CV_LOAD_IMAGE_UNCHANGED);
            // A missing or unreadable input.png in the cache directory gives an empty matrix,
            // reported as code 1005.
            if(matImage.empty()) {
                HDException e = new HDException();
                e.setCode(1005);
                e.setMessage("Restart the Application as one or more Cache Files are missing");
                throw e;
            }

            // The matrix returned by filter.save replaces matImage; a failed saveSmallMat releases
            // it and returns false, and code 1004 repeats the attempt.
            applySuccess = false;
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

            // applying the filter to the Hres Bitmap
            applySuccess = false;
            // The low-resolution matrix is released before the calibrated HD matrix for
            // filterRep.requiredBitmapsSave is loaded, which is checked for emptiness the same
            // way.
            matImage.release();
            matImage = BitmapUtils.getCalibratedHDMat(filterRep.requiredBitmapsSave, getContext());
            if(matImage.empty()) {
                HDException e = new HDException();
                e.setCode(1005);
                e.setMessage("Restart the Application as one or more Cache Files are missing");
                throw e;
            }

            // Same retry and release rules as the low-resolution pass, but the result goes through
            // saveHDMat.
            while(!applySuccess) {
                try {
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
            matImage.release();
            return true;
        }
        return true;

    }

    /**
     * Reverses the image to the original bitmap and recycles the copied
     * bitmap
     */
    @Override
    public void Revert() {
        // After this Apply finds no copy and writes nothing.
        setImageBitmap(mBitmap);
        if (mBitmapCopy != null) {
            mBitmapCopy.recycle();
            mBitmapCopy = null;
        }
    }
}
