/*
 * Keeps a hue representation but produces no image: applyFilter and save always return null,
 * applyFilterLive returns null, and release, releaseLive and initLive return false. Only init
 * succeeds, by storing the representation, so callers must handle the null results.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationHue;

import org.opencv.core.Mat;

public class ImageFilterHue implements ImageFilter {

    private String mName = "hue";
    private FilterRepresentationHue filterRep;

    public ImageFilterHue() {

    }

    public ImageFilterHue(FilterRepresentationHue filterRep) {
        this.setFilterRep(filterRep);
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) {
        // The bitmap is ignored and never changed.
        return null;
    }

    @Override
    public boolean init(int width, int height, FilterRepresentation filterRep, Context context) {
        // Throws ClassCastException if the representation is not a hue one.
        this.setFilterRep((FilterRepresentationHue) filterRep);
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

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    @Override
    public Mat save(Mat input) {
        // Returns null instead of the input, so a caller chaining filters gets no Mat back.
        return null;
    }

    public FilterRepresentationHue getFilterRep() {
        return filterRep;
    }

    public void setFilterRep(FilterRepresentationHue filterRep) {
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
}
