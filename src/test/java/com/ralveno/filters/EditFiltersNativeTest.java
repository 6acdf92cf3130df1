package com.ralveno.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.ralveno.filters.edit.ImageFilterAWB;
import com.ralveno.filters.edit.ImageFilterBin;
import com.ralveno.filters.edit.ImageFilterHighPass;
import com.ralveno.filters.edit.ImageFilterLut;
import com.ralveno.filters.edit.ImageFilterMap;
import com.ralveno.filters.edit.channelblend.ImageFilterChannelBlend;
import com.ralveno.filters.representation.SeekBarRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationAWB;
import com.ralveno.filters.representation.edit.FilterRepresentationBin;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;
import com.ralveno.filters.representation.edit.FilterRepresentationHighPass;
import com.ralveno.filters.representation.edit.FilterRepresentationLut;
import com.ralveno.filters.representation.edit.FilterRepresentationMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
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
     * gives f(a, b) of its mode (ChannelBlend.cpp). A second save gives the same pixel.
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
        Mat hd = new Mat(2, 4, CvType.CV_8UC3, new Scalar(100, 100, 100));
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
        Mat frame = new Mat(2, 2, CvType.CV_8UC3, new Scalar(200, 100, 50));
        assertEquals(frame, filter.applyFilterLive(frame));
        assertArrayEquals(new int[]{200, 0, 0}, new int[]{pixels(frame)[9], pixels(frame)[10], pixels(frame)[11]});
    }

    /** A mask file that can't be read: save gives null, and live frames pass as they are. */
    @Test
    public void missingMaskLeavesTheImage() throws Exception {
        String missing = new File(folder.getRoot(), "none.png").getAbsolutePath();
        for (String mode : new String[]{"Darken", "HARDLIGHT"}) {
            ImageFilterChannelBlend filter = new ImageFilterChannelBlend(1, 1, blendRep(mode, missing, 100),
                    RuntimeEnvironment.getApplication());
            assertNull(mode, filter.save(mat(1, 1, CvType.CV_8UC3, 50, 200, 150)));
        }
        for (String mode : new String[]{"HARDLIGHT", "MULTIPLY"}) {
            FilterRepresentationChannelBlend rep = blendRep(mode, missing, 100);
            rep.outputIsMat = true;
            ImageFilterChannelBlend live = new ImageFilterChannelBlend();
            live.initLive(1, 1, rep, RuntimeEnvironment.getApplication());
            Mat frame = mat(1, 1, CvType.CV_8UC3, 200, 100, 50);
            live.applyFilterLive(frame);
            assertArrayEquals(mode, new int[]{200, 100, 50}, pixels(frame));
        }
    }

    /**
     * Bin: table c of B, G, R, A runs over Mat channel c; live frames are RGB, so their first and
     * third channel take the R and B tables.
     */
    @Test
    public void binRunsOneTablePerChannelStillAndLive() throws Exception {
        int[] bins = new int[1024];
        for (int v = 0; v < 256; v++) {
            bins[v] = v + 1;
            bins[256 + v] = v + 2;
            bins[512 + v] = v + 3;
            bins[768 + v] = v;
        }
        FilterRepresentationBin rep = new FilterRepresentationBin("bin", bins);
        ImageFilterBin filter = new ImageFilterBin(1, 1, rep);
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff1e140a);
        filter.applyFilter(bitmap);
        assertEquals(0xff21160b, bitmap.getPixel(0, 0));

        Mat bgra = mat(1, 1, CvType.CV_8UC4, 10, 20, 30, 128);
        assertEquals(bgra, filter.save(bgra));
        assertArrayEquals(new int[]{11, 22, 33, 128}, pixels(bgra));

        rep.outputIsMat = true;
        Mat frame = mat(1, 1, CvType.CV_8UC3, 30, 20, 10);
        filter.applyFilterLive(frame);
        assertArrayEquals(new int[]{33, 22, 11}, pixels(frame));
    }

    /** AWB (gray world): each channel is scaled so its mean becomes the mean of all three. */
    @Test
    public void awbScalesEachChannelToTheGrayMean() throws Exception {
        Mat bgr = mat(1, 2, CvType.CV_8UC3, 100, 50, 150, 60, 70, 80);
        assertEquals(bgr, new ImageFilterAWB(2, 1, new FilterRepresentationAWB("awb")).save(bgr));
        // Means B 80, G 60, R 115, gray 85: gains 1.0625, 1.4167, 0.7391.
        assertArrayEquals(new int[]{106, 71, 111, 64, 99, 59}, pixels(bgr));
    }

    /** High pass: 128 + pixel - mean of the box of the diameter around it (inside the image). */
    @Test
    public void highPassKeepsTheDetailAroundMidGray() throws Exception {
        Mat bgr = new Mat(3, 3, CvType.CV_8UC3, new Scalar(0, 0, 0));
        bgr.put(1, 1, new byte[]{(byte) 255, (byte) 255, (byte) 255});
        new ImageFilterHighPass(3, 3, new FilterRepresentationHighPass("highpass",
                new SeekBarRepresentation("diameter", 3, 1, 21))).save(bgr);
        int[] gray = {64, 86, 64, 86, 255, 86, 64, 86, 64};
        int[] out = pixels(bgr);
        for (int i = 0; i < 9; i++)
            assertArrayEquals("pixel " + i, new int[]{gray[i], gray[i], gray[i]}, new int[]{out[3 * i], out[3 * i + 1], out[3 * i + 2]});
    }

    /** Gradient map: the luminance picks the colour from the B, G, R tables of the bins text. */
    @Test
    public void gradientMapColoursByLuminance() throws Exception {
        StringBuilder bins = new StringBuilder();
        for (int c = 0; c < 3; c++)
            for (int v = 0; v < 256; v++)
                bins.append(c == 0 ? 255 - v : c == 1 ? v : 0).append(',');
        ImageFilterMap filter = new ImageFilterMap(2, 1, new FilterRepresentationMap("map", "gradientmap", bins.toString()));
        Mat out = filter.save(mat(1, 2, CvType.CV_8UC3, 100, 100, 100, 0, 0, 255));
        // Gray 100 has luminance 100; pure red 76.
        assertArrayEquals(new int[]{155, 100, 0, 179, 76, 0}, pixels(out));
    }

    /**
     * Lut: a 64 x 64 lookup image (16 levels, 4 x 4 tiles) that inverts red and keeps green and
     * blue, on the preview bitmap (with a value between two levels) and on a live RGB frame.
     */
    @Test
    public void lutLooksUpEachColourStillAndLive() throws Exception {
        byte[] cube = new byte[64 * 64 * 3];
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) {
                int b = (y / 16) * 4 + x / 16, g = y % 16, r = x % 16, i = (y * 64 + x) * 3;
                cube[i] = (byte) (b * 17);
                cube[i + 1] = (byte) (g * 17);
                cube[i + 2] = (byte) (255 - r * 17);
            }
        Mat lut = new Mat(64, 64, CvType.CV_8UC3);
        lut.put(0, 0, cube);
        FilterRepresentationLut rep = new FilterRepresentationLut("lut", png("lut.png", lut));
        ImageFilterLut filter = new ImageFilterLut(2, 1, rep, RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, 0xffaa5533);
        bitmap.setPixel(1, 0, 0xff0855aa);
        filter.applyFilter(bitmap);
        assertEquals(0xff555533, bitmap.getPixel(0, 0));
        assertEquals(0xfff755aa, bitmap.getPixel(1, 0));

        rep.outputIsMat = true;
        filter.initLive(1, 1, rep, RuntimeEnvironment.getApplication());
        Mat frame = mat(1, 1, CvType.CV_8UC3, 170, 85, 51);
        filter.applyFilterLive(frame);
        assertArrayEquals(new int[]{85, 85, 51}, pixels(frame));
    }
}
