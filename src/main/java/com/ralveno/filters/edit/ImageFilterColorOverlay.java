package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.channelblend.ImageFilterChannelBlend;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;
import com.ralveno.filters.representation.edit.FilterRepresentationColorOverlay;
import com.ralveno.utils.FileUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.highgui.Highgui;

/**
 * Blends a plain colour over the image. Like ImageFilterFrame, it writes the colour as a mask
 * image to the cache and hands the work to a channel blend with the nested mode and alpha.
 */
public class ImageFilterColorOverlay implements ImageFilter {

    private FilterRepresentationColorOverlay filterRep;
    private FilterRepresentationChannelBlend blendRep;
    private ImageFilterChannelBlend blendFilter;

    public ImageFilterColorOverlay() {
    }

    /**
     * Writes a width x height four-channel image of the colour and points the nested blend
     * representation at it, with the outer image paths and Mat flags.
     */
    private void prepareBlend(int width, int height, Context context) {
        int color = filterRep.getColor();
        String maskAddress = FileUtils.GetCacheDir(context) + "color_overlay.png";
        Mat mask = new Mat(height, width, CvType.CV_8UC4,
                new Scalar(color & 0xff, (color >> 8) & 0xff, (color >> 16) & 0xff, (color >>> 24) & 0xff));
        Highgui.imwrite(maskAddress, mask);
        mask.release();
        blendRep = filterRep.getFilterRepChannelBlend();
        blendRep.setMaskAddress(maskAddress);
        blendRep.setInputImage(filterRep.getInputImage());
        blendRep.setOutputImage(filterRep.getOutputImage());
        blendRep.inputIsMat = filterRep.inputIsMat;
        blendRep.outputIsMat = filterRep.outputIsMat;
        blendFilter = new ImageFilterChannelBlend();
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        filterRep = (FilterRepresentationColorOverlay) filter;
        prepareBlend(width, height, context);
        return blendFilter.init(width, height, blendRep, context);
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filter, Context context) {
        filterRep = (FilterRepresentationColorOverlay) filter;
        prepareBlend(width, height, context);
        return blendFilter.initLive(width, height, blendRep, context);
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {
        return blendFilter.applyFilter(bitmap);
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return blendFilter.applyFilterLive(input);
    }

    @Override
    public Mat save(Mat input) throws HDException {
        return blendFilter.save(input);
    }

    @Override
    public boolean release() {
        return blendFilter == null || blendFilter.release();
    }

    @Override
    public boolean releaseLive() {
        return blendFilter == null || blendFilter.releaseLive();
    }
}
