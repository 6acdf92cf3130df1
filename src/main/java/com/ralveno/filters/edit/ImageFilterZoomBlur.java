/*
 * Applies a native zoom blur to one still image centred on a point of the frame. The image comes
 * either from the passed bitmap or from the file path in the representation. The centre point is
 * scaled from the representation's fractions to pixels. The native call edits the pixel matrix in
 * place, and the result goes to the output file if one is set, otherwise back into the bitmap.
 * Only the still path works here: the live and save methods return null or false.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationZoomBlur;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterZoomBlur implements ImageFilter {

    private FilterRepresentationZoomBlur filterRep;
    private String mName ;
    private String TAG = "ImageFilterZoomBlur";
    /**
     * Working matrix, reused on each call and released at the end of every successful apply, so no
     * pixel data is kept between calls.
     */
    private Mat mInput = new Mat();
    private int mWidth, mHeight;

    public ImageFilterZoomBlur(){
        setmName("Zoom Blur");
    }
    public ImageFilterZoomBlur(int width, int height, FilterRepresentationZoomBlur filterRep){
        setFilterRep(filterRep);
        mWidth = width;
        mHeight = height;
        setmName("Zoom Blur");
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) {
        
        // A file path in the representation takes precedence over the bitmap's pixels. The bitmap
        // is still used for output when no output path is set.
        if (filterRep.getInputImage() == null) {
            /* Converting bitmap to Mat */
            try {
                // The true flag asks OpenCV to un-premultiply alpha while copying the bitmap. The
                // RGBA pixels are turned to BGR, as the file gives them.
                Utils.bitmapToMat(bitmap, mInput, true);
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        }
        else {
            /* Reading the image from address specified in filter rep */
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
            // A missing or unreadable file gives an empty Mat, and the call ends with null.
            if (mInput.empty()) return null;
        }

        // The centre is stored as fractions of the frame. For example, cX 0.5 with mWidth 1080
        // gives 540, and the cast truncates, so 0.25 × 1081 = 270.25 gives 270.
        int cX = (int)(filterRep.getcX() * mWidth);
        int cY = (int)(filterRep.getcY() * mHeight);
        /* Applying the filter */
        nativeApplyFilter(mInput.getNativeObjAddr(), cX, cY, filterRep.getThresholdRadius().getValue(), filterRep.getAmount().getValue(), filterRep.getDivisions(), filterRep.getDirection(), filterRep.getMaxAllowedLength());


        // The native call has rewritten mInput in place. With an output path the file receives the
        // result, and the bitmap passed in is returned as it came.
        if (filterRep.getOutputImage() != null) {
            /* Writing output to file specified in filter rep */
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        }
        else {
            /* Converting image in Mat format to bitmap */
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
            // matToBitmap needs the bitmap to have the same width and height as mInput.
            Utils.matToBitmap(mInput, bitmap);
            mInput.release();
        }
        return bitmap;
    }

    @Override
    public boolean release() {
        if (mInput != null) mInput.release();
        return true;
    }

    @Override
    public Mat save(Mat image) {
        return null;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {
        // A representation of any other type makes this cast throw ClassCastException. Nothing is
        // loaded here; all image work waits for applyFilter.
        setFilterRep((FilterRepresentationZoomBlur)filterRep);
        mWidth = width;
        mHeight = height;
        setmName("Zoom Blur");

        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        // This filter has no live path, so live setup always reports failure.
        return false;
    }

    protected native void nativeApplyFilter(long input, int cX, int cY, int thresholdRadius, int amount, int divisions, int direction, double maxAllowedLength);

    public FilterRepresentationZoomBlur getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationZoomBlur filterRep) {
        this.filterRep = filterRep;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

}
