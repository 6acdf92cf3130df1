/*
 * Holds two sliders, saturation and hue, and lists them in the same order the constructor takes
 * them.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Saturation (-100..100) and hue (degrees) amounts. The constructor takes saturation first.
 */
public class FilterRepresentationHueSaturation extends FilterRepresentation {

    private SeekBarRepresentation saturationAmount, hueAmount;

    public FilterRepresentationHueSaturation(String name, SeekBarRepresentation saturationAmount, SeekBarRepresentation hueAmount) {
        super(name);
        this.saturationAmount = saturationAmount;
        this.hueAmount = hueAmount;
        // Three bitmaps to apply, two to save; FilterRepresentationFx folds these into its maximum
        // when this is one of its children.
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        List<SeekBarRepresentation> seekbarList = new ArrayList<>();
        // Saturation comes first and hue second; code that reads the slider list by position
        // depends on this order.
        seekbarList.add(saturationAmount);
        seekbarList.add(hueAmount);
        return seekbarList;
    }

    public SeekBarRepresentation getSaturationAmount() {
        return saturationAmount;
    }

    public SeekBarRepresentation getHueAmount() {
        return hueAmount;
    }
}
