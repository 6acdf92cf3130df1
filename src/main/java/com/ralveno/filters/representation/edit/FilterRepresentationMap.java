package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;

/**
 * A map of the type named (only "gradientmap" is run) with its bins, given as text like
 * FilterRepresentationBin's.
 */
public class FilterRepresentationMap extends FilterRepresentation {

    private String type;
    private int[] bins;

    public FilterRepresentationMap(String name, String type, String bins) {
        super(name);
        this.type = type;
        this.bins = FilterRepresentationBin.parseBins(bins);
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    public String getType() {
        return type;
    }

    public int[] getBins() {
        return bins;
    }
}
