/*
 * Removes colour from an image through three paths: applyFilter for a Bitmap or an input file,
 * save for a full-size Mat, and applyFilterLive for camera-style frames. Except for a grayscale
 * file written unchanged, the gray result is converted back to a multi-channel layout so it fits
 * the caller's buffers. The live path keeps mInput and mInputBitmap across frames, so initLive
 * must set the size and filterRep before the first frame. releaseLive frees both so the next frame
 * allocates again.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationGray;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterGray implements ImageFilter {

    private String TAG = "ImageFilterGray";

    private Mat mInput = new Mat();
    /**
     * Output bitmap for live frames, allocated lazily once at the initLive size and reused.
     */
    Bitmap mInputBitmap = null;
    private String mName = "Gray";
    private int mWidth, mHeight;
    private FilterRepresentationGray filterRep;

    public ImageFilterGray() {

    }

    public ImageFilterGray(int width, int height, FilterRepresentationGray filterRep) {
        this.mWidth = width;
        this.mHeight = height;

        this.setFilterRep(filterRep);
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {

        if (filterRep.getInputImage() == null) {
            try {
                // The result is written back into the caller's bitmap, so this path needs a bitmap
                // whose pixels can be converted.
                Utils.bitmapToMat(bitmap, mInput, true);
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2GRAY);
                // Converting to gray and back to RGBA drops colour while keeping four channels,
                // matching the ARGB bitmap it is copied into.
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_GRAY2RGBA);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            // A file is read as a single-channel gray image and written or copied out as is.
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_GRAYSCALE);
        }

        if (filterRep.getOutputImage() != null) {
            Highgui.imwrite(filterRep.getOutputImage(), mInput);

            mInput.release();
        } else {
            // Copies in place into the caller's bitmap, which must match the Mat's dimensions.
            Utils.matToBitmap(mInput, bitmap);
            mInput.release();
        }

        return bitmap;
    }

    @Override
    public Mat save(Mat input) throws HDException {
        // Only frees a leftover working Mat; the conversion below runs on the caller's own Mat.
        if (mInput != null) {
            mInput.release();
        }

        // BGR order is used because save receives Mats in OpenCV's BGR layout, and converting back
        // to three channels keeps the Mat's channel count.
        Imgproc.cvtColor(input, input, Imgproc.COLOR_BGR2GRAY);
        Imgproc.cvtColor(input, input, Imgproc.COLOR_GRAY2BGR);

        return input;
    }

    @Override
    public boolean release() {
        if (mInput != null) {
            mInput.release();
        }

        return true;
    }

    @Override
    public boolean releaseLive() {
        if (mInput != null) {
            mInput.release();
        }

        if (mInputBitmap != null) {
            // Setting it to null makes the next applyFilterLive allocate a new bitmap.
            mInputBitmap.recycle();
            mInputBitmap = null;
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
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {
        this.mName = "Gray";
        this.mWidth = width;
        this.mHeight = height;
        this.setFilterRep((FilterRepresentationGray) filterRep);

        return true;
    }


    @Override
    public Object applyFilterLive(Object input) throws HDException {
        // Only needed when frames leave as Bitmaps; every frame must then match mWidth by mHeight.
        if (mInputBitmap == null && !filterRep.outputIsMat) {
            mInputBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }

        // The frame is treated as RGB; the gray result goes to mInput, leaving the input Mat
        // unchanged.
        Imgproc.cvtColor((Mat) input, mInput, Imgproc.COLOR_RGB2GRAY);

        Object result;
        if (filterRep.outputIsMat) {
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_GRAY2RGB);
            // The same Mat object is returned for every frame and is overwritten by the next call.
            result = mInput;
        } else {
            // The single-channel gray Mat is copied into the shared bitmap, which is also reused
            // on the next frame.
            Utils.matToBitmap(mInput, mInputBitmap);
            result = mInputBitmap;
        }

        return result;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        this.mName = "Gray";
        this.mWidth = width;
        this.mHeight = height;
        this.setFilterRep((FilterRepresentationGray) filterRep);

        return true;
    }

    public FilterRepresentationGray getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationGray filterRep) {
        this.filterRep = filterRep;
    }
}
