package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;

/**
 * The lookup-table image: an absolute path when it starts with "/", else a name under the
 * resource dir.
 */
public class FilterRepresentationLut extends FilterRepresentation {

    private String lutAddress;

    public FilterRepresentationLut(String name, String lutAddress) {
        super(name);
        this.lutAddress = lutAddress;
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    public String getLutAddress() {
        return lutAddress;
    }
}
