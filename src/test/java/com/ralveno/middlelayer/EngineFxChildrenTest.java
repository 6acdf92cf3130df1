/*
 * Runs one child effect at a time through Master as the only child of an Fx script, then checks
 * the output against the unfiltered input with that row's predicate. Each parameter row gives a
 * name, whether the child also runs on the NV21 preview path, the child's JSON and the predicate.
 * Before each run, install borrows EngineMasterTest's setup, which also sets the shared static ctx
 * that the imported helpers read, and writes the layer image that CombineLayers needs. The capture
 * path is checked on every run, and the preview path first when hasLive is set.
 */
package com.ralveno.middlelayer;

import static com.ralveno.middlelayer.EngineMasterTest.captureBitmap;
import static com.ralveno.middlelayer.EngineMasterTest.ctx;
import static com.ralveno.middlelayer.EngineMasterTest.difference;
import static com.ralveno.middlelayer.EngineMasterTest.isGray;
import static com.ralveno.middlelayer.EngineMasterTest.live;
import static com.ralveno.middlelayer.EngineMasterTest.luma;
import static com.ralveno.middlelayer.EngineMasterTest.mean;
import static com.ralveno.middlelayer.EngineMasterTest.plainFrame;
import static com.ralveno.middlelayer.EngineMasterTest.save;
import static com.ralveno.middlelayer.EngineMasterTest.writeScript;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.BiPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.highgui.Highgui;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Each child type of an Fx script, run through ImageFilterFx as Master drives it: on a preview
 * frame (where the filter has a live path) and on a capture, each checked for what it does.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EngineFxChildrenTest {

	/**
	 * Carries its own quotes so it can be pasted in as a JSON string value; it names a file inside
	 * the Vintage/Faded pack that installPacks copies into the files folder.
	 */
	static final String MASK = "\"Live/FXLive/Vintage/Faded/mask.png\"";

	/**
	 * Each row is {name, hasLive, child JSON, predicate}, handed to the constructor in that order;
	 * the name pattern labels each run with the first element.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> children() {
		// Predicates take (input, output), with channel numbers as in EngineMasterTest.mean: 0
		// red, 1 green, 2 blue, 3 saturation as max - min. Gray needs every output pixel grey and
		// a mean change above 10 per channel, so an unchanged colour input fails.
		BiPredicate<Bitmap, Bitmap> gray = (in, out) -> isGray(out) && difference(in, out) > 10;
		BiPredicate<Bitmap, Bitmap> warmer = (in, out) -> mean(out, 0) > mean(in, 0) + 10 && mean(out, 2) < mean(in, 2) - 10;
		BiPredicate<Bitmap, Bitmap> moreSaturated = (in, out) -> mean(out, 3) > mean(in, 3) + 10;
		// Compares the mean of R, G and B over the top-left 6 x 6 window; the rows using it expect
		// that corner darkened by more than 10 levels.
		BiPredicate<Bitmap, Bitmap> darkCorners = (in, out) -> luma(out, 0, 0, 6, 6) < luma(in, 0, 0, 6, 6) - 10;
		// Thresholds are in units of edges below, where the raw checkerboard scores about 38.
		BiPredicate<Bitmap, Bitmap> sharper = (in, out) -> edges(out) > edges(in) + 5;
		BiPredicate<Bitmap, Bitmap> smoother = (in, out) -> edges(out) < edges(in) - 4;
		// Rows with hasLive false are checked on the capture only. Bin's four copies of 255 down
		// to 0 must leave output blue within 3 of 255 minus input blue. The capture's blue ramp
		// averages about 155, so CombineLayers at alpha 50 must land near (155 + 255) / 2 = 205,
		// and HighPass first requires input blue above 145 so that landing near 128 proves a
		// change.
		return Arrays.asList(new Object[][] {
			{ "Gray", true, "{\"levelCode2\":2001}", gray },
			{ "Bin", true, "{\"levelCode2\":2002,\"bins\":\"" + bins(4, 255, -1) + "\"}",
					(BiPredicate<Bitmap, Bitmap>) (in, out) -> Math.abs(mean(out, 2) - (255 - mean(in, 2))) < 3 },
			{ "Lut", true, "{\"levelCode2\":2003,\"lutAddress\":\"Live/FXLive/Retro/Film/lut.png\"}",
					(BiPredicate<Bitmap, Bitmap>) (in, out) -> mean(out, 2) < mean(in, 2) - 10 && mean(out, 0, 0, 0, 2, 40) > 20 },
			{ "Map", false, "{\"levelCode2\":2004,\"type\":\"gradientmap\",\"bins\":\"" + bins(1, 0, 0) + "," + bins(1, 0, 1) + ","
					+ bins(1, 255, 0) + "\"}", (BiPredicate<Bitmap, Bitmap>) (in, out) -> mean(out, 0) > 250 && mean(out, 2) < 5 },
			{ "Mask", true, "{\"levelCode2\":2005,\"mode\":\"MULTIPLY\",\"portraitAddress\":" + MASK + ",\"landscapeAddress\":" + MASK
					+ ",\"alpha\":{\"name\":\"Intensity\",\"value\":100,\"minimum\":0,\"maximum\":100}}", darkCorners },
			{ "Frame", true, "{\"levelCode2\":2006,\"mode\":\"MULTIPLY\",\"portraitAddress\":" + MASK + ",\"landscapeAddress\":" + MASK
					+ ",\"alpha\":{\"name\":\"Intensity\",\"value\":100,\"minimum\":0,\"maximum\":100}}", darkCorners },
			{ "ChannelBlend", true, "{\"levelCode2\":1025,\"mode\":\"SCREEN\",\"maskAddress\":" + MASK
					+ ",\"alpha\":{\"name\":\"Intensity\",\"value\":100,\"minimum\":0,\"maximum\":100}}",
					(BiPredicate<Bitmap, Bitmap>) (in, out) -> luma(out, 0, 0, out.getWidth(), out.getHeight()) > luma(in, 0, 0, in.getWidth(), in.getHeight()) + 20 },
			{ "Vignette", true, "{\"levelCode2\":2007,\"hardness\":{\"value\":50,\"minimum\":0,\"maximum\":100},\"colorLow\":0,\"colorMid\":0,"
					+ "\"colorHigh\":-16777216,\"colorMode\":{\"mode\":\"src_over\"}}", darkCorners },
			{ "ColorOverlay", true, "{\"levelCode2\":2008,\"color\":-65536,\"blendMode\":\"NORMAL\",\"alpha\":{\"value\":100,\"minimum\":0,\"maximum\":100}}",
					(BiPredicate<Bitmap, Bitmap>) (in, out) -> mean(out, 0) > 250 && mean(out, 1) < 5 && mean(out, 2) < 5 },
			{ "CombineLayers", true, "{\"levelCode2\":2009,\"sBitmap\":\"layer.png\",\"mode\":0,\"alpha\":{\"value\":50,\"minimum\":0,\"maximum\":100}}",
					(BiPredicate<Bitmap, Bitmap>) (in, out) -> Math.abs(mean(out, 2) - (mean(in, 2) + 255) / 2) < 4 && mean(out, 0) < mean(in, 0) - 30 },
			{ "PercentageLevelAdjust", true, "{\"levelCode2\":2010,\"lowerThresh\":{\"value\":2,\"minimum\":0,\"maximum\":10},"
					+ "\"higherThresh\":{\"value\":2,\"minimum\":0,\"maximum\":10}}",
					(BiPredicate<Bitmap, Bitmap>) (in, out) -> mean(out, 2) < mean(in, 2) - 10 },
			{ "HueSaturation", false, "{\"levelCode2\":2011,\"saturationAmount\":{\"value\":-100,\"minimum\":-100,\"maximum\":100},"
					+ "\"hueAmount\":{\"value\":0,\"minimum\":-180,\"maximum\":180}}", gray },
			{ "MagicWrapper", false, "{\"levelCode2\":2013,\"tileSize\":8,\"clipLimit\":2.0,\"saturation\":{\"value\":60,\"minimum\":-100,\"maximum\":100},"
					+ "\"clarity\":{\"value\":50,\"minimum\":0,\"maximum\":100},\"vibrance\":{\"value\":30,\"minimum\":-100,\"maximum\":100}}", moreSaturated },
			{ "Clahe", true, "{\"levelCode2\":1022,\"tileSize\":\"4\",\"clipLimit\":\"4.0\",\"itr\":\"2\"}",
					(BiPredicate<Bitmap, Bitmap>) (in, out) -> difference(in, out) > 2 && !isGray(out) },
			{ "Vibrance", true, "{\"levelCode2\":1005,\"vibrance\":{\"value\":80,\"minimum\":-100,\"maximum\":100}}", moreSaturated },
			{ "Tempreature", true, "{\"levelCode2\":1007,\"tempreature\":{\"value\":30,\"minimum\":0,\"maximum\":60}}", warmer },
			{ "AWB", false, "{\"levelCode2\":1009}", (BiPredicate<Bitmap, Bitmap>) (in, out) ->
					Math.abs(mean(in, 0) - mean(in, 2)) > 20 && Math.abs(mean(out, 0) - mean(out, 2)) < 4 },
			{ "Sharpness", true, "{\"levelCode2\":1003,\"amount\":{\"value\":7,\"minimum\":1,\"maximum\":15}}", sharper },
			{ "Exposure", false, "{\"levelCode2\":1006,\"exposure\":{\"value\":55,\"minimum\":0,\"maximum\":100}}",
					(BiPredicate<Bitmap, Bitmap>) (in, out) -> luma(out, 0, 0, out.getWidth(), out.getHeight()) > luma(in, 0, 0, in.getWidth(), in.getHeight()) + 10 },
			{ "GaussianBlur", false, "{\"levelCode2\":1011,\"diameter\":{\"value\":9,\"minimum\":1,\"maximum\":21}}", smoother },
			{ "MedianBlur", true, "{\"levelCode2\":1012,\"diameter\":{\"value\":9,\"minimum\":1,\"maximum\":21}}", smoother },
			{ "HighPass", false, "{\"levelCode2\":1024,\"diameter\":{\"value\":9,\"minimum\":1,\"maximum\":21}}",
					(BiPredicate<Bitmap, Bitmap>) (in, out) -> mean(in, 2) > 145 && Math.abs(mean(out, 2) - 128) < 8 },
		});
	}

	/** 256 * copies entries: start + step * i, for the Bin and Map tables. */
	static String bins(int copies, int start, int step) {
		// Joins the values with commas, the first without one. Example: bins(1, 0, 1) gives
		// 0,1,...,255, and bins(4, 255, -1) gives 1024 entries, 255 down to 0 four times.
		StringBuilder s = new StringBuilder();
		for (int c = 0; c < copies; c++)
			for (int i = 0; i < 256; i++)
				s.append(s.length() == 0 ? "" : ",").append(start + step * i);
		return s.toString();
	}

	/** Mean green step between neighbours across a row: the checkerboard's edges. */
	static double edges(Bitmap b) {
		// Reads green as bits 8 to 15 of each ARGB pixel and averages the absolute step over
		// height * (width - 1) neighbour pairs. On the raw 64-wide checkerboard each row has 15
		// square borders of 200 - 40 = 160 among 63 pairs, about 38.1. A one-pixel-wide bitmap
		// gives 0 / 0, NaN, which fails every comparison.
		double sum = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x + 1 < b.getWidth(); x++)
				sum += Math.abs(((b.getPixel(x, y) >> 8) & 0xff) - ((b.getPixel(x + 1, y) >> 8) & 0xff));
		return sum / (b.getHeight() * (b.getWidth() - 1));
	}

	private final String name;
	private final boolean hasLive;
	private final String child;
	private final BiPredicate<Bitmap, Bitmap> does;

	public EngineFxChildrenTest(String name, boolean hasLive, String child, BiPredicate<Bitmap, Bitmap> does) {
		this.name = name;
		this.hasLive = hasLive;
		this.child = child;
		this.does = does;
	}

	@Before
	public void install() throws Exception {
		// Called by hand because EngineMasterTest's @BeforeClass and @Before do not run for this
		// class; installPacks sets the static ctx that writeScript, live and save read, so it must
		// come first.
		EngineMasterTest.loadLibraries();
		new EngineMasterTest().installPacks();
		// The file that CombineLayers names as sBitmap. Highgui writes channels in BGR order, so
		// Scalar(255, 0, 0) is a fully blue 10 x 10 layer, which matches that row's check on blue.
		Highgui.imwrite(ctx.getFilesDir() + "/layer.png", new Mat(10, 10, CvType.CV_8UC3, new Scalar(255, 0, 0)));
	}

	@Test
	public void childRunsInFx() throws Exception {
		// replaceFirst puts inputIsMat and outputIsMat right after the child's first brace
		// (escaped for the regex), so every child takes a Mat and gives a bitmap. Example:
		// {"levelCode2":2001} becomes {"inputIsMat":true,"outputIsMat":false,"levelCode2":2001}.
		String script = writeScript("{\"levelCode2\":3001,\"inputIsMat\":true,\"outputIsMat\":false,\"scriptObjects\":["
				+ child.replaceFirst("\\{", "{\"inputIsMat\":true,\"outputIsMat\":false,") + "]}");
		// The preview result is judged against plainFrame, the same NV21 frame decoded with no
		// effect, and the save result against captureBitmap, the capture's own pixels, so each
		// predicate gets an input and output of the same size.
		if (hasLive)
			assertTrue(name + " live", does.test(plainFrame(), live(script)));
		assertTrue(name + " save", does.test(captureBitmap(), save(script)));
	}
}
