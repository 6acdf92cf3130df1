package com.ralveno.filters.edit;

import com.ralveno.filters.representation.edit.FilterRepresentationMedianBlur;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Median blur (smoothing) with the diameter made odd; a diameter of 1 or less changes nothing.
 */
public class ImageFilterMedianBlur extends ImageFilterInPlace<FilterRepresentationMedianBlur> {

    public ImageFilterMedianBlur() {
        super(FilterRepresentationMedianBlur.class);
    }

    /** Changes a three-channel Mat in place. */
    @Override
    protected void process(Mat image, boolean rgb) {
        int d = filterRep.getDiameter().getValue();
        if (d % 2 == 0) {
            d++;
        }
        if (d <= 1) {
            return;
        }
        Imgproc.medianBlur(image, image, d);
    }
}
