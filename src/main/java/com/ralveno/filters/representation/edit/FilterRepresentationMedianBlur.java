/*
 * Holds the single slider of a median blur step, its diameter. The slider list and getDiameter
 * return the same instance, so a value Master sets through the list is the one the filter reads.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The diameter of the median blur (made odd by the filter).
 */
public class FilterRepresentationMedianBlur extends FilterRepresentation {

    private SeekBarRepresentation diameter;

    /**
     * The diameter is stored as given. A null is kept here, and Master's slider lookup passes null
     * entries over.
     */
    public FilterRepresentationMedianBlur(String name, SeekBarRepresentation diameter) {
        super(name);
        this.diameter = diameter;
        // Master copies requiredBitmapsSave, with a floor of 1, into maxBitmapsRequired when this
        // step is the loaded effect.
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        List<SeekBarRepresentation> seekbarList = new ArrayList<>();
        seekbarList.add(diameter);
        return seekbarList;
    }

    public SeekBarRepresentation getDiameter() {
        return diameter;
    }
}
