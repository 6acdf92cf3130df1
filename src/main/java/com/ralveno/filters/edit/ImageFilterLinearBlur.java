/*
 * Runs a native linear blur on a BGR OpenCV Mat, set by the representation's amount, divisions,
 * angle and maximum allowed length. applyFilter takes its pixels either from the bitmap or from an
 * input file and runs the native routine in place on the mInput field. It then either writes the
 * result to the output file or copies it back into the bitmap. save runs the same routine directly
 * on the caller's Mat.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationLinearBlur;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterLinearBlur implements ImageFilter {

    private String TAG = "ImageFilterLinearBlur";
    private int mWidth, mHeight;

    private Mat mInput = new Mat();
    private FilterRepresentationLinearBlur filterRep;
    private String mName;

    public ImageFilterLinearBlur() {
        setmName("Linear Blur");
    }

    public ImageFilterLinearBlur(int width, int height, FilterRepresentationLinearBlur filterRep) {
        setFilterRep(filterRep);
        mWidth = width;
        mHeight = height;
        setmName("Linear Blur");
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) {

        // With no input path the pixels come from the bitmap, turned to BGR. Otherwise the file is
        // read as 3-channel colour (BGR), and the bitmap only receives the result. A file that
        // can't be read ends the call with null.
        if (filterRep.getInputImage() == null) {
            try{
            // The true flag makes bitmapToMat un-premultiply alpha, giving an RGBA Mat that is
            // then reduced to BGR.
            Utils.bitmapToMat(bitmap, mInput, true);
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            }catch (Exception e){
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
            if (mInput.empty()) return null;
        }

        // Only the Mat's native address crosses into native code, which changes the pixel data in
        // place; Java sees the result through the same mInput.
        nativeApplyFilter(mInput.getNativeObjAddr(), filterRep.getAmount().getValue(), filterRep.getDivisions(),
                filterRep.getAngle().getValue(), filterRep.getMaxAllowedLength());

        // With an output path, the result exists only in that file and the bitmap is returned
        // unchanged. Either way mInput is released, so its data does not carry over to the next
        // call.
        if(filterRep.getOutputImage() != null){
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        }else{
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(mInput, bitmap);
            mInput.release();
        }

        return bitmap;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    @Override
    public Mat save(Mat input) {

        // save works on input directly, so mInput is only released to free data left from an
        // earlier applyFilter; the blurred input is returned as the same object.
        if (mInput != null) mInput.release();

        nativeApplyFilter(input.getNativeObjAddr(),  filterRep.getAmount().getValue(), filterRep.getDivisions(),
                filterRep.getAngle().getValue(), filterRep.getMaxAllowedLength());

        return input;
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {
        setFilterRep((FilterRepresentationLinearBlur) filterRep);
        mWidth = width;
        mHeight = height;
        setmName("Linear Blur");
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        return false;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public FilterRepresentationLinearBlur getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationLinearBlur filterRep) {
        this.filterRep = filterRep;
    }

    /**
     * matAddr must be the address of a live Mat, taken from getNativeObjAddr; the routine writes
     * its result into that Mat.
     */
    protected native void nativeApplyFilter(long matAddr, int amount, int divisions, int angle, double maxAllowedLength);

}
