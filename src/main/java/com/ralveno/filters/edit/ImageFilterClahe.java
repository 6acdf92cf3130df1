package com.ralveno.filters.edit;

import com.ralveno.filters.representation.edit.FilterRepresentationClahe;
import org.opencv.core.Core;
import org.opencv.core.Size;
import org.opencv.imgproc.CLAHE;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Local contrast (CLAHE) on the lightness of the Lab image, repeated itr times, with the tile
 * size and clip limit of the representation.
 */
public class ImageFilterClahe extends ImageFilterInPlace<FilterRepresentationClahe> {

    public ImageFilterClahe() {
        super(FilterRepresentationClahe.class);
    }

    /** Changes a three-channel Mat in place; rgb tells its channel order. */
    @Override
    protected void process(Mat image, boolean rgb) {
        Mat lab = new Mat();
        Imgproc.cvtColor(image, lab, rgb ? Imgproc.COLOR_RGB2Lab : Imgproc.COLOR_BGR2Lab);
        List<Mat> channels = new ArrayList<Mat>();
        Core.split(lab, channels);
        CLAHE clahe = Imgproc.createCLAHE(filterRep.getClipLimit(),
                new Size(filterRep.getTileSize(), filterRep.getTileSize()));
        for (int i = 0; i < filterRep.getItr(); i++) {
            clahe.apply(channels.get(0), channels.get(0));
        }
        Core.merge(channels, lab);
        Imgproc.cvtColor(lab, image, rgb ? Imgproc.COLOR_Lab2RGB : Imgproc.COLOR_Lab2BGR);
        for (Mat channel : channels) {
            channel.release();
        }
        lab.release();
    }
}
