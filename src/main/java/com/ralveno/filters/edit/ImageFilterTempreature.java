package com.ralveno.filters.edit;

import com.ralveno.filters.representation.edit.FilterRepresentationTempreature;
import com.ralveno.utils.FilterUtils;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Colour temperature as a lookup table: the amount is added to red and taken from blue (a
 * positive amount warms, a negative one cools). Works on BGR for bitmaps and save, on RGB live.
 */
public class ImageFilterTempreature extends ImageFilterInPlace<FilterRepresentationTempreature> {

    private Mat mLut = new Mat();

    public ImageFilterTempreature() {
        super(FilterRepresentationTempreature.class);
    }

    /** A 1 x 256 table of three channels; redFirst gives RGB order, else BGR. */
    private Mat generateLut(boolean redFirst) {
        int k = filterRep.getAmount().getValue();
        byte[] table = new byte[256 * 3];
        for (int i = 0; i < 256; i++) {
            byte red = (byte) FilterUtils.clamp(i + k);
            byte blue = (byte) FilterUtils.clamp(i - k);
            table[i * 3] = redFirst ? red : blue;
            table[i * 3 + 1] = (byte) i;
            table[i * 3 + 2] = redFirst ? blue : red;
        }
        Mat lut = new Mat(1, 256, CvType.CV_8UC3);
        lut.put(0, 0, table);
        return lut;
    }

    /** The table is rebuilt on each call, so that a slider change shows at once. */
    @Override
    protected void process(Mat image, boolean rgb) {
        mLut.release();
        mLut = generateLut(rgb);
        Core.LUT(image, mLut, image);
    }

    @Override
    public boolean release() {
        mLut.release();
        return super.release();
    }

    @Override
    public boolean releaseLive() {
        mLut.release();
        return super.releaseLive();
    }
}
