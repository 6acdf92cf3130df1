package com.ralveno.filters.representation;

import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;

/**
 * A mask image blended over the picture: the portrait image is the channel-blend mask (live
 * masks are turned to the sensor anyway); the landscape one is not used.
 */
public class FilterRepresentationMask extends FilterRepresentationChannelBlend {

    public FilterRepresentationMask(String name, SeekBarRepresentation alpha, String mode, String portraitMask,
            String landscapeMask) {
        super(name, mode, portraitMask, alpha);
    }
}
