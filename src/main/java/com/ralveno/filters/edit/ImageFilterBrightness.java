/*
 * Turns the representation's brightness amount into a lookup curve and delegates the pixel work to
 * ImageFilterBin. generateBins builds 256 linear values and repeats them. applyFilter and save
 * rebuild the curve on every call, so amount changes made after init take effect, and then pass it
 * to a fresh ImageFilterBin. Live processing is not supported: initLive, release and releaseLive
 * return false, and applyFilterLive returns null.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationBin;
import com.ralveno.filters.representation.edit.FilterRepresentationBrightness;
import com.ralveno.utils.FilterUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.opencv.core.Mat;

public class ImageFilterBrightness implements ImageFilter {
    static String TAG = "ImageFilterBrightness";
    String mName = "Brightness";
    private FilterRepresentationBrightness filterRep;
    private int[] bins = new int[768];
    int mWidth;
    int mHeight;

    public ImageFilterBrightness() {
    }

    public ImageFilterBrightness(int width, int height, FilterRepresentationBrightness filterRep) {
        this.filterRep = filterRep;
        this.mWidth = width;
        this.mHeight = height;
        bins = generateBins(filterRep);
    }

    public FilterRepresentationBrightness getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationBrightness filterRep) {
        this.filterRep = filterRep;
    }

    private int[] generateBins(FilterRepresentationBrightness filterRep) {
        List<Integer> brightnessBin = new ArrayList<Integer>();

        int brightness = filterRep.getAmount().getValue();
        // The angle uses integer arithmetic before becoming a double: 50 gives 50*45/100 = 22, so
        // theta is 22 degrees. An amount of 0 gives 45 degrees, a slope of 1 and an identity
        // curve.
        double theta = (100 - Math.abs(brightness)) * 45 / 100;
        double m = Math.tan(theta * Math.PI / 180);

        float c = 0;
        // Brighter settings lift the intercept so the line ends at 255. At 50, m is about 0.404
        // and c about 152, so input 0 maps to 152 and 255 stays at 255. Darker settings keep c at
        // 0: at -50, 255 maps to about 103.
        if (brightness > 0)
            c = (float) (255 - 255 * m);


        for (int i = 0; i < 256; i++)
            brightnessBin.add(FilterUtils.clamp((int) (m * i + c)));
        // Each addAll doubles the list, so 256 entries become 512 and then 1024, four identical
        // copies of the curve.
        brightnessBin.addAll(brightnessBin);
        brightnessBin.addAll(brightnessBin);
        return ArrayUtils.toPrimitive(brightnessBin.toArray(new Integer[0]));
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {

        bins = generateBins(filterRep);
        // The curve is regenerated on every call, and only the output path is forwarded to the bin
        // representation.
        FilterRepresentationBin filterRepBin = new FilterRepresentationBin("bin", bins);

        if (filterRep.getOutputImage() != null)
            filterRepBin.setOutputImage(filterRep.getOutputImage());

        ImageFilterBin filterBin = new ImageFilterBin(bitmap.getWidth(), bitmap.getHeight(), filterRepBin);
        return filterBin.applyFilter(bitmap);
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    @Override
    public Mat save(Mat input) throws HDException {
        bins = generateBins(filterRep);
        FilterRepresentationBin filterRepBin = new FilterRepresentationBin("bin", bins);
        // The Bin filter works on the caller's Mat in place and returns that same Mat.
        ImageFilterBin filterBin = new ImageFilterBin(input.cols(), input.rows(), filterRepBin);
        return filterBin.save(input);
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        mName = "Brightness";
        this.filterRep = (FilterRepresentationBrightness) filter;
        this.mWidth = width;
        this.mHeight = height;
        bins = generateBins(filterRep);
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filterRep, Context context) {
        return false;
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }
}
