package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * A filter that changes a three-channel Mat in place in process, which the subclass gives. The
 * still path reads the bitmap or the input image as BGR; the live path takes RGB Mats or bitmaps of
 * mWidth x mHeight.
 */
public abstract class ImageFilterInPlace<R extends FilterRepresentation> implements ImageFilter {

    protected R filterRep;
    private final Class<R> type;
    private int mWidth, mHeight;
    private Mat mInput = new Mat();
    private Bitmap mInputBitmap = null;

    protected ImageFilterInPlace(Class<R> type) {
        this.type = type;
    }

    /** Changes a three-channel Mat in place; rgb tells its channel order. */
    protected abstract void process(Mat image, boolean rgb);

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {
        if (filterRep.getInputImage() == null) {
            try {
                Utils.bitmapToMat(bitmap, mInput, true);
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Unable to convert bitmap to Mat");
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
        filterRep = type.cast(filter);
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
