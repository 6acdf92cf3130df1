/*
 * Holds a vignette's settings as values fixed in the constructor, with no setters; only hardness
 * is offered as a slider, while the three colours and the blend mode are read only through their
 * getters.
 */
package com.ralveno.filters.representation;

import android.graphics.PorterDuff;

import java.util.ArrayList;
import java.util.List;

/**
 * A radial gradient from colorLow (centre) through colorMid (at hardness percent of the radius)
 * to colorHigh (corners), drawn over the image with the PorterDuff mode.
 */
public class FilterRepresentationVignette extends FilterRepresentation {

    private SeekBarRepresentation hardness;
    private int colorLow, colorMid, colorHigh;
    private PorterDuff.Mode mode;

    public FilterRepresentationVignette(String name, SeekBarRepresentation hardness, int colorLow, int colorMid, int colorHigh,
            PorterDuff.Mode mode) {
        super(name);
        this.hardness = hardness;
        this.colorLow = colorLow;
        this.colorMid = colorMid;
        this.colorHigh = colorHigh;
        this.mode = mode;
        // Asks for three bitmaps both to apply and to save; a FilterRepresentationFx holding this
        // child takes the largest count among its children, so its counts become at least 3.
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 3;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        // A new list is built on each call, but it holds the same hardness object, so a slider
        // change made through it shows in getHardness.
        List<SeekBarRepresentation> seekbarList = new ArrayList<>();
        seekbarList.add(hardness);
        return seekbarList;
    }

    public SeekBarRepresentation getHardness() {
        return hardness;
    }

    public int getColorLow() {
        return colorLow;
    }

    public int getColorMid() {
        return colorMid;
    }

    public int getColorHigh() {
        return colorHigh;
    }

    public PorterDuff.Mode getMode() {
        return mode;
    }
}
