/*
 * Enhances an 8-bit BGR OpenCV Mat in two steps. First it blends the image with a CLAHE-equalised
 * copy for clarity. Then one lookup table on the saturation channel applies both saturation and
 * vibrance. applyFilter reads from the bitmap or an input file and writes to an output file or
 * back into the bitmap, while save works in place on the caller's Mat; both go through process().
 * The representation must be set by the three-argument constructor or by init before either call.
 */
package com.ralveno.adapter.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationMagic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.CLAHE;
import org.opencv.imgproc.Imgproc;

/**
 * One-touch enhancement: clarity mixes in a CLAHE copy of the image (clarity percent), then
 * saturation scales all saturation (-100..100) and vibrance raises dull colours more. The CLAHE
 * copy is kept in the representation's temp file (1 for applyFilter, 2 for save) when one is set.
 */
public class ImageFilterMagic implements ImageFilter {

    private static final String TAG = "ImageFilterMagic";
    private FilterRepresentationMagic filterRep;
    /**
     * Working Mat for applyFilter. It is filled from the bitmap, or replaced by the Mat read from
     * the input file, and it is released after each call and again by release().
     */
    private Mat mInput = new Mat();

    public ImageFilterMagic() {
    }

    /**
     * Only the representation is kept; width and height are not stored.
     */
    public ImageFilterMagic(int width, int height, FilterRepresentationMagic filterRep) {
        this.filterRep = filterRep;
    }

    /** Enhances a BGR Mat in place; tempAddress keeps its CLAHE copy (may be null). */
    private void process(Mat image, String tempAddress) {
        // Slider values are percents, so 50 gives 0.5; zero or below skips the whole clarity step.
        float clarity = filterRep.getClarity().getValue() / 100f;
        if (clarity > 0) {
            // The stored CLAHE copy is read only when a temp path is given and the file exists;
            // otherwise an empty Mat forces a rebuild.
            Mat clahe = tempAddress != null && new File(tempAddress).exists()
                    ? Highgui.imread(tempAddress, Highgui.CV_LOAD_IMAGE_COLOR) : new Mat();
            // A stored copy of other dimensions is rebuilt, since addWeighted needs both Mats the
            // same size and type.
            if (clahe.empty() || clahe.cols() != image.cols() || clahe.rows() != image.rows()) {
                Mat lab = new Mat();
                Imgproc.cvtColor(image, lab, Imgproc.COLOR_BGR2Lab);
                List<Mat> channels = new ArrayList<Mat>();
                Core.split(lab, channels);
                CLAHE operator = Imgproc.createCLAHE(filterRep.getClipLimit(),
                        new Size(filterRep.getTileSize(), filterRep.getTileSize()));
                // Lab channel 0 is lightness, so equalising only it leaves the colour channels a
                // and b unchanged.
                operator.apply(channels.get(0), channels.get(0));
                Core.merge(channels, lab);
                Imgproc.cvtColor(lab, clahe, Imgproc.COLOR_Lab2BGR);
                lab.release();
                for (Mat channel : channels) {
                    channel.release();
                }
                // Writing the copy lets the next call on an image of the same size skip the CLAHE
                // work.
                if (tempAddress != null) {
                    Highgui.imwrite(tempAddress, clahe);
                }
            }
            // The two weights sum to 1 and clarity is capped at 1: clarity 0.3 gives 70% original
            // plus 30% CLAHE, while 1.5 gives the CLAHE copy alone.
            Core.addWeighted(image, 1 - Math.min(clarity, 1), clahe, Math.min(clarity, 1), 0, image);
            clahe.release();
        }
        float saturation = filterRep.getSaturation().getValue() / 100f;
        float vibrance = filterRep.getVibrance().getValue() / 100f;
        byte[] table = new byte[256];
        // One table covers all 256 saturation levels. With saturation 20 and vibrance 50, s=100
        // becomes 120, then 120 + 0.5*135*135/255 ≈ 155.7, stored as 156. The boost shrinks as the
        // value nears 255, so dull colours gain most. Negative vibrance scales instead: -50 turns
        // 120 into 60.
        for (int s = 0; s < 256; s++) {
            float value = s * (1 + saturation);
            value = vibrance >= 0 ? value + vibrance * (255 - value) * (255 - value) / 255f : value * (1 + vibrance);
            // Results are clamped to 0..255 before narrowing to a byte, so s=255 with saturation
            // 20 gives 306 and is stored as 255.
            table[s] = (byte) Math.max(0, Math.min(255, Math.round(value)));
        }
        // Core.LUT needs a 256-entry 8-bit table, held here as a 1x256 single-channel Mat.
        Mat lut = new Mat(1, 256, CvType.CV_8UC1);
        lut.put(0, 0, table);
        Mat hsv = new Mat();
        Imgproc.cvtColor(image, hsv, Imgproc.COLOR_BGR2HSV);
        List<Mat> channels = new ArrayList<Mat>();
        Core.split(hsv, channels);
        // HSV channel 1 is saturation; hue and value pass through unchanged.
        Core.LUT(channels.get(1), lut, channels.get(1));
        Core.merge(channels, hsv);
        Imgproc.cvtColor(hsv, image, Imgproc.COLOR_HSV2BGR);
        for (Mat channel : channels) {
            channel.release();
        }
        hsv.release();
        lut.release();
    }

    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException {
        // An input file path takes priority over the bitmap's pixels.
        if (filterRep.getInputImage() == null) {
            try {
                // The true flag un-premultiplies alpha. Alpha is then dropped to give the BGR
                // layout that process() expects.
                Utils.bitmapToMat(bitmap, mInput, true);
                Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                // A failed conversion returns null instead of throwing HDException.
                return null;
            }
        } else {
            mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
        }
        process(mInput, filterRep.getTempClahe1Address());
        // With an output path the result goes to the file and the bitmap is returned unchanged;
        // otherwise the pixels are copied back into the same bitmap.
        if (filterRep.getOutputImage() != null) {
            Highgui.imwrite(filterRep.getOutputImage(), mInput);
        } else {
            Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(mInput, bitmap);
        }
        mInput.release();
        return bitmap;
    }

    @Override
    public Mat save(Mat input) throws HDException {
        // In place on the caller's BGR Mat (a BGRA one loses its alpha).
        if (input.channels() == 4) {
            Imgproc.cvtColor(input, input, Imgproc.COLOR_BGRA2BGR);
        }
        // Temp file 2 is kept apart from applyFilter's file 1, so each keeps a copy at its own
        // size and the size check does not force a rebuild each time they alternate.
        process(input, filterRep.getTempClahe2Address());
        return input;
    }

    @Override
    public Object applyFilterLive(Object input) throws HDException {
        return null;
    }

    /** Keeps the representation: release may come before save. */
    @Override
    public boolean init(int width, int height, FilterRepresentation filter, Context context) {
        filterRep = (FilterRepresentationMagic) filter;
        return true;
    }

    @Override
    public boolean initLive(int width, int height, FilterRepresentation filter, Context context) {
        return false;
    }

    @Override
    public boolean release() {
        mInput.release();
        return true;
    }

    @Override
    public boolean releaseLive() {
        return false;
    }
}
