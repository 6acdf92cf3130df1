package com.ralveno.filters.edit.channelblend;

import android.content.Context;

import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;

/**
 * Hard-mix blends a mask image onto the input in native code. The rest is ImageFilterBlendMode.
 */
public class ImageFilterHardMix extends ImageFilterBlendMode {

    public ImageFilterHardMix(int width, int height, FilterRepresentationChannelBlend filterRep, Context context) {
        super(width, height, filterRep, context);
    }

    @Override
    protected native void nativeApplyFilter(long inputImage, long mask, int alpha);

    @Override
    protected native void nativeApplyFilterLive(long inputImage, long mask, int alpha);
}
