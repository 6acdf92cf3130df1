/*
 * Holds the single slider of a sharpness step, its amount. The slider list and getAmount return
 * the same instance, so a value Master sets through the list is the one the filter reads.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The sharpness amount, an odd kernel size: above 1 sharpens, below -1 softens.
 */
public class FilterRepresentationSharpness extends FilterRepresentation {

    private SeekBarRepresentation amount;

    public FilterRepresentationSharpness(String name, SeekBarRepresentation amount) {
        super(name);
        // Stored as given. If the script has no slider, this is null and Master's slider lookup
        // passes it over.
        this.amount = amount;
        this.requiredBitmapsApply = 3;
        // Master copies requiredBitmapsSave, with a floor of 1, into maxBitmapsRequired when this
        // step is the loaded effect.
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
