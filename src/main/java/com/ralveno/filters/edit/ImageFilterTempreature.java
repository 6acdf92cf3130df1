package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationTempreature;
import com.ralveno.utils.FilterUtils;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Colour temperature as a lookup table: the amount is added to red and taken from blue (a
 * positive amount warms, a negative one cools). Works on BGR for bitmaps and save, on RGB live.
 */
public class ImageFilterTempreature implements ImageFilter {

    private static final String TAG = "ImageFilterTempreature";
    private FilterRepresentationTempreature filterRep;
    private int mWidth, mHeight;
    private Mat mInput = new Mat();
    private Mat mLut = new Mat();
    private Bitmap mInputBitmap = null;

    public ImageFilterTempreature() {
    }

    /** A 1 x 256 table of three channels; redFirst gives RGB order, else BGR. */
    private Mat generateLut(boolean redFirst) {
        int k = filterRep.getAmount().getValue();
        byte[] table = new byte[256 * 3];
        for (int i = 0; i < 256; i++) {
            byte red = (byte) FilterUtils.clamp(i + k);
            byte blue = (byte) FilterUtils.clamp(i - k);
            table[i * 3] = redFirst ? red : blue;
            table[i * 3 + 1] = (byte) i;
            table[i * 3 + 2] = redFirst ? blue : red;
        }
        Mat lut = new Mat(1, 256, CvType.CV_8UC3);
        lut.put(0, 0, table);
        return lut;
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {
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
        mLut.release();
        mLut = generateLut(false);
        Core.LUT(mInput, mLut, mInput);
        if (filterRep.getOutputImage() != null) {
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
        } else {
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(mInput, bitmap);
        }
        mInput.release();
        return bitmap;
    }

    @Override
    public Mat save(Mat input) throws HDException {
        // In place on the caller's BGR Mat.
        mLut.release();
        mLut = generateLut(false);
        Core.LUT(input, mLut, input);
        return input;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        // The table is rebuilt every frame so that a slider change shows at once.
        Mat frame;
        if (input instanceof Bitmap) {
            Utils.bitmapToMat((Bitmap) input, mInput);
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2RGB);
            frame = mInput;
        } else {
            frame = (Mat) input;
        }
        mLut.release();
        mLut = generateLut(true);
        Core.LUT(frame, mLut, frame);
        if (filterRep.outputIsMat) {
            return frame;
        }
        if (mInputBitmap == null) {
            mInputBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        Utils.matToBitmap(frame, mInputBitmap);
        return mInputBitmap;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        mWidth = width;
        mHeight = height;
        filterRep = (FilterRepresentationTempreature) filter;
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filter, Context context) {
        return init(width, height, filter, context);
    }

    @Override
    public boolean release() {
        mInput.release();
        mLut.release();
        return true;
    }

    @Override
    public boolean releaseLive() {
        release();
        if (mInputBitmap != null) {
            mInputBitmap.recycle();
            mInputBitmap = null;
        }
        return true;
    }
}
