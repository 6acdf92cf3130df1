package com.ralveno.filters.edit;

import com.ralveno.filters.representation.edit.FilterRepresentationSharpness;
import org.opencv.core.Core;
import org.opencv.core.Size;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Sharpness by unsharp masking: an amount above 1 is the odd size of the blur taken off the
 * image; an amount below -1 blurs the image with that size instead.
 */
public class ImageFilterSharpness extends ImageFilterInPlace<FilterRepresentationSharpness> {

    public ImageFilterSharpness() {
        super(FilterRepresentationSharpness.class);
    }

    /** Changes a three-channel Mat in place. */
    @Override
    protected void process(Mat image, boolean rgb) {
        int k = filterRep.getAmount().getValue();
        int size = Math.abs(k) % 2 == 0 ? Math.abs(k) + 1 : Math.abs(k);
        if (size <= 1) {
            return;
        }
        if (k > 0) {
            Mat blur = new Mat();
            Imgproc.GaussianBlur(image, blur, new Size(size, size), 0);
            Core.addWeighted(image, 1.5, blur, -0.5, 0, image);
            blur.release();
        } else {
            Imgproc.GaussianBlur(image, image, new Size(size, size), 0);
        }
    }
}
