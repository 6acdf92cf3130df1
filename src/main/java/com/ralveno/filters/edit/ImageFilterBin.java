/*
 * Applies a native filter driven by the representation's bins array to a bitmap, an image file, a
 * BGR Mat or a live camera Mat. The still path converts to BGR, calls nativeApplyFilter with the
 * Mat's native address and the bins, then writes the Mat to the output path or back into the
 * bitmap. The live path runs nativeApplyFilterLive on the frame and returns either the frame
 * itself or a bitmap reused across frames, chosen by outputIsMat. init and initLive only store the
 * size and representation.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationBin;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterBin implements ImageFilter {
    private String TAG = "ImageFilterBin";
    private FilterRepresentationBin filterRep;
    int mWidth;
    int mHeight;
    /**
     * Shared by applyFilter calls: released after each render and refilled by the next conversion
     * or imread.
     */
    private Mat mInput = new Mat();
    String mName = "Bin";
    /**
     * A live output bitmap, created lazily at mWidth by mHeight and recycled by releaseLive.
     */
    Bitmap mInputBitmap = null;

    public ImageFilterBin() {
    }

    public ImageFilterBin(int width, int height, FilterRepresentationBin filterRep) {
        this.mWidth = width;
        this.mHeight = height;
        this.filterRep = filterRep;
    }

    public FilterRepresentationBin getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationBin filterRep) {
        this.filterRep = filterRep;
    }

    protected native void nativeApplyFilter(long nativeObjAddr, int[] bins);
    protected native void nativeApplyFilterLive(long nativeObjAddr, int[] bins);

    @Override
    public Bitmap applyFilter(Bitmap bitmap) {
        if (filterRep.getInputImage() == null) {
            try {
                // A bitmap source is converted to BGR so that the native code sees the same
                // channel order as images read from a file.
                Utils.bitmapToMat(bitmap, mInput, true);
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                e.printStackTrace();
                // Conversion failures are logged with a stack trace and return null instead of
                // throwing.
                return null;
            }
        } else {
            mInput = Highgui.imread(filterRep.getInputImage());
        }

        // The native call modifies mInput through its address, and the result is read back from
        // mInput.
        nativeApplyFilter(mInput.getNativeObjAddr(), filterRep.getBins());

        if (filterRep.getOutputImage() != null) {
            // With an output path, the result is written to disk and the caller's bitmap is
            // returned unmodified.
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        } else {
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(mInput, bitmap);
            mInput.release();
        }

        return bitmap;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        // The bitmap is made only on the first frame that needs one. The frame Mat must therefore
        // be mWidth by mHeight for matToBitmap to fill it.
        if(mInputBitmap == null && !filterRep.outputIsMat)
            mInputBitmap = Bitmap.createBitmap(mWidth, mHeight,Bitmap.Config.ARGB_8888);
        // The frame is modified in place, so the Mat branch hands back the caller's own object.
        nativeApplyFilterLive(((Mat)input).getNativeObjAddr(), filterRep.getBins());
        if(!filterRep.outputIsMat)
        {
            Utils.matToBitmap(((Mat) input), mInputBitmap);
            return mInputBitmap;
        }
        else
            return input;
    }

    @Override
    public Mat save(Mat input) {
        if(mInput!=null)
            mInput.release();
        // Runs on the caller's BGR Mat in place and returns that same object.
        nativeApplyFilter(input.getNativeObjAddr(), filterRep.getBins());
        return input;
    }

    @Override
    public boolean release() {
        if(mInput!=null)
            mInput.release();
        return true;
    }

    @Override
    public boolean releaseLive() {
        if(mInput!=null)
            mInput.release();
        if(mInputBitmap!=null) {
            mInputBitmap.recycle();
            mInputBitmap = null;
        }
        return true;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        mName = "Bin";
        this.mWidth = width;
        this.mHeight = height;
        this.filterRep = (FilterRepresentationBin) filter;
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filter, Context context) {
        mName = "Bin";
        this.mWidth = width;
        this.mHeight = height;
        this.filterRep = (FilterRepresentationBin) filter;
        return true;
    }
}
