/*
 * Holds an overlay colour and the channel-blend representation that supplies its sliders; both are
 * set after construction, so setFilterRepChannelBlend must run before getSeekbarRepList.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.List;

/**
 * A plain colour (ARGB int) blended over the image with the mode and alpha of the nested
 * channel-blend representation.
 */
public class FilterRepresentationColorOverlay extends FilterRepresentation {

    /**
     * Stays 0 until setColor is called.
     */
    private int color;
    private FilterRepresentationChannelBlend filterRepChannelBlend;

    public FilterRepresentationColorOverlay(String name) {
        super(name);
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        // Returns the nested representation's sliders, so this overlay edits that blend's alpha;
        // with no nested representation set, this call throws NullPointerException.
        return filterRepChannelBlend.getSeekbarRepList();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public FilterRepresentationChannelBlend getFilterRepChannelBlend() {
        return filterRepChannelBlend;
    }

    public void setFilterRepChannelBlend(FilterRepresentationChannelBlend filterRepChannelBlend) {
        this.filterRepChannelBlend = filterRepChannelBlend;
    }
}
