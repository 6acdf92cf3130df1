package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;

/**
 * The Gray step has no values of its own.
 */
public class FilterRepresentationGray extends FilterRepresentation {

    public FilterRepresentationGray(String name) {
        super(name);
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }
}
