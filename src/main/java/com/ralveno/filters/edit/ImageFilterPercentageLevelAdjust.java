package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationPercentageLevelAdjust;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Auto levels: in each channel the darkest lower-percent of the pixels go to 0, the brightest
 * higher-percent to 255, and the levels between are stretched over 0..255.
 */
public class ImageFilterPercentageLevelAdjust implements ImageFilter {

    private static final String TAG = "ImageFilterPercentageLevelAdjust";
    private FilterRepresentationPercentageLevelAdjust filterRep;
    private int mWidth, mHeight;
    private Mat mInput = new Mat();
    private Bitmap mInputBitmap = null;

    public ImageFilterPercentageLevelAdjust() {
    }

    /** Changes a three-channel Mat in place. */
    private void process(Mat image, boolean rgb) {
        double lower = filterRep.getLowerPercentage().getValue() / 100.0;
        double higher = filterRep.getHigherPercentage().getValue() / 100.0;
        double total = (double) image.rows() * image.cols();
        int channels = image.channels();
        byte[] table = new byte[256 * channels];
        List<Mat> images = new ArrayList<Mat>();
        images.add(image);
        Mat hist = new Mat();
        for (int c = 0; c < channels; c++) {
            Imgproc.calcHist(images, new MatOfInt(c), new Mat(), hist, new MatOfInt(256), new MatOfFloat(0, 256));
            float[] counts = new float[256];
            hist.get(0, 0, counts);
            int low = 0, high = 255;
            double sum = 0;
            while (low < 255 && (sum += counts[low]) <= total * lower) {
                low++;
            }
            sum = 0;
            while (high > 0 && (sum += counts[high]) <= total * higher) {
                high--;
            }
            for (int i = 0; i < 256; i++) {
                int value = high <= low ? i : (i - low) * 255 / (high - low);
                table[i * channels + c] = (byte) Math.max(0, Math.min(255, value));
            }
        }
        hist.release();
        Mat lut = new Mat(1, 256, CvType.makeType(CvType.CV_8U, channels));
        lut.put(0, 0, table);
        Core.LUT(image, lut, image);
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
        filterRep = (FilterRepresentationPercentageLevelAdjust) filter;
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
