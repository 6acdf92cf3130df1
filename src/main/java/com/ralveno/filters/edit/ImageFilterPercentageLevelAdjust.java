/*
 * Stretches contrast in each channel separately. A 256-bin histogram per channel gives the cut
 * levels. One interleaved lookup table is filled for all channels and applied in a single LUT
 * call.
 */
package com.ralveno.filters.edit;

import com.ralveno.filters.representation.edit.FilterRepresentationPercentageLevelAdjust;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Auto levels: in each channel the darkest lower-percent of the pixels go to 0, the brightest
 * higher-percent to 255, and the levels between are stretched over 0..255.
 */
public class ImageFilterPercentageLevelAdjust extends ImageFilterInPlace<FilterRepresentationPercentageLevelAdjust> {

    public ImageFilterPercentageLevelAdjust() {
        super(FilterRepresentationPercentageLevelAdjust.class);
    }

    /** Changes a three-channel Mat in place. */
    @Override
    protected void process(Mat image, boolean rgb) {
        double lower = filterRep.getLowerPercentage().getValue() / 100.0;
        double higher = filterRep.getHigherPercentage().getValue() / 100.0;
        double total = (double) image.rows() * image.cols();
        int channels = image.channels();
        byte[] table = new byte[256 * channels];
        List<Mat> images = new ArrayList<Mat>();
        images.add(image);
        Mat hist = new Mat();
        for (int c = 0; c < channels; c++) {
            Imgproc.calcHist(images, new MatOfInt(c), new Mat(), hist, new MatOfInt(256), new MatOfFloat(0, 256));
            float[] counts = new float[256];
            hist.get(0, 0, counts);
            int low = 0, high = 255;
            double sum = 0;
            // Adds counts from the dark end until the share is passed: for 1000 pixels at 1%,
            // counts 4, 3, 5 sum to 4, 7, 12, so low stops at 2.
            while (low < 255 && (sum += counts[low]) <= total * lower) {
                low++;
            }
            sum = 0;
            // The same walk from the bright end sets high.
            while (high > 0 && (sum += counts[high]) <= total * higher) {
                high--;
            }
            for (int i = 0; i < 256; i++) {
                // For low 20 and high 235, level 127 maps to 107 * 255 / 215 = 126; if high <= low
                // the table stays identity.
                int value = high <= low ? i : (i - low) * 255 / (high - low);
                // A multi-channel table is interleaved, so channel c of level i sits at i *
                // channels + c.
                table[i * channels + c] = (byte) Math.max(0, Math.min(255, value));
            }
        }
        hist.release();
        Mat lut = new Mat(1, 256, CvType.makeType(CvType.CV_8U, channels));
        lut.put(0, 0, table);
        Core.LUT(image, lut, image);
        lut.release();
    }
}
