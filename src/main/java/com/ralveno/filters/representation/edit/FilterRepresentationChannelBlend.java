/*
 * Holds the settings of a channel blend filter: a mode string, a mask address string and one alpha
 * seek bar. Both constructors set requiredBitmapsApply to 3 and requiredBitmapsSave to 2 on the
 * inherited public fields. getSeekbarRepList exposes alpha as the only seek bar.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.ArrayList;
import java.util.List;

public class FilterRepresentationChannelBlend extends FilterRepresentation {

    private String mode, maskAddress;
    private SeekBarRepresentation alpha;

    public FilterRepresentationChannelBlend(String name, String mode, String maskAddress, SeekBarRepresentation alpha) {
        super(name);
        this.mode = mode;
        this.maskAddress = maskAddress;
        this.alpha = alpha;
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        // A new one-element list is built on each call, so changes to it don't reach this object;
        // it holds null when alpha was never set.
        List<SeekBarRepresentation> seekbarList = new ArrayList<>();
        seekbarList.add(this.alpha);
        return seekbarList;
    }

    /**
     * Mode, maskAddress and alpha stay null here until their setters are called.
     */
    public FilterRepresentationChannelBlend(String name) {
        super(name);
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    public String getMaskAddress() {
        return maskAddress;
    }

    public void setMaskAddress(String maskAddress) {
        this.maskAddress = maskAddress;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public SeekBarRepresentation getAlpha() {
        return alpha;
    }

    public void setAlpha(SeekBarRepresentation alpha) {
        this.alpha = alpha;
    }

}
