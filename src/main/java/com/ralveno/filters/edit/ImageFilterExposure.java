/*
 * Builds a brightening (or darkening) tone curve from the representation's exposure amount and
 * runs it through ImageFilterBin, for Bitmaps in applyFilter and full-size Mats in save. The curve
 * is regenerated from filterRep on each call, so the constructor, setFilterRep or init must set it
 * first. In applyFilter the bin filter's return value is discarded and the given bitmap is
 * returned. The live methods only return null or false.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationBin;
import com.ralveno.filters.representation.edit.FilterRepresentationExposure;
import com.ralveno.utils.FilterUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.opencv.core.Mat;

public class ImageFilterExposure implements ImageFilter {

    private int[] bins = new int[768];

    String mName = "exposure";
    private FilterRepresentationExposure filterRep;
    int mWidth, mHeight;

    public ImageFilterExposure() {
    }

    public ImageFilterExposure(int width, int height, FilterRepresentationExposure filterRep) {
        this.filterRep = filterRep;
        this.mWidth = width;
        this.mHeight = height;

        bins = generateBins(filterRep);
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {
        // Recomputed here so a change to the representation's amount since init takes effect.
        bins = generateBins(filterRep);

        FilterRepresentationBin filterRepBin = new FilterRepresentationBin("bin", bins);

        // With an output path, the bin filter writes the result to that file.
        if (filterRep.getOutputImage() != null) {
            filterRepBin.setOutputImage(filterRep.getOutputImage());
        }

        ImageFilterBin filterBin = new ImageFilterBin(mWidth, mHeight, filterRepBin);

        // The return value, which may be null, is ignored; the caller always gets back the bitmap
        // it passed in.
        filterBin.applyFilter(bitmap);

        return bitmap;
    }

    @Override
    public Mat save(Mat input) throws HDException {
        bins = generateBins(filterRep);
        FilterRepresentationBin filterRepBin = new FilterRepresentationBin("bin", bins);
        // Width and height come from the Mat rather than the stored preview size.
        ImageFilterBin filterBin = new ImageFilterBin(input.cols(), input.rows(), filterRepBin);
        return filterBin.save(input);
    }

    @Override
    public boolean release() {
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

    public FilterRepresentationExposure getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationExposure filterRep) {
        this.filterRep = filterRep;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        mName = "Exposure";
        // Throws ClassCastException for any representation that is not an exposure one.
        filterRep = (FilterRepresentationExposure) filter;
        mWidth = width;
        mHeight = height;

        bins = generateBins(filterRep);

        return true;
    }

    private int[] generateBins(FilterRepresentationExposure filterRep) {
        int exposure = filterRep.getAmount().getValue();

        // input value m is stretched to 255
        float m = 255 - exposure;

        List<Integer> exposureBin = new ArrayList<Integer>();
        for (int i = 0; i < 256; i++) {
            // i * 255 is an int divided by a float; with exposure 255 m is zero, giving infinity
            // (and NaN at i = 0, which casts to 0) before clamping.
            exposureBin.add(FilterUtils.clamp((int) (i * 255 / m)));
        }

        // Two self-appends leave four identical copies of the curve, 1024 entries in all.
        exposureBin.addAll(exposureBin);
        exposureBin.addAll(exposureBin);

        return ArrayUtils.toPrimitive(exposureBin.toArray(new Integer[0]));
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        return false;
    }
}
