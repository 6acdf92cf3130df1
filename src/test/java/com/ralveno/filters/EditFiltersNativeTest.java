package com.ralveno.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.ralveno.filters.edit.channelblend.ImageFilterChannelBlend;
import com.ralveno.filters.representation.SeekBarRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The native library EditFilters through the filters that call it, on small Mats of known pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class EditFiltersNativeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadLibraries() {
        // As the app does (CameraWorkspace).
        OpenCVLoader.initDebug();
        System.loadLibrary("EditFilters");
    }

    /** A Mat of the given type filled row by row with the given values. */
    static Mat mat(int rows, int cols, int type, int... values) {
        Mat m = new Mat(rows, cols, type);
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        m.put(0, 0, b);
        return m;
    }

    static int[] pixels(Mat m) {
        byte[] b = new byte[(int) m.total() * m.channels()];
        m.get(0, 0, b);
        int[] out = new int[b.length];
        for (int i = 0; i < b.length; i++) out[i] = b[i] & 0xff;
        return out;
    }

    String png(String name, Mat m) {
        String path = new File(folder.getRoot(), name).getAbsolutePath();
        Highgui.imwrite(path, m);
        return path;
    }

    FilterRepresentationChannelBlend blendRep(String mode, String mask, int alpha) {
        return new FilterRepresentationChannelBlend("blend", mode, mask, new SeekBarRepresentation("alpha", alpha, 0, 100));
    }

    /**
     * Input BGR (50, 200, 150) under the mask BGR (210, 100, 40) at full strength: each channel
     * gives f(a, b) of its mode (edit.md §2.5). A second save gives the same pixel.
     */
    @Test
    public void blendModesGiveTheirFormulaAtKnownPixels() throws Exception {
        Object[][] table = {
                {"NORMAL", 210, 100, 40}, {"MULTIPLY", 41, 78, 24}, {"SCREEN", 219, 222, 166},
                {"OVERLAY", 82, 188, 78}, {"SOFTLIGHT", 76, 191, 108}, {"HARDLIGHT", 183, 157, 47},
                {"COLORBURN", 6, 115, 0}, {"COLORDODGE", 255, 255, 178}, {"LINEARBURN", 5, 45, 0},
                {"LINEARDODGE", 255, 255, 190}, {"LINEARLIGHT", 215, 145, 0}, {"VIVIDLIGHT", 142, 185, 0},
                {"PINLIGHT", 165, 200, 80}, {"HARDMIX", 255, 255, 0}, {"DIFFERENCE", 160, 100, 110},
                {"EXCLUSION", 178, 143, 143}, {"SUBTRACT", 0, 100, 110}, {"DIVIDE", 61, 255, 255},
                {"lighten", 210, 200, 150}, {"Darken", 50, 100, 40},
        };
        String mask = png("mask.png", mat(1, 1, CvType.CV_8UC4, 210, 100, 40, 255));
        for (Object[] row : table) {
            ImageFilterChannelBlend filter = new ImageFilterChannelBlend(1, 1,
                    blendRep((String) row[0], mask, 100), RuntimeEnvironment.getApplication());
            int[] expected = {(Integer) row[1], (Integer) row[2], (Integer) row[3]};
            for (int pass = 0; pass < 2; pass++) {
                Mat input = mat(1, 1, CvType.CV_8UC3, 50, 200, 150);
                Mat out = filter.save(input);
                assertArrayEquals(row[0] + " pass " + pass, expected, pixels(out));
                assertArrayEquals("the caller's Mat stays", new int[]{50, 200, 150}, pixels(input));
            }
            filter.release();
        }
    }

    /**
     * The weight is alpha % times the mask's own alpha; a mask cached at preview size serves a
     * larger save image; the bitmap path keeps the colour order.
     */
    @Test
    public void blendWeightsByAlphaAndMaskAlphaAndScalesTheMask() throws Exception {
        // Mask 2 x 1: opaque red on the left, transparent blue on the right (BGRA).
        String mask = png("half.png", mat(1, 2, CvType.CV_8UC4, 0, 0, 255, 255, 255, 0, 0, 0));
        ImageFilterChannelBlend filter = new ImageFilterChannelBlend(2, 1, blendRep("NORMAL", mask, 40),
                RuntimeEnvironment.getApplication());
        // Save on a 4 x 2 BGR image: the left half goes 40 % of the way to red, the right half stays.
        Mat hd = new Mat(2, 4, CvType.CV_8UC3, new org.opencv.core.Scalar(100, 100, 100));
        int[] out = pixels(filter.save(hd));
        int[] half = {60, 60, 162}, none = {100, 100, 100};
        for (int i = 0; i < 8; i++) {
            int[] want = i % 4 < 2 ? half : none;
            assertArrayEquals("pixel " + i, want, new int[]{out[3 * i], out[3 * i + 1], out[3 * i + 2]});
        }

        // The preview bitmap, at full strength: red on the left, the gray kept on the right.
        ImageFilterChannelBlend full = new ImageFilterChannelBlend(2, 1, blendRep("NORMAL", mask, 100),
                RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff646464);
        assertEquals(bitmap, full.applyFilter(bitmap));
        assertEquals(0xffff0000, bitmap.getPixel(0, 0));
        assertEquals(0xff646464, bitmap.getPixel(1, 0));
    }

    /** Live: the RGB frame is blended in place with the RGB mask. */
    @Test
    public void liveBlendWorksOnTheRgbFrame() throws Exception {
        String mask = png("red.png", mat(1, 1, CvType.CV_8UC3, 0, 0, 255));
        FilterRepresentationChannelBlend rep = blendRep("MULTIPLY", mask, 100);
        rep.outputIsMat = true;
        ImageFilterChannelBlend filter = new ImageFilterChannelBlend();
        filter.initLive(2, 2, rep, RuntimeEnvironment.getApplication());
        Mat frame = new Mat(2, 2, CvType.CV_8UC3, new org.opencv.core.Scalar(200, 100, 50));
        assertEquals(frame, filter.applyFilterLive(frame));
        assertArrayEquals(new int[]{200, 0, 0}, new int[]{pixels(frame)[9], pixels(frame)[10], pixels(frame)[11]});
    }
}
