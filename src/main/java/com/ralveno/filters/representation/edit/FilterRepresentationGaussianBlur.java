/*
 * Keeps the blur diameter as its only slider; sigma has no constructor argument or setter, so it
 * keeps Java's default of 0.0f.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The diameter of the Gaussian blur; sigma stays 0, so OpenCV derives it from the diameter.
 */
public class FilterRepresentationGaussianBlur extends FilterRepresentation {

    private SeekBarRepresentation diameter;
    /**
     * Only read through getSigma; nothing here assigns it.
     */
    private float sigma;

    public FilterRepresentationGaussianBlur(String name, SeekBarRepresentation diameter) {
        super(name);
        this.diameter = diameter;
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        List<SeekBarRepresentation> seekbarList = new ArrayList<>();
        // The list is new on each call but holds the same diameter object, so a change made
        // through it shows in getDiameter.
        seekbarList.add(diameter);
        return seekbarList;
    }

    public SeekBarRepresentation getDiameter() {
        return diameter;
    }

    public float getSigma() {
        return sigma;
    }
}
