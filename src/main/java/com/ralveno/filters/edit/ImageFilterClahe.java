package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationClahe;
import org.opencv.core.Core;
import org.opencv.core.Size;
import org.opencv.imgproc.CLAHE;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Local contrast (CLAHE) on the lightness of the Lab image, repeated itr times, with the tile
 * size and clip limit of the representation.
 */
public class ImageFilterClahe implements ImageFilter {

    private static final String TAG = "ImageFilterClahe";
    private FilterRepresentationClahe filterRep;
    private int mWidth, mHeight;
    private Mat mInput = new Mat();
    private Bitmap mInputBitmap = null;

    public ImageFilterClahe() {
    }

    /** Changes a three-channel Mat in place; rgb tells its channel order. */
    private void process(Mat image, boolean rgb) {
        Mat lab = new Mat();
        Imgproc.cvtColor(image, lab, rgb ? Imgproc.COLOR_RGB2Lab : Imgproc.COLOR_BGR2Lab);
        List<Mat> channels = new ArrayList<Mat>();
        Core.split(lab, channels);
        CLAHE clahe = Imgproc.createCLAHE(filterRep.getClipLimit(),
                new Size(filterRep.getTileSize(), filterRep.getTileSize()));
        for (int i = 0; i < filterRep.getItr(); i++) {
            clahe.apply(channels.get(0), channels.get(0));
        }
        Core.merge(channels, lab);
        Imgproc.cvtColor(lab, image, rgb ? Imgproc.COLOR_Lab2RGB : Imgproc.COLOR_Lab2BGR);
        for (Mat channel : channels) {
            channel.release();
        }
        lab.release();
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
        filterRep = (FilterRepresentationClahe) filter;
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
