/*
 * Holds CLAHE parameters (tile size, clip limit and iteration count) and sets requiredBitmapsApply
 * to 3 and requiredBitmapsSave to 2 in both constructors.
 */
package com.ralveno.filters.representation.edit;

import com.ralveno.filters.representation.FilterRepresentation;

public class FilterRepresentationClahe extends FilterRepresentation {

    private int tileSize, itr;
    private float clipLimit;

    /**
     * Parsing throws NumberFormatException on non-numeric text: a tile size of "8.0" fails in
     * Integer.parseInt, while a clip limit of "2" parses to 2.0f.
     */
    public FilterRepresentationClahe(String name, String sTileSize, String sCliplimit, String sItr) {
        super(name);
        this.tileSize = Integer.parseInt(sTileSize);
        this.clipLimit = Float.parseFloat(sCliplimit);
        this.itr = Integer.parseInt(sItr);
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    /**
     * TileSize and itr stay 0 and clipLimit 0.0f until the setters are called.
     */
    public FilterRepresentationClahe(String name) {
        super(name);
        this.requiredBitmapsApply = 3;
        this.requiredBitmapsSave = 2;
    }

    public int getTileSize() {
        return tileSize;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public float getClipLimit() {
        return clipLimit;
    }

    public void setClipLimit(float clipLimit) {
        this.clipLimit = clipLimit;
    }

    public int getItr() {
        return itr;
    }

    public void setItr(int itr) {
        this.itr = itr;
    }
}
