/*
 * Holds the Magic filter's three sliders plus CLAHE tuning and two cache paths; the sliders are
 * fixed at construction, while the clip limit, tile size and paths can be changed later through
 * setters.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.SeekBarRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Saturation, clarity and vibrance of the Magic filter, with the CLAHE settings its clarity uses
 * and the cache files that keep the CLAHE result between runs (null: not kept).
 */
public class FilterRepresentationMagic extends FilterRepresentation {

    private SeekBarRepresentation saturation, clarity, vibrance;
    /**
     * Starts at 2.0 and is kept until setClipLimit replaces it.
     */
    private float clipLimit = 2.0f;
    /**
     * Starts at 8 and is kept until setTileSize replaces it.
     */
    private int tileSize = 8;
    /**
     * Both start null and change only through their setters.
     */
    private String tempClahe1Address, tempClahe2Address;

    public FilterRepresentationMagic(String name, SeekBarRepresentation saturation, SeekBarRepresentation clarity,
            SeekBarRepresentation vibrance) {
        super(name);
        this.saturation = saturation;
        this.clarity = clarity;
        this.vibrance = vibrance;
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    @Override
    public List<SeekBarRepresentation> getSeekbarRepList() {
        List<SeekBarRepresentation> seekbarList = new ArrayList<>();
        // The order is saturation, clarity, vibrance, the same as the constructor's parameters.
        seekbarList.add(saturation);
        seekbarList.add(clarity);
        seekbarList.add(vibrance);
        return seekbarList;
    }

    public SeekBarRepresentation getSaturation() {
        return saturation;
    }

    public SeekBarRepresentation getClarity() {
        return clarity;
    }

    public SeekBarRepresentation getVibrance() {
        return vibrance;
    }

    public float getClipLimit() {
        return clipLimit;
    }

    public void setClipLimit(float clipLimit) {
        this.clipLimit = clipLimit;
    }

    public int getTileSize() {
        return tileSize;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public String getTempClahe1Address() {
        return tempClahe1Address;
    }

    /**
     * The two cache paths are set on their own, so one can hold a path while the other stays null.
     */
    public void setTempClahe1Address(String tempClahe1Address) {
        this.tempClahe1Address = tempClahe1Address;
    }

    public String getTempClahe2Address() {
        return tempClahe2Address;
    }

    public void setTempClahe2Address(String tempClahe2Address) {
        this.tempClahe2Address = tempClahe2Address;
    }
}
