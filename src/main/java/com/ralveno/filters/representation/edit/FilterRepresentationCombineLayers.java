package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer image (sBitmap: absolute when it starts with "/", else under the resource dir) drawn
 * over the image with the PorterDuff mode of index mode (0: plain alpha blend) at opacity alpha
 * (a percentage).
 */
public class FilterRepresentationCombineLayers extends FilterRepresentation {

    private String sBitmap;
    private int mode;
    private SeekBarRepresentation alpha;

    public FilterRepresentationCombineLayers(String name, String sBitmap, int mode, SeekBarRepresentation alpha) {
        super(name);
        this.sBitmap = sBitmap;
        this.mode = mode;
        this.alpha = alpha;
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 3;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        List<SeekBarRepresentation> seekbarList = new ArrayList<>();
        seekbarList.add(alpha);
        return seekbarList;
    }

    public String getsBitmap() {
        return sBitmap;
    }

    public int getMode() {
        return mode;
    }

    public SeekBarRepresentation getAlpha() {
        return alpha;
    }
}
