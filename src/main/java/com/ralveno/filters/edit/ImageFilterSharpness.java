package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationSharpness;
import org.opencv.core.Core;
import org.opencv.core.Size;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Sharpness by unsharp masking: an amount above 1 is the odd size of the blur taken off the
 * image; an amount below -1 blurs the image with that size instead.
 */
public class ImageFilterSharpness implements ImageFilter {

    private static final String TAG = "ImageFilterSharpness";
    private FilterRepresentationSharpness filterRep;
    private int mWidth, mHeight;
    private Mat mInput = new Mat();
    private Bitmap mInputBitmap = null;

    public ImageFilterSharpness() {
    }

    /** Changes a three-channel Mat in place. */
    private void process(Mat image, boolean rgb) {
        int k = filterRep.getAmount().getValue();
        int size = Math.abs(k) % 2 == 0 ? Math.abs(k) + 1 : Math.abs(k);
        if (size <= 1) {
            return;
        }
        if (k > 0) {
            Mat blur = new Mat();
            Imgproc.GaussianBlur(image, blur, new Size(size, size), 0);
            Core.addWeighted(image, 1.5, blur, -0.5, 0, image);
            blur.release();
        } else {
            Imgproc.GaussianBlur(image, image, new Size(size, size), 0);
        }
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
        process(mInput, false);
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
        // In place on the caller's BGR Mat; the Mat's own size is used.
        process(input, false);
        return input;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        // Frames come as RGB Mats, or as bitmaps of mWidth x mHeight.
        Mat frame;
        if (input instanceof Bitmap) {
            Utils.bitmapToMat((Bitmap) input, mInput);
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2RGB);
            frame = mInput;
        } else {
            frame = (Mat) input;
        }
        process(frame, true);
        if (filterRep.outputIsMat) {
            return frame;
        }
        // One bitmap is reused for every frame.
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
        filterRep = (FilterRepresentationSharpness) filter;
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filter, Context context) {
        return init(width, height, filter, context);
    }

    @Override
    public boolean release() {
        mInput.release();
        return true;
    }

    @Override
    public boolean releaseLive() {
        mInput.release();
        if (mInputBitmap != null) {
            mInputBitmap.recycle();
            mInputBitmap = null;
        }
        return true;
    }
}
