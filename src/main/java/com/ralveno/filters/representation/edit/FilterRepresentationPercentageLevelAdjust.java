/*
 * Holds the two sliders of a percentage level adjust step, lower and higher. Unlike the
 * single-slider steps, the constructor takes no sliders; they arrive later through the setters.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The share of pixels (in percent) clipped to black (lower) and to white (higher) when each
 * channel's levels are stretched.
 */
public class FilterRepresentationPercentageLevelAdjust extends FilterRepresentation {

    /**
     * Both stay null until their setter is called. The slider list then carries nulls, which
     * Master's slider lookup skips.
     */
    private SeekBarRepresentation lowerPercentage, higherPercentage;

    public FilterRepresentationPercentageLevelAdjust(String name) {
        super(name);
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        List<SeekBarRepresentation> seekbarList = new ArrayList<>();
        seekbarList.add(lowerPercentage);
        seekbarList.add(higherPercentage);
        return seekbarList;
    }

    public SeekBarRepresentation getLowerPercentage() {
        return lowerPercentage;
    }

    public void setLowerPercentage(SeekBarRepresentation lowerPercentage) {
        this.lowerPercentage = lowerPercentage;
    }

    public SeekBarRepresentation getHigherPercentage() {
        return higherPercentage;
    }

    public void setHigherPercentage(SeekBarRepresentation higherPercentage) {
        this.higherPercentage = higherPercentage;
    }
}
