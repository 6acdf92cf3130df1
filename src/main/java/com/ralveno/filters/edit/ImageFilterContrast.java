/*
 * Builds a tone curve from the representation's contrast amount and passes it to ImageFilterBin,
 * which does the per-pixel mapping for both the Bitmap preview path and the full-size Mat save
 * path. The curve is rebuilt from filterRep on every applyFilter and save call, so filterRep must
 * first be set by the three-argument constructor or by init. The live methods do nothing and
 * return null or false.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationBin;
import com.ralveno.filters.representation.edit.FilterRepresentationContrast;
import com.ralveno.utils.FilterUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.opencv.core.Mat;

public class ImageFilterContrast implements ImageFilter {

    /**
     * Holds the most recent curve; generateBins replaces this initial all-zero array before it is
     * ever used.
     */
    private int[] bins = new int[768];

    String mName = "Contrast";
    private FilterRepresentationContrast filterRep;
    int mWidth, mHeight;

    public ImageFilterContrast() {
    }

    public ImageFilterContrast(int width, int height, FilterRepresentationContrast filterRep) {
        this.filterRep = filterRep;
        this.mWidth = width;
        this.mHeight = height;

        bins = generateBins(filterRep);
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {
        bins = generateBins(filterRep);

        FilterRepresentationBin filterRepBin = new FilterRepresentationBin("bin", bins);

        // Copying the output path lets the bin filter write the result to that file.
        if (filterRep.getOutputImage() != null) {
            filterRepBin.setOutputImage(filterRep.getOutputImage());
        }

        ImageFilterBin filterBin = new ImageFilterBin(mWidth, mHeight, filterRepBin);

        // The bin filter's null (the bitmap could not be converted) is passed on.
        return filterBin.applyFilter(bitmap);
    }

    @Override
    public Mat save(Mat input) throws HDException {
        bins = generateBins(filterRep);

        FilterRepresentationBin filterRepBin = new FilterRepresentationBin("bin", bins);

        // Sizes come from the Mat itself, so save does not depend on the width and height given to
        // init.
        ImageFilterBin filterBin = new ImageFilterBin(input.cols(), input.rows(), filterRepBin);

        return filterBin.save(input);
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        mName = "Contrast";
        // A representation of any other type throws ClassCastException here.
        filterRep = (FilterRepresentationContrast) filter;
        mWidth = width;
        mHeight = height;

        bins = generateBins(filterRep);

        return true;
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }

    private int[] generateBins(FilterRepresentationContrast filterRep) {
        final double s = filterRep.getAmount().getValue();
        // The amount maps linearly to an angle in degrees: s = 0 gives 45, so m = 1 and c = 0, the
        // identity; s = -100 gives 0, so m = 0 and every input maps to 127.
        final double theta = 0.45 * s + 45;
        // line through (127, 127) with slope tan(theta)
        final double m = Math.tan(Math.PI * theta / 180);
        final float c = (float) (127 - 127 * m);

        List<Integer> contrastBin = new ArrayList<Integer>();
        for (int i = 0; i < 256; i++) {
            // Worked example for s = 50: theta 67.5, m ≈ 2.414, c ≈ -179.6, so i = 127 stays 127
            // and i = 200 gives 303 before clamping; the int cast truncates toward zero.
            contrastBin.add(FilterUtils.clamp((int) (i * m + c)));
        }

        // Each self-append doubles the list, 256 to 512 to 1024 entries, all repeats of the same
        // curve.
        contrastBin.addAll(contrastBin);
        contrastBin.addAll(contrastBin);

        return ArrayUtils.toPrimitive(contrastBin.toArray(new Integer[0]));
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
