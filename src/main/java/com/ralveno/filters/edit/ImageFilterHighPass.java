/*
 * Applies a high-pass effect by passing an OpenCV Mat's native address and the representation's
 * diameter to the native method nativeApplyFilter, which changes the Mat in place. applyFilter
 * first converts the bitmap to BGR or reads the input file, then writes the result to the output
 * file or converts it back into the caller's bitmap. save runs the native call directly on the
 * given Mat and returns that same object. The live methods return null or false.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationHighPass;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterHighPass implements ImageFilter {

    private String TAG = "High Pass Filter";

    /**
     * Working Mat reused by applyFilter and released after each call, so getmInput may return a
     * released Mat.
     */
    private Mat mInput = new Mat();

    private int mWidth, mHeight;
    private String mName;
    private FilterRepresentationHighPass filterRep;

    public ImageFilterHighPass() {
        this.setmName("High Pass");
    }

    public ImageFilterHighPass(int width, int height, FilterRepresentationHighPass filterRep) {
        this.setmName("HighPass");
        mWidth = width;
        mHeight = height;
        this.filterRep = filterRep;
    }

    public Mat getmInput() {
        return mInput;
    }

    public void setmInput(Mat mInput) {
        this.mInput = mInput;
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) {

        if (filterRep.getInputImage() == null) {
            try {
                Utils.bitmapToMat(bitmap, mInput, true);
                // Converted to BGR so the native code sees the same channel order as an image read
                // from a file.
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
        }

        // The diameter is passed unscaled on both the preview and save paths.
        nativeApplyFilter(mInput.getNativeObjAddr(), filterRep.getDiameter().getValue());
        if (filterRep.getOutputImage() != null) {
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        } else {
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
            // Converts in place into the caller's bitmap, which must have the Mat's dimensions, so
            // an input file of a different size would not fit.
            Utils.matToBitmap(mInput, bitmap);
            mInput.release();
        }
        return bitmap;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {
        this.setmName("HighPass");
        mWidth = width;
        mHeight = height;
        // Throws ClassCastException if the representation is of another type.
        this.filterRep = (FilterRepresentationHighPass) filterRep;
        return true;
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    @Override
    public Mat save(Mat input) {
        // Frees any leftover working Mat; the native call then changes the caller's Mat directly.
        if (mInput != null) {
            mInput.release();
        }

        nativeApplyFilter(input.getNativeObjAddr(), filterRep.getDiameter().getValue());

        return input;
    }

    /**
     * Receives the Mat as a native address, so the Java Mat must stay alive and unreleased until
     * the call returns.
     */
    protected native void nativeApplyFilter(long nativeObjMat, int diameter);

    public FilterRepresentationHighPass getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationHighPass filterRep) {
        this.filterRep = filterRep;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        return false;
    }
}
