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

/**
 * Blends a mask image onto the input in native code, in the blend mode of the subclass, which declares
 * the two native methods. The mask is loaded once and cached until release or releaseMask; the
 * strength is the alpha in filterRep, in percent. The live path works as in ImageFilterHardLight.
 */
public abstract class ImageFilterBlendMode implements ImageFilter,ChannelBlend {
    private FilterRepresentationChannelBlend filterRep;
    int mWidth, mHeight;
    Context context;
    static String TAG = "Image Filter Blend Mode";
    Mat mInput = new Mat(), mask;
    /**
     * One bitmap is allocated on the first live frame and reused for every later frame.
     */
    Bitmap bmp = null;

    public ImageFilterBlendMode(int width, int height, FilterRepresentationChannelBlend filterRep, Context context) {
        this.filterRep = filterRep;
        mWidth = width;
        mHeight = height;
        this.context = context;
    }

    /**
     * Reads the mask as 4-channel RGBA sized mWidth x mHeight. A path starting with "/" is read as
     * is, any other is taken relative to the resource directory. Returns false if it can't be read.
     */
    private boolean loadMask() {
        String address = filterRep.getMaskAddress();
        if (!address.startsWith("/"))
            address = FileUtils.GetResourceDir(context) + address;
        Mat read = Highgui.imread(address, Highgui.CV_LOAD_IMAGE_UNCHANGED);
        if (read.empty())
            return false;
        mask = new Mat();
        Imgproc.resize(read, mask, new Size(mWidth, mHeight));
        read.release();
        Imgproc.cvtColor(mask, mask, mask.channels() == 4 ? Imgproc.COLOR_BGRA2RGBA : Imgproc.COLOR_BGR2RGBA);
        return true;
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) {
        // If the mask could not be read, the bitmap is left unchanged and null is returned.
        if (mask == null && !loadMask())
            return null;

        if (filterRep.getInputImage() == null) {
            try {
                Utils.bitmapToMat(bitmap, mInput, true);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
        }

        nativeApplyFilter(mInput.getNativeObjAddr(), mask.getNativeObjAddr(), filterRep.getAlpha().getValue());

        if (filterRep.getOutputImage() != null) {
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
        } else {
            Utils.matToBitmap(mInput, bitmap);
        }
        mInput.release();
        return bitmap;
    }

    /**
     * Takes a BGR or BGRA Mat and returns a new 3-channel BGR Mat, or the caller's image when the
     * result goes to the output file.
     */
    @Override
    public Mat save(Mat image) {
        if (mask == null && !loadMask())
            return null;

        Mat source = filterRep.getInputImage() != null
                ? Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR) : image;
        // A new Mat, so the in-place native call does not alter the caller's image.
        mInput = new Mat();
        Imgproc.cvtColor(source, mInput, source.channels() == 4 ? Imgproc.COLOR_BGRA2RGBA : Imgproc.COLOR_BGR2RGBA);
        if (source != image)
            source.release();
        nativeApplyFilter(mInput.getNativeObjAddr(), mask.getNativeObjAddr(), filterRep.getAlpha().getValue());
        Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);

        Mat retval = mInput;
        if (filterRep.getOutputImage() != null) {
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
            mInput.release();
            retval = image;
        }
        mInput = new Mat();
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
        mInput.release();
        releaseMask();
        return true;
    }

    @Override
    public boolean releaseLive() {
        // Also recycles bmp, so any Bitmap earlier returned by applyFilterLive can no longer be
        // used.
        release();
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        return true;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        // Requires initLive to have loaded mask first. The RGB frame is blended in place.
        nativeApplyFilterLive(((Mat)input).getNativeObjAddr(), mask.getNativeObjAddr(), filterRep.getAlpha().getValue());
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
        // The live mask is 3-channel RGB, turned to match the camera orientation as in
        // ImageFilterHardLight.
        String address = this.filterRep.getMaskAddress();
        if (!address.startsWith("/"))
            address = FileUtils.GetResourceDir(context) + address;
        mask = Highgui.imread(address, Highgui.CV_LOAD_IMAGE_COLOR);
        // A mask that can't be read stays empty, and the native call then leaves the frames as they are.
        if (mask.empty())
            return false;
        Imgproc.resize(mask, mask, new Size(mHeight, mWidth));
        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2RGB);
        final SharedPreferences prefs = context.getSharedPreferences("ArtisticCameraPrefFile", Context.MODE_PRIVATE);
        if (prefs.getString("Camera_Facing", "").equalsIgnoreCase("back")) {
            Core.flip(mask.t(), mask, 0);
        } else {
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

    /**
     * Modifies inputImage (RGBA) in place. mask (RGBA) is scaled to the input's size.
     */
    protected abstract void nativeApplyFilter(long inputImage, long mask, int alpha);

    /**
     * Modifies the RGB frame in place. mask (RGB) is scaled to the frame's size.
     */
    protected abstract void nativeApplyFilterLive(long inputImage, long mask, int alpha);
}
