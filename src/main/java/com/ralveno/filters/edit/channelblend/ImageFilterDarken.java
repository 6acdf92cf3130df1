package com.ralveno.filters.edit.channelblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;
import com.ralveno.utils.FileUtils;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Darken-blends a mask image onto the input in native code, with strength taken from the alpha in
 * filterRep. The mask is loaded once, resized to mWidth x mHeight, and cached until release or
 * releaseMask.
 */
public class ImageFilterDarken implements ImageFilter,ChannelBlend {

    private FilterRepresentationChannelBlend filterRep;
    int mWidth, mHeight;
    Context context;
    static String TAG = "Image Filter Darken";
    Mat mInput = new Mat(), mask;
    String mName;

    public ImageFilterDarken() {

    }

    public ImageFilterDarken(int width, int height, FilterRepresentationChannelBlend filterRep, Context context) {
        mName = "Darken";
        this.filterRep = filterRep;
        mWidth = width;
        mHeight = height;
        this.context = context;
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) {

        // A mask path starting with "/" is read as is. Any other path is taken relative to the
        // resource directory.
        if (mask == null) {
            /* Mask is not found in currents applied filter reps. Adding it now */
            if (filterRep.getMaskAddress().startsWith("/")) {
                /* Taking mask from storage else the mask was included in apk */
                mask = Highgui.imread(filterRep.getMaskAddress(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
            } else {
                mask = Highgui.imread(FileUtils.GetResourceDir(context) + filterRep.getMaskAddress(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
            }

            // If the mask could not be read, the call ends with null and the bitmap is left
            // unchanged.
            if (mask.empty()) {
                return null;
            }
            Imgproc.resize(mask, mask, new Size(mWidth, mHeight));

            // The mask is put in RGBA order to match the input, which reaches the native call in
            // RGBA from either branch below.
            Imgproc.cvtColor(mask, mask, mask.channels() == 4 ? Imgproc.COLOR_BGRA2RGBA : Imgproc.COLOR_BGR2RGBA);
        }

        if (filterRep.getInputImage() == null) {
            /* No input image given, converting the bitmap */
            try {
                // save and release leave mInput null, so a new Mat takes the pixels.
                mInput = new Mat();
                Utils.bitmapToMat(bitmap, mInput, true);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            /* Reading the image from address specified in filter rep */
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
            // A file is loaded in BGR order. It is converted here so both input paths give the
            // native code the same channel order as the mask.
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
        }

        /*  Overlay this image on previous one */
        nativeApplyFilter(mInput.getNativeObjAddr(), mask.getNativeObjAddr(), filterRep.getAlpha().getValue());


        if (filterRep.getOutputImage() != null) {
            /* Writing output to file specified in filter rep */
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        } else {
            /* Converting image in Mat format to bitmap */
            Utils.matToBitmap(mInput, bitmap);
            mInput.release();
        }
        return bitmap;
    }

    @Override
    public Mat save(Mat image) {
        if (mask == null) {
            /* Mask is not found in currents applied filter reps. Adding it now */
            if (filterRep.getMaskAddress().startsWith("/")) {
                /* Taking mask from storage else the mask was included in apk */
                mask = Highgui.imread(filterRep.getMaskAddress(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
            } else {
                mask = Highgui.imread(FileUtils.GetResourceDir(context) + filterRep.getMaskAddress(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
            }

            if (mask.empty()) {
                return null;
            }
            Imgproc.resize(mask, mask, new Size(mWidth, mHeight));
            Imgproc.cvtColor(mask, mask, mask.channels() == 4 ? Imgproc.COLOR_BGRA2RGBA : Imgproc.COLOR_BGR2RGBA);
        }

        if (filterRep.getInputImage() != null) {
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
        } else {
            // Cloned so the in-place native call does not alter the caller's Mat.
            mInput = image.clone();
        }

        if (mask.empty()) {
            return null;
        }
        // The input may be BGR or BGRA. The Mat returned below is 3-channel BGR.
        Imgproc.cvtColor(mInput, mInput, mInput.channels() == 4 ? Imgproc.COLOR_BGRA2RGBA : Imgproc.COLOR_BGR2RGBA);
        nativeApplyFilter(mInput.getNativeObjAddr(), mask.getNativeObjAddr(), filterRep.getAlpha().getValue());
        Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);

        Mat retval = null;
        // With an output path, the result goes only to the file, and the caller's unchanged image
        // is returned.
        if (filterRep.getOutputImage() != null) {
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
            mInput = null;
            retval = image;
        } else {
            // Cloned before release, because release frees the data the returned Mat would
            // otherwise point to.
            retval = mInput.clone();
            mInput.release();
            mInput = null;
        }

        return retval;

    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {
        this.filterRep = (FilterRepresentationChannelBlend) filterRep;
        mWidth = width;
        mHeight = height;
        this.context = context;
        return true;
    }

    @Override
    public boolean release() {
        if (mInput != null) {
            mInput.release();
            mInput = null;
        }
        if (mask != null) {
            mask.release();
            mask = null;
        }
        return true;
    }

    @Override
    public boolean releaseLive() {
        return false;

    }

    public FilterRepresentationChannelBlend getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationChannelBlend filterRep) {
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


    @Override
    public void releaseMask() {
        if (mask != null) {
            mask.release();
            mask = null;
        }
    }
    /**
     * Modifies inputImage in place. mask is scaled to the input's size.
     */
    protected native void nativeApplyFilter(long inputImage, long mask, int alpha);
}
