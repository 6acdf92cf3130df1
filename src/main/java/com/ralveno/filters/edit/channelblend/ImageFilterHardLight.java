/*
 * Blends a mask image into a picture through native code, with the blend strength taken from the
 * representation's alpha. The still path (applyFilter for bitmaps, save for matrices) reads the
 * mask on first use, scales it to the frame size and converts it to four-channel RGBA. The live
 * path reads a three-channel mask in initLive, turns it a quarter turn to match the camera's
 * facing, and then blends each frame passed to applyFilterLive. Both paths share the one mask
 * field, which stays loaded across calls until release, releaseLive or releaseMask.
 */
package com.ralveno.filters.edit.channelblend;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;
import com.ralveno.utils.FileUtils;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterHardLight implements ImageFilter,ChannelBlend {
    private FilterRepresentationChannelBlend filterRep;
    int mWidth, mHeight;
    Context context;
    static String TAG = "Image Filter HardLight";
    /**
     * The mask is null until first loaded. A non-null value is reused by every later call of
     * either path.
     */
    Mat mInput = new Mat(), mask;
    String mName;
    /**
     * The bitmap for live output, created once at mWidth × mHeight and overwritten on every frame,
     * so callers see each returned bitmap change on the next frame.
     */
    Bitmap bmp = null;


    public ImageFilterHardLight() {

    }



    public ImageFilterHardLight(int width, int height, FilterRepresentationChannelBlend filterRep, Context context) {
        mName = "HardLight";
        this.filterRep = filterRep;
        mWidth = width;
        mHeight = height;
        this.context = context;
    }


    @Override
    public Bitmap applyFilter(Bitmap bitmap) {

        // Once loaded, the mask persists; a path change in the representation takes effect only
        // after releaseMask or release. A mask path beginning with "/" is read as given, and any
        // other path is joined to the resource directory.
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
            // Size takes width first, so with mWidth 1080 and mHeight 1920 the mask becomes 1080
            // wide and 1920 tall.
            Imgproc.resize(mask, mask, new Size(mWidth, mHeight));

            // An unchanged read may give three or four channels, and both cases end as RGBA, the
            // same layout bitmapToMat produces.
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
            // The file is read as three-channel BGR, so it is converted to RGBA to match the
            // mask's layout.
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
        }

        /*  Overlay this image on previous one */
        nativeApplyFilter(mInput.getNativeObjAddr(), mask.getNativeObjAddr(), filterRep.getAlpha().getValue());


        // The output file receives BGR order, the order imwrite expects. In that case the bitmap
        // passed in is returned unchanged.
        if (filterRep.getOutputImage() != null) {
            /* Writing output to file specified in filter rep */
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
        } else {
            /* Converting image in Mat format to bitmap */
            Utils.matToBitmap(mInput, bitmap);
            // matToBitmap needs the bitmap to match mInput in width and height.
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
            // The clone keeps the caller's image unmodified by the in-place native blend.
            mInput = image.clone();
        }

        if (mask.empty()) {
            return null;
        }
        // The input may be BGR or BGRA. For example, a four-channel BGRA input becomes RGBA for
        // the blend and leaves as three-channel BGR.
        Imgproc.cvtColor(mInput, mInput, mInput.channels() == 4 ? Imgproc.COLOR_BGRA2RGBA : Imgproc.COLOR_BGR2RGBA);
        nativeApplyFilter(mInput.getNativeObjAddr(), mask.getNativeObjAddr(), filterRep.getAlpha().getValue());
        Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);

        Mat retval = null;
        // With an output path the caller gets its own untouched image back. Otherwise a clone is
        // needed, because retval would otherwise be the same object as mInput and would be emptied
        // by the release that follows.
        if (filterRep.getOutputImage() != null) {
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
            mInput = null;
            retval = image;
        } else {
            retval = mInput.clone();
            mInput.release();
            mInput = null;
        }

        return retval;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {
        // The mask is left as it is, so a mask loaded under a previous representation stays in use
        // until releaseMask or release.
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
        // This releases the live bitmap as well as both matrices, so the next live frame creates a
        // new one.
        if (mInput != null) {
            mInput.release();
            mInput = null;
        }

        if (mask != null) {
            mask.release();
            mask = null;
        }
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }

        return true;

    }

    public FilterRepresentationChannelBlend getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationChannelBlend filterRep) {
        this.filterRep = filterRep;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        // input must be a Mat, and initLive must have loaded the mask first. The native call
        // writes the blended frame back into input.
        int alpha = filterRep.getAlpha().getValue();
        nativeApplyFilterLive(((Mat)input).getNativeObjAddr(), mask.getNativeObjAddr(), alpha);
        // When outputIsMat is false, the frame is copied into the reused bitmap, so the frame must
        // be mWidth × mHeight.
        if(!filterRep.outputIsMat){
            if(bmp == null)
                bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap((Mat)input, bmp);
            input = bmp;
        }
        return input;

    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        this.filterRep = (FilterRepresentationChannelBlend) filterRep;
        mWidth = width;
        mHeight = height;
        this.context = context;
        /* Mask is not found in currents applied filter reps. Adding it now */
        if (this.filterRep.getMaskAddress().startsWith("/")) {
            /* Taking mask from storage else the mask was included in apk */
            mask = Highgui.imread(this.filterRep.getMaskAddress(), Highgui.CV_LOAD_IMAGE_COLOR);
        } else {
            mask = Highgui.imread(FileUtils.GetResourceDir(context) + this.filterRep.getMaskAddress(), Highgui.CV_LOAD_IMAGE_COLOR);
        }
        // A mask that can't be read stays empty, and the native call then leaves the frames as
        // they are.
        if (mask.empty()) {
            return false;
        }
        // The size is given as width mHeight and height mWidth because the transpose below swaps
        // them back. For example, mWidth 1280 and mHeight 720 give a mask 720 wide and 1280 tall,
        // which ends as 1280 × 720.
        Imgproc.resize(mask, mask, new Size(mHeight, mWidth));
        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2RGB);
        /* Rotating the mask to match the camera orientation */
        final SharedPreferences prefs = context.getSharedPreferences("ArtisticCameraPrefFile", Context.MODE_PRIVATE);
        // A missing preference gives an empty string, which takes the non-back branch.
        String side = prefs.getString("Camera_Facing", "");
        if (side.equalsIgnoreCase("back")) {
            // Transposing and then flipping about the horizontal axis turns the mask a quarter
            // turn counterclockwise.
            Core.flip(mask.t(), mask, 0);
        } else {
            // For any facing other than back, the mask is first mirrored left to right, then
            // transposed and flipped about the vertical axis, which turns it a quarter turn
            // clockwise.
            Core.flip(mask, mask, 1);
            Core.flip(mask.t(), mask, 1);
        }
        return true;

    }

    @Override
    public void releaseMask() {
        if (mask != null) {
            mask.release();
            mask = null;
        }
    }

    protected native void nativeApplyFilter(long inputImage, long mask, int alpha);
    protected native void nativeApplyFilterLive(long inputImage, long mask, int alpha);
}
