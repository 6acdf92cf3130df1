/*
 * Blurs an image with OpenCV's GaussianBlur, taking pixels from the representation's input file
 * when it names one, otherwise from the Bitmap or Mat passed in. The result goes to the output
 * file when one is set, otherwise back to the caller. applyFilter uses the representation's
 * diameter as is, while save multiplies it by BitmapUtils.getBigToSmallRatio(mContext), so save
 * needs the Context supplied by the four-argument constructor or init. mInput is a working Mat
 * reused across calls and released at the end of each one. The live methods return null or false.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationGaussianBlur;
import com.ralveno.utils.BitmapUtils;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterGaussianBlur implements ImageFilter {

    private static final String TAG = "ImageFilterGaussianBlur";
    private String mName;

    /**
     * Working Mat: applyFilter replaces it, save sets it to null after use, and release checks for
     * null before freeing it.
     */
    private Mat mInput = new Mat();

    private int mWidth, mHeight;
    private FilterRepresentationGaussianBlur filterRep;
    Context mContext;

    public ImageFilterGaussianBlur() {
        setmName("Gaussuan Blur");
    }

    public ImageFilterGaussianBlur(int width, int height, FilterRepresentationGaussianBlur filterRep, Context context) {
        setmName("Gaussian Blur");
        mWidth = width;
        mHeight = height;

        this.filterRep = filterRep;
        mContext = context;
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) {

        // With no input file, the given bitmap is the source. A failed conversion returns null
        // instead of throwing. save leaves mInput null, so a new Mat takes the pixels.
        if (filterRep.getInputImage() == null) {
            try {
                mInput = new Mat();
                Utils.bitmapToMat(bitmap, mInput, true);
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            // The colour flag loads a three-channel BGR image, the same layout the bitmap branch
            // produces, so the blur and write steps work the same way on both.
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
        }

        // Here the diameter is used unscaled, and an even one is bumped to the next odd size as in
        // save: OpenCV's GaussianBlur accepts only odd positive sizes while sigma is 0.
        int diaFactor = filterRep.getDiameter().getValue();
        int diameter = (diaFactor % 2 == 0) ? diaFactor + 1 : diaFactor;
        // Passed to GaussianBlur as sigmaX; sigmaY is then taken to be equal to it.
        float sigma = filterRep.getSigma();

        Log.i("TAG", "Diameter = " + diameter);
        // The blur runs in place on mInput.
        Imgproc.GaussianBlur(mInput, mInput, new Size(diameter, diameter), sigma);

        if (filterRep.getOutputImage() != null) {
            // In this branch the returned bitmap is the caller's original, unchanged.
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        } else {
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
            // A new ARGB_8888 bitmap sized from the Mat is created, because an image read from a
            // file can differ in size from the bitmap passed in.
            bitmap = Bitmap.createBitmap(mInput.width(), mInput.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mInput, bitmap);
            mInput.release();
        }
        return bitmap;
    }

    @Override
    public boolean release() {
        // Guards against the null that save leaves behind.
        if (mInput != null) {
            mInput.release();
        }

        return true;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    @Override
    public Mat save(Mat input) {
        if (filterRep.getInputImage() != null) {
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
        } else {
            // Cloning keeps the caller's Mat unblurred until the result is copied back.
            mInput = input.clone();
        }

        // kernel size scaled to the full image, kept odd
        int diaFactor = (int) (filterRep.getDiameter().getValue() * BitmapUtils.getBigToSmallRatio(mContext));
        int diameter = (diaFactor % 2 == 0) ? diaFactor + 1 : diaFactor;
        float sigma = filterRep.getSigma();

        Log.i("TAG", "Diameter = " + diameter);
        Imgproc.GaussianBlur(mInput, mInput, new Size(diameter, diameter), sigma);

        if (filterRep.getOutputImage() != null) {
            // With an output file, the input Mat is returned untouched and the blurred pixels
            // exist only in the file.
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
            mInput = null;
        } else {
            // The result is a fresh clone of the blurred pixels, taken before mInput is released.
            input = mInput.clone();
            mInput.release();
            mInput = null;
        }
        return input;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        setmName("Gaussian Blur");
        mWidth = width;
        mHeight = height;
        // Throws ClassCastException if the representation is not a Gaussian blur one.
        filterRep = (FilterRepresentationGaussianBlur) filter;

        mContext = context;

        return true;
    }

    public FilterRepresentationGaussianBlur getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationGaussianBlur filterRep) {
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
