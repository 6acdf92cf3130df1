package com.ralveno.filters.edit;

import com.ralveno.filters.representation.edit.FilterRepresentationVibrance;
import org.opencv.core.Core;
import org.opencv.core.CvType;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Vibrance: raises the saturation of dull colours more than that of vivid ones, and leaves greys grey (amount
 * -100..100; a negative amount lowers all saturation alike). Works through HSV.
 */
public class ImageFilterVibrance extends ImageFilterInPlace<FilterRepresentationVibrance> {

    public ImageFilterVibrance() {
        super(FilterRepresentationVibrance.class);
    }

    /** Changes a three-channel Mat in place; rgb tells its channel order. */
    @Override
    protected void process(Mat image, boolean rgb) {
        float a = filterRep.getAmount().getValue() / 100f;
        byte[] table = new byte[256];
        for (int s = 0; s < 256; s++) {
            float value = a >= 0 ? s + a * s * (255 - s) / 255f : s * (1 + a);
            table[s] = (byte) Math.max(0, Math.min(255, Math.round(value)));
        }
        Mat lut = new Mat(1, 256, CvType.CV_8UC1);
        lut.put(0, 0, table);
        Mat hsv = new Mat();
        Imgproc.cvtColor(image, hsv, rgb ? Imgproc.COLOR_RGB2HSV : Imgproc.COLOR_BGR2HSV);
        List<Mat> channels = new ArrayList<Mat>();
        Core.split(hsv, channels);
        Core.LUT(channels.get(1), lut, channels.get(1));
        Core.merge(channels, hsv);
        Imgproc.cvtColor(hsv, image, rgb ? Imgproc.COLOR_HSV2RGB : Imgproc.COLOR_HSV2BGR);
        for (Mat channel : channels) {
            channel.release();
        }
        hsv.release();
        lut.release();
    }
}
