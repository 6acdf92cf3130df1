package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationVibrance;
import org.opencv.core.Core;
import org.opencv.core.CvType;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Vibrance: raises the saturation of dull colours more than that of vivid ones, and leaves greys grey (amount
 * -100..100; a negative amount lowers all saturation alike). Works through HSV.
 */
public class ImageFilterVibrance implements ImageFilter {

    private static final String TAG = "ImageFilterVibrance";
    private FilterRepresentationVibrance filterRep;
    private int mWidth, mHeight;
    private Mat mInput = new Mat();
    private Bitmap mInputBitmap = null;

    public ImageFilterVibrance() {
    }

    /** Changes a three-channel Mat in place; rgb tells its channel order. */
    private void process(Mat image, boolean rgb) {
        float a = filterRep.getAmount().getValue() / 100f;
        byte[] table = new byte[256];
        for (int s = 0; s < 256; s++) {
            float value = a >= 0 ? s + a * s * (255 - s) / 255f : s * (1 + a);
            table[s] = (byte) Math.max(0, Math.min(255, Math.round(value)));
        }
        Mat lut = new Mat(1, 256, CvType.CV_8UC1);
        lut.put(0, 0, table);
        Mat hsv = new Mat();
        Imgproc.cvtColor(image, hsv, rgb ? Imgproc.COLOR_RGB2HSV : Imgproc.COLOR_BGR2HSV);
        List<Mat> channels = new ArrayList<Mat>();
        Core.split(hsv, channels);
        Core.LUT(channels.get(1), lut, channels.get(1));
        Core.merge(channels, hsv);
        Imgproc.cvtColor(hsv, image, rgb ? Imgproc.COLOR_HSV2RGB : Imgproc.COLOR_HSV2BGR);
        for (Mat channel : channels) {
            channel.release();
        }
        hsv.release();
        lut.release();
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
        filterRep = (FilterRepresentationVibrance) filter;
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
