/*
 * Applies a native gradient map, driven by the representation's bins array, to a BGR OpenCV Mat.
 * applyFilter acts only when the representation's type equals "gradientmap", ignoring case. It
 * reads pixels from the bitmap or an input file and writes the result to an output file or back
 * into the bitmap. save ignores the type and works on a copy, so the caller's Mat is never changed
 * in place. It returns the caller's Mat or a fresh clone of the result.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationMap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterMap implements ImageFilter {

    static String TAG = "ImageFilterMap";
    int mWidth, mHeight;
    String mName = "Map";
    private Mat mInput = new Mat();
    private FilterRepresentationMap filterRep;

    public ImageFilterMap() {
    }

    public ImageFilterMap(int width, int height, FilterRepresentationMap filterRep) {

        mWidth = width;
        mHeight = height;
        setFilterRep(filterRep);

    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) {

        // check filter type

        if (filterRep.getType().equalsIgnoreCase("gradientmap")) {

            if (filterRep.getInputImage() == null) {
                try {
                    // save leaves mInput null, so a new Mat takes the pixels.
                    mInput = new Mat();
                    Utils.bitmapToMat(bitmap, mInput, true);
                    Imgproc.cvtColor(mInput, mInput,
                            Imgproc.COLOR_RGBA2BGR);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to convert bitmap to Mat");
                    return null;
                }
            } else {
                mInput = Highgui.imread(filterRep.getInputImage(),
                        Highgui.CV_LOAD_IMAGE_COLOR);
            }

            // The native routine rewrites mInput in place using the bins array.
            nativeApplyFilter(mInput.getNativeObjAddr(), filterRep.getBins());

            if (filterRep.getOutputImage() != null) {
                Highgui.imwrite(filterRep.getOutputImage(), mInput);
                mInput.release();
            } else {
                Imgproc.cvtColor(mInput, mInput,
                        Imgproc.COLOR_BGR2RGBA);
                Utils.matToBitmap(mInput, bitmap);
                mInput.release();
            }

            return bitmap;

        }
        // Any other type leaves the bitmap untouched and returns null.
        return null;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    @Override
    public Mat save(Mat input) throws HDException {

        // An input path takes priority: the file is processed and the passed Mat is ignored.
        if (filterRep.getInputImage() != null) {
            mInput = Highgui.imread(filterRep.getInputImage(),
                    Highgui.CV_LOAD_IMAGE_COLOR);
        } else {
            mInput = input.clone();
        }

        nativeApplyFilter(mInput.getNativeObjAddr(), filterRep.getBins());

        // With an output path, save writes the file and returns the caller's input unchanged.
        if (filterRep.getOutputImage() != null) {
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
            mInput = null;
        } else {
            // The clone gives the caller an independent Mat, so releasing mInput next does not
            // free the returned data. Setting mInput to null is why applyFilter creates a new Mat.
            input = mInput.clone();
            mInput.release();
            mInput = null;
        }

        return input;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        mWidth = width;
        mHeight = height;
        setFilterRep((FilterRepresentationMap) filter);

        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        return false;
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }

    public FilterRepresentationMap getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationMap filterRep) {
        this.filterRep = filterRep;
    }

    /**
     * bins is handed to native code as a Java int array alongside the address of the Mat it
     * modifies.
     */
    protected native void nativeApplyFilter(long matAddr, int[] bins);
}
