package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;

/**
 * A lookup table of 4 x 256 entries, one table per Mat channel in B, G, R, A order. A script gives
 * it as text: the numbers separated by commas or white space.
 */
public class FilterRepresentationBin extends FilterRepresentation {

    private int[] bins;

    public FilterRepresentationBin(String name, String bins) {
        this(name, parseBins(bins));
    }

    public FilterRepresentationBin(String name, int[] bins) {
        super(name);
        this.bins = bins;
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    /** Reads numbers separated by commas or white space; null gives null. */
    static int[] parseBins(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("[,\\s]+");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    public int[] getBins() {
        return bins;
    }
}
