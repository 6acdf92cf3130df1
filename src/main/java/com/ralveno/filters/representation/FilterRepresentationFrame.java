package com.ralveno.filters.representation;

import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;

/**
 * A frame image blended over the photo: the portrait image is the channel-blend mask, the
 * landscape one is kept for landscape pictures.
 */
public class FilterRepresentationFrame extends FilterRepresentationChannelBlend {

    private String portraitMask, landscapeMask;

    public FilterRepresentationFrame(String name, SeekBarRepresentation alpha, String mode, String portraitMask,
            String landscapeMask) {
        super(name, mode, portraitMask, alpha);
        this.portraitMask = portraitMask;
        this.landscapeMask = landscapeMask;
    }

    public String getPortraitMask() {
        return portraitMask;
    }

    public String getLandscapeMask() {
        return landscapeMask;
    }

    public String getBlendMode() {
        return getMode();
    }
}
