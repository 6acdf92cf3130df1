package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;

/**
 * The AWB step has no values of its own.
 */
public class FilterRepresentationAWB extends FilterRepresentation {

    public FilterRepresentationAWB(String name) {
        super(name);
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }
}
