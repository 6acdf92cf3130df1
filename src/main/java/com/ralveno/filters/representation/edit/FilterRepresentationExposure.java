/*
 * Wraps one slider, the exposure amount, and hands it out both through getAmount and as the only
 * entry of getSeekbarRepList.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The exposure amount, the input level that is stretched to 255.
 */
public class FilterRepresentationExposure extends FilterRepresentation {

    private SeekBarRepresentation amount;

    public FilterRepresentationExposure(String name, SeekBarRepresentation amount) {
        super(name);
        this.amount = amount;
        // Applying asks for three bitmaps and saving for two; FilterRepresentationFx keeps the
        // larger of these and its other children's counts.
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        List<SeekBarRepresentation> seekbarList = new ArrayList<>();
        seekbarList.add(amount);
        return seekbarList;
    }

    public SeekBarRepresentation getAmount() {
        return amount;
    }
}
