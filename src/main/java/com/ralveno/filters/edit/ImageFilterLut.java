/*
 * Applies a colour lookup-table image to a BGR OpenCV Mat through native code. A LUT path starting
 * with "/" is read as absolute; otherwise it is taken relative to FileUtils' resource directory,
 * so context must be set before a relative load. applyFilter and save load the LUT on every call.
 * The live path loads it once in initLive and reuses it in applyFilterLive, which returns either
 * the Mat or a reused ARGB bitmap, depending on outputIsMat. release frees the Mats, and
 * releaseLive also recycles the live bitmap.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationLut;
import com.ralveno.utils.FileUtils;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterLut implements ImageFilter {
    private String TAG = "ImageFilterLut";

    Bitmap mInputBitmap = null;
    private int mWidth, mHeight;
    private Mat mInput = new Mat();
    private Mat mLut = new Mat();

    private FilterRepresentationLut filterRep;
    private Context context;
    private String mName = "LUT";


    public ImageFilterLut() {

    }

    public ImageFilterLut(int width, int height, FilterRepresentationLut filterRep, Context context) {

        mWidth = width;
        mHeight = height;
        setFilterRep(filterRep);
        this.context = context;
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {

        // Absolute paths use CV_LOAD_IMAGE_COLOR; relative ones use imread's default flag, which
        // also loads 3-channel colour.
        if (filterRep.getLutAddress().startsWith("/")) {
            mLut = Highgui.imread(filterRep.getLutAddress(), Highgui.CV_LOAD_IMAGE_COLOR);
        } else {
            mLut = Highgui.imread(FileUtils.GetResourceDir(context) + filterRep.getLutAddress());
        }
        // A LUT that can't be read ends the call with null before the bitmap is touched.
        if (mLut.empty()) return null;

        if (filterRep.getInputImage() == null) {
            try {
                Utils.bitmapToMat(bitmap, mInput, true);
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
        }

        // The native routine rewrites mInput in place using mLut.
        nativeApplyFilter(mInput.getNativeObjAddr(), mLut.getNativeObjAddr());

        // With an output path, the result goes only to that file and the bitmap comes back
        // unchanged. mLut is freed here only on the bitmap path; otherwise release frees it.
        if (filterRep.getOutputImage() != null) {
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        } else {
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(mInput, bitmap);
            mInput.release();

            mLut.release();
        }

        return bitmap;
    }

    @Override
    public Mat save(Mat input) throws HDException {

        // save processes the caller's Mat in place, so leftover mInput data is freed first. A LUT
        // that can't be read makes save return null.
        if (mInput != null) mInput.release();
        if (filterRep.getLutAddress().startsWith("/")) {
            mLut = Highgui.imread(filterRep.getLutAddress(), Highgui.CV_LOAD_IMAGE_COLOR);
        } else {
            mLut = Highgui.imread(FileUtils.GetResourceDir(context) + filterRep.getLutAddress());
        }
        if (mLut.empty()) return null;

        nativeApplyFilter(input.getNativeObjAddr(), mLut.getNativeObjAddr());

        return input;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {

        // mLut must have been loaded by initLive. With the initial empty Mat, or after
        // releaseLive, every frame returns null.
        if (mLut.empty()) return null;

        // The bitmap is created once at mWidth x mHeight and reused on each frame, so every frame
        // Mat must match those dimensions for matToBitmap.
        if (mInputBitmap == null && !filterRep.outputIsMat)
            mInputBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        nativeApplyFilterLive(((Mat) input).getNativeObjAddr(), mLut.getNativeObjAddr());

        if (!filterRep.outputIsMat) {
            Utils.matToBitmap((Mat) input, mInputBitmap);
            // The caller then receives this shared bitmap, which the next frame overwrites.
            input = mInputBitmap;
        }

        return input;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {

        mWidth = width;
        mHeight = height;
        setFilterRep((FilterRepresentationLut) filterRep);
        this.context = context;

        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filter, Context context) {
        mWidth = width;
        mHeight = height;
        setFilterRep((FilterRepresentationLut) filter);
        this.context = context;

        if (filterRep.getLutAddress().startsWith("/")) {
            mLut = Highgui.imread(filterRep.getLutAddress(), Highgui.CV_LOAD_IMAGE_COLOR);
        } else {
            mLut = Highgui.imread(FileUtils.GetResourceDir(context) + filterRep.getLutAddress());
        }

        return true;
    }

    @Override
    public boolean release() {
        if (mInput != null) mInput.release();
        if (mLut != null) mLut.release();

        return true;
    }

    @Override
    public boolean releaseLive() {
        if (mInput != null) mInput.release();
        if (mLut != null) mLut.release();
        // Setting the field to null makes the next applyFilterLive allocate a fresh bitmap instead
        // of using a recycled one.
        if (mInputBitmap != null) mInputBitmap.recycle();
        mInputBitmap = null;

        return true;
    }

    public FilterRepresentationLut getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationLut filterRep) {
        this.filterRep = filterRep;
    }

    /**
     * Both native entry points take the addresses of two live Mats: the image, which is changed in
     * place, and the LUT.
     */
    protected native void nativeApplyFilter(long inputAddr, long lutAddr);

    protected native void nativeApplyFilterLive(long inputAddr, long lutAddr);
}
