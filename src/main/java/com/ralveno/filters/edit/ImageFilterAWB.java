/*
 * Runs a native filter on an image that arrives either as a bitmap or as a file path from the
 * representation, then returns it as a bitmap or writes it to the representation's output path.
 * applyFilter builds a BGR Mat and passes its native address to nativeApplyFilter, which changes
 * that Mat, then converts back. save runs the same native call on a BGR Mat the caller supplies.
 * The live methods do no work and return false or null.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationAWB;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterAWB implements ImageFilter {
    private String TAG = "ImageFilterAWB";
    private FilterRepresentationAWB filterRep;
    private int mWidth;
    private int mHeight;
    /**
     * This one Mat is reused across calls: its data is released after each render, and the next
     * bitmap conversion refills it.
     */
    private Mat mInput = new Mat();
    private String mName = "AWB";

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public ImageFilterAWB() {
    }

    public ImageFilterAWB(int width, int height, FilterRepresentationAWB filterRep) {
        this.mWidth = width;
        this.mHeight = height;
        setFilterRep(filterRep);
    }

    public FilterRepresentationAWB getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationAWB filterRep) {
        this.filterRep = filterRep;
    }

    protected native void nativeApplyFilter(long nativeObjAddr);

    @Override
    public Bitmap applyFilter(Bitmap bitmap)
            throws HDException {
        // Without an input path the bitmap is the source, converted to BGR to match the channel
        // order of files read by imread.
        if (filterRep.getInputImage() == null) {
            try {
                Utils.bitmapToMat(bitmap, mInput, true);
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                // A failed conversion is logged and yields null rather than an exception.
                return null;
            }
        } else {
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
        }

        // The native code works on the Mat behind this address, and the result is read back from
        // mInput.
        nativeApplyFilter(mInput.getNativeObjAddr());

        if (filterRep.getOutputImage() != null) {
            // When an output path is set, the result goes only to the file, and the bitmap is
            // returned unchanged.
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        } else {
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(mInput, bitmap);
            mInput.release();
        }
        return bitmap;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    @Override
    public Mat save(Mat input) throws HDException {
        if(mInput!=null)
            mInput.release();
        // Filters the caller's Mat and returns that same object, with no copy.
        nativeApplyFilter(input.getNativeObjAddr());
        return input;
    }

    @Override
    public boolean release() {
        if (mInput != null)
            mInput.release();
        return true;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        mName = "AWB";
        this.mWidth = width;
        this.mHeight = height;
        setFilterRep((FilterRepresentationAWB) filter);
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        return false;
    }
}
