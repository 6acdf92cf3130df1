/*
 * Wraps one concrete blend filter, chosen by the representation's mode name, and forwards every
 * apply, save and release call to it. The delegate is built with this object's width, height and
 * context and then initialised with the same representation. Both this object and its delegate
 * therefore read alpha, mask and file paths from one shared representation. changeMode swaps the
 * delegate at run time by writing the new name into that representation and building a fresh
 * filter. Until init, initLive or the four-argument constructor has run, the apply and save calls
 * return null because no delegate exists.
 */
package com.ralveno.filters.edit.channelblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;

import org.opencv.core.Mat;

public class ImageFilterChannelBlend implements ImageFilter, ChannelBlend {

    /**
     * The current delegate. It is null before initialisation, or when the mode name matched none
     * of the known modes.
     */
    private  ImageFilter mode;
    private FilterRepresentationChannelBlend filterRep;
    int mWidth, mHeight;
    Context context;
    String mName;
    static String TAG = "Image Filter ChannelBlend";

    public ImageFilterChannelBlend(int width, int height, FilterRepresentationChannelBlend filterRep, Context context)
    {
        mName = "ChannelBlend";
        this.filterRep = filterRep;
        mWidth = width;
        mHeight = height;
        this.context = context;
        // The fields are assigned before this call because getBlendMode passes mWidth, mHeight and
        // context to the delegate's constructor.
        setMode(getBlendMode(filterRep));
        mode.init(width, height, filterRep, context);
    }

    public ImageFilterChannelBlend() {
    }

    /**
     * The caller must already hold a delegate, since the old one is released unconditionally. The
     * new delegate is built with the stored mWidth and mHeight, then init overwrites its size with
     * width and height, as ImageFilterDarken and ImageFilterHardLight do. This object's own size
     * fields keep their old values.
     */
    public void changeMode(int width, int height, String blendMode){
        filterRep.setMode(blendMode);
        // Releasing the old delegate frees its matrices and mask. The new delegate reads its mask
        // again on its first apply or save.
        mode.release();
        mode = null;    //releasing and setting to null the previous object
        setMode(getBlendMode(filterRep));
        mode.init(width, height, filterRep, context);

        Log.i(TAG, "changing blend mode to " + blendMode);
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {
        // Without a delegate the call yields null instead of throwing, and the same holds for save
        // and applyFilterLive.
        if(mode != null)
            return mode.applyFilter(bitmap);
        else return null;
    }

    @Override
    public Mat save(Mat image) throws HDException {
        if(mode != null)
            return mode.save(image);
        else return null;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        if(mode != null)
            return mode.applyFilterLive(input);
        else return null;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {
        mName = "ChannelBlend";
        this.filterRep = (FilterRepresentationChannelBlend) filterRep;
        mWidth = width;
        mHeight = height;
        this.context = context;
        // Calling init again replaces the delegate without releasing the previous one.
        setMode(getBlendMode(this.filterRep));
        mode.init(width, height, this.filterRep, context);
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        mName = "ChannelBlend";
        this.filterRep = (FilterRepresentationChannelBlend) filterRep;
        mWidth = width;
        mHeight = height;
        this.context = context;
        setMode(getBlendMode(this.filterRep));
        // The delegate's own result is ignored, so true is returned whatever initLive reports.
        mode.initLive(width, height, this.filterRep, context);
        return true;
    }

    @Override
    public boolean release() {
        if (mode != null) mode.release();
        // False is returned whatever the delegate reports, and also when there is no delegate.
        return false;
    }

    @Override
    public boolean releaseLive() {
        if (mode != null) mode.releaseLive();
        return false;

    }

    private ImageFilter getBlendMode(FilterRepresentationChannelBlend filterRep) {

        ImageFilter blendMode = null;

        // getMode must not return null, because equalsIgnoreCase is called on it. Matching ignores
        // case, so "overlay" and "Overlay" both select ImageFilterOverlay.
        String mode = filterRep.getMode();
        if (mode.equalsIgnoreCase("MULTIPLY")) {
            blendMode = new ImageFilterMultiply(mWidth, mHeight, filterRep, context);
        } else
            if (mode.equalsIgnoreCase("OVERLAY")) {
                blendMode = new ImageFilterOverlay(mWidth, mHeight, filterRep, context);
            } else
                if (mode.equalsIgnoreCase("SCREEN")) {
                    blendMode = new ImageFilterScreen(mWidth, mHeight, filterRep, context);
                } else
                    if (mode.equalsIgnoreCase("SOFTLIGHT")) {
                        blendMode = new ImageFilterSoftLight(mWidth, mHeight, filterRep, context);
                    } else
                        if (mode.equalsIgnoreCase("VIVIDLIGHT")) {
                            blendMode = new ImageFilterVividLight(mWidth, mHeight, filterRep, context);
                        } else
                            if (mode.equalsIgnoreCase("COLORBURN")) {
                                blendMode = new ImageFilterColorBurn(mWidth, mHeight, filterRep, context);
                            } else
                                if (mode.equalsIgnoreCase("LIGHTEN")) {
                                    blendMode = new ImageFilterLighten(mWidth, mHeight, filterRep, context);
                                } else
                                    if (mode.equalsIgnoreCase("DARKEN")) {
                                        blendMode = new ImageFilterDarken(mWidth, mHeight, filterRep, context);
                                    } else
                                        if (mode.equalsIgnoreCase("HARDLIGHT")) {
                                            blendMode = new ImageFilterHardLight(mWidth, mHeight, filterRep, context);
                                        } else
                                            if (mode.equalsIgnoreCase("HARDMIX")) {
                                                blendMode = new ImageFilterHardMix(mWidth, mHeight, filterRep, context);
                                            } else
                                                if (mode.equalsIgnoreCase("COLORDODGE")) {
                                                    blendMode = new ImageFilterColorDodge(mWidth, mHeight, filterRep, context);
                                                } else
                                                    if (mode.equalsIgnoreCase("LINEARDODGE")) {
                                                        blendMode = new ImageFilterLinearDodge(mWidth, mHeight, filterRep, context);
                                                    } else
                                                        if (mode.equalsIgnoreCase("PINLIGHT")) {
                                                            blendMode = new ImageFilterPinLight(mWidth, mHeight, filterRep, context);
                                                        } else
                                                            if (mode.equalsIgnoreCase("LINEARLIGHT")) {
                                                                blendMode = new ImageFilterLinearLight(mWidth, mHeight, filterRep, context);
                                                            } else
                                                                if (mode.equalsIgnoreCase("DIFFERENCE")) {
                                                                    blendMode = new ImageFilterDifference(mWidth, mHeight, filterRep, context);
                                                                } else
                                                                    if (mode.equalsIgnoreCase("EXCLUSION")) {
                                                                        blendMode = new ImageFilterExclusion(mWidth, mHeight, filterRep, context);
                                                                    } else
                                                                        if (mode.equalsIgnoreCase("SUBTRACT")) {
                                                                            blendMode = new ImageFilterSubtract(mWidth, mHeight, filterRep, context);
                                                                        } else
                                                                            if (mode.equalsIgnoreCase("LINEARBURN")) {
                                                                                blendMode = new ImageFilterLinearBurn(mWidth, mHeight, filterRep, context);
                                                                            } else
                                                                                if (mode.equalsIgnoreCase("NORMAL")) {
                                                                                    blendMode = new ImageFilterNormal(mWidth, mHeight, filterRep, context);
                                                                                } else
                                                                                    if (mode.equalsIgnoreCase("DIVIDE")) {
                                                                                        blendMode = new ImageFilterDivide(mWidth, mHeight, filterRep, context);
                                                                                    } else{
                                                                                        // Any name not listed, including an empty string,
                                                                                        // leaves the delegate null.
                                                                                        blendMode = null;
                                                                                    }

        return blendMode;

    }

    public ImageFilter getMode() {
        return mode;
    }

    public void setMode(ImageFilter mode) {
        this.mode = mode;
    }

    /**
     * The delegate must be present and must implement ChannelBlend. Otherwise this throws
     * NullPointerException or ClassCastException.
     */
    @Override
    public void releaseMask() {
        ((ChannelBlend)mode).releaseMask();
    }
}
