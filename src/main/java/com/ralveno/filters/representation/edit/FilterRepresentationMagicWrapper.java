package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.SeekBarRepresentation;

/**
 * Magic with its CLAHE tile size and clip limit given by the script. It is a Magic
 * representation, so ImageFilterMagic (the wrapper script's blank filter) takes it too.
 */
public class FilterRepresentationMagicWrapper extends FilterRepresentationMagic {

    public FilterRepresentationMagicWrapper(String name, SeekBarRepresentation saturation, SeekBarRepresentation clarity,
            SeekBarRepresentation vibrance, int tileSize, float clipLimit) {
        super(name, saturation, clarity, vibrance);
        setTileSize(tileSize);
        setClipLimit(clipLimit);
    }
}
