/*
 * Drives Master's live and save paths over synthetic pictures and the sample packs, and measures
 * the resulting bitmaps. One RGB picture, red and blue ramps over a green checkerboard, is turned
 * into an NV21 preview frame and a BGR capture, each with a matching plain bitmap as reference.
 * live and save run a script file through Master, while mean, luma, difference and isGray reduce
 * bitmaps to numbers for the assertions. installPacks sets the static ctx that the path and script
 * helpers read, so it must run before them. EngineFxChildrenTest reuses these helpers.
 */
package com.ralveno.middlelayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralveno.constants.StaticVariables;
import com.ralveno.filters.artistic.ImageFilterBasicArtistic;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationFx;
import com.ralveno.filters.representation.SeekBarRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationGray;
import com.ralveno.filters.representation.edit.FilterRepresentationTempreature;
import com.ralveno.middlelayer.script.FxScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.xmlParser.Pack;
import com.ralveno.xmlParser.Seekbar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

/**
 * The effect engine as the camera drives it: Master on NV21 preview frames and on the BGR capture,
 * with the sample packs of assets/root, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineMasterTest {

	/**
	 * Preview size; both are even, as the I420 and NV21 layouts need, so 64 x 48 gives a 3072-byte
	 * Y plane and 768 bytes per chroma plane.
	 */
	static final int W = 64, H = 48;
	/**
	 * Shared by every helper and by EngineFxChildrenTest; it is null until installPacks runs.
	 */
	static Context ctx;

	@BeforeClass
	public static void loadLibraries() {
		// Both native libraries must be loaded before any Mat is built or Master runs; each test
		// class that uses these helpers calls this first.
		OpenCVLoader.initDebug();
		System.loadLibrary("EditFilters");
	}

	/** The first launch's part: the assets/root tree copied into the files folder. */
	@Before
	public void installPacks() throws IOException {
		// Sets ctx on each run, so helpers see the current test's application.
		ctx = RuntimeEnvironment.getApplication();
		Path root = new File("src/main/assets/root").toPath();
		try (Stream<Path> files = Files.walk(root)) {
			// The cast lets a for-each loop walk the stream, so IOException from createDirectories
			// or copy propagates instead of being trapped in a lambda.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = ctx.getFilesDir().toPath().resolve(root.relativize(p).toString());
				// Files.walk yields a directory before its contents, so each folder exists before
				// its files are copied; REPLACE_EXISTING lets the copy run again on every test.
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** An RGB picture of rows x cols: red and blue ramps across, a green checkerboard of 4-pixel squares. */
	static Mat rgbImage(int rows, int cols) {
		// Bytes are in R, G, B order. With 64 columns, red runs 0 to 255 and blue 255 to 55 left
		// to right, while green alternates 200 and 40 every 4 pixels in x and in y. The ramps
		// divide by cols - 1, so cols must be above 1.
		Mat rgb = new Mat(rows, cols, CvType.CV_8UC3);
		byte[] data = new byte[rows * cols * 3];
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++) {
				int i = (y * cols + x) * 3;
				data[i] = (byte) (x * 255 / (cols - 1));
				data[i + 1] = (byte) ((x / 4 + y / 4) % 2 == 0 ? 200 : 40);
				data[i + 2] = (byte) (255 - x * 200 / (cols - 1));
			}
		rgb.put(0, 0, data);
		return rgb;
	}

	/** A made-up NV21 preview frame of W x H (rows H * 3 / 2). */
	static Mat nv21() {
		Mat i420 = new Mat();
		// I420 holds the Y plane, then the whole U plane, then the whole V plane.
		Imgproc.cvtColor(rgbImage(H, W), i420, Imgproc.COLOR_RGB2YUV_I420);
		byte[] src = new byte[W * H * 3 / 2], dst = new byte[src.length];
		i420.get(0, 0, src);
		// y is the Y plane length (3072) and q each chroma plane's (768). NV21 keeps Y as is, then
		// interleaves V before U, so the loop takes V from src[y + q + i] and U from src[y + i].
		int y = W * H, q = y / 4;
		System.arraycopy(src, 0, dst, 0, y);
		for (int i = 0; i < q; i++) {
			dst[y + 2 * i] = src[y + q + i];
			dst[y + 2 * i + 1] = src[y + i];
		}
		// One channel of H * 3 / 2 = 72 rows: 48 of Y, then 24 of interleaved V and U.
		Mat frame = new Mat(H * 3 / 2, W, CvType.CV_8UC1);
		frame.put(0, 0, dst);
		return frame;
	}

	/** The frame as the camera would show it with no effect. */
	static Bitmap plainFrame() {
		Mat rgba = new Mat();
		// Decodes the same NV21 frame that live feeds Master, so conversion rounding matches on
		// both sides of a comparison.
		Imgproc.cvtColor(nv21(), rgba, Imgproc.COLOR_YUV420sp2RGBA);
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(rgba, b);
		return b;
	}

	/** A BGR capture of 60 x 80 (portrait), as SavePhotoTask hands it over. */
	static Mat capture() {
		Mat bgr = new Mat();
		// 80 rows by 60 columns, a portrait picture, with channels swapped to BGR.
		Imgproc.cvtColor(rgbImage(80, 60), bgr, Imgproc.COLOR_RGB2BGR);
		return bgr;
	}

	static Bitmap captureBitmap() {
		Mat rgba = new Mat();
		// The capture's own pixels as an RGBA bitmap, the reference for save results.
		Imgproc.cvtColor(capture(), rgba, Imgproc.COLOR_BGR2RGBA);
		Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(rgba, b);
		return b;
	}

	static String pack(String effect) {
		// Example: pack("Mono/Gray") gives <files>/Live/FXLive/Mono/Gray/script.txt, a file
		// installPacks copies.
		return ctx.getFilesDir() + "/Live/FXLive/" + effect + "/script.txt";
	}

	static String writeScript(String json) throws IOException {
		// Each call makes a new uniquely named file in the files folder, so tests can write
		// several scripts without clashes.
		File f = File.createTempFile("script", ".txt", ctx.getFilesDir());
		try (FileWriter w = new FileWriter(f)) {
			w.write(json);
		}
		return f.getPath();
	}

	static Bitmap live(Master m, String path, int value, String name) throws Exception {
		// With no name, no progress method is passed, so value reaches no slider; with a name,
		// "progressChange" applies value to that slider. The result is copied into an immutable
		// ARGB_8888 bitmap.
		return m.executeLive(nv21(), value, name, path, ctx, name == null ? null : "progressChange", "execute", W, H).copy(Bitmap.Config.ARGB_8888, false);
	}

	static Bitmap live(String path) throws Exception {
		// A fresh Master, value -1000 and no slider name: the form used here to run a script at
		// its own settings.
		return live(new Master(), path, -1000, null);
	}

	static Bitmap save(String path) throws Exception {
		Mat input = capture();
		// Runs in "save" mode at the capture's own size, then checks that the result is a mutable
		// 60 x 80 ARGB_8888 bitmap.
		Bitmap b = new Master().executeLive(input, -100, null, path, ctx, null, "save", input.width(), input.height());
		assertTrue(b.isMutable());
		assertEquals(60, b.getWidth());
		assertEquals(80, b.getHeight());
		assertEquals(Bitmap.Config.ARGB_8888, b.getConfig());
		return b;
	}

	/** Mean of channel c (0 red, 1 green, 2 blue, 3 saturation as max - min) over a window. */
	static double mean(Bitmap b, int c, int x0, int y0, int x1, int y1) {
		// The window is half open, [x0, x1) by [y0, y1). An empty window divides 0 by 0 and gives
		// NaN, which fails any comparison.
		double sum = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++) {
				int p = b.getPixel(x, y), r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
				sum += c == 0 ? r : c == 1 ? g : c == 2 ? bl : Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl));
			}
		return sum / ((x1 - x0) * (y1 - y0));
	}

	static double mean(Bitmap b, int c) {
		return mean(b, c, 0, 0, b.getWidth(), b.getHeight());
	}

	static double luma(Bitmap b, int x0, int y0, int x1, int y1) {
		// A plain average of the three channel means with no weighting. On a grey bitmap it equals
		// any one channel.
		return (mean(b, 0, x0, y0, x1, y1) + mean(b, 1, x0, y0, x1, y1) + mean(b, 2, x0, y0, x1, y1)) / 3;
	}

	static double difference(Bitmap a, Bitmap b) {
		// Shifts 0, 8 and 16 pick blue, green and red from each ARGB int and skip alpha, so the
		// result is the mean absolute difference per channel, 0 to 255. b must be at least as
		// large as a. Example: a bitmap compared with itself gives 0, which the tests assert with
		// delta 0 for exact matches.
		double sum = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				for (int s = 0; s < 24; s += 8)
					sum += Math.abs(((a.getPixel(x, y) >> s) & 0xff) - ((b.getPixel(x, y) >> s) & 0xff));
		return sum / (a.getWidth() * a.getHeight() * 3);
	}

	/**
	 * A tolerance of 1 absorbs rounding in colour conversions. Only R - G and G - B are checked,
	 * so R and B may differ by up to 2.
	 */
	static boolean isGray(Bitmap b) {
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.green(p)) > 1 || Math.abs(Color.green(p) - Color.blue(p)) > 1) return false;
			}
		return true;
	}

	/** Each sample effect changes the preview frame the way it says. */
	@Test
	public void sampleEffectsChangeThePreviewFrame() throws Exception {
		// Every effect below is compared with this plain frame or with the gray result.
		Bitmap plain = plainFrame();
		Bitmap gray = live(pack("Mono/Gray"));
		assertTrue(isGray(gray));
		assertTrue(difference(gray, plain) > 10);

		Bitmap noir = live(pack("Mono/Noir"));
		assertTrue(isGray(noir));
		// The top-left 8 x 8 window must be darker than Gray's while the centre 8 x 8 (x 28 to 35,
		// y 20 to 27) stays within 3, so Noir darkens the corner and not the whole frame.
		assertTrue(luma(noir, 0, 0, 8, 8) < luma(gray, 0, 0, 8, 8) - 5);
		assertEquals(luma(gray, 28, 20, 36, 28), luma(noir, 28, 20, 36, 28), 3);

		Bitmap silver = live(pack("Mono/Silver"));
		assertTrue(isGray(silver));
		assertTrue(difference(silver, gray) > 2);

		Bitmap warm = live(pack("Art/Warm"));
		assertTrue(mean(warm, 0) > mean(plain, 0) + 15);
		assertTrue(mean(warm, 2) < mean(plain, 2) - 15);

		Bitmap pop = live(pack("Art/Pop"));
		assertTrue(mean(pop, 3) > mean(plain, 3) + 10);

		Bitmap tint = live(pack("Art/Tint"));
		// The red-minus-blue gap must grow by more than 10, a shift of hue rather than of
		// brightness.
		assertTrue(mean(tint, 0) - mean(tint, 2) > mean(plain, 0) - mean(plain, 2) + 10);

		Bitmap faded = live(pack("Vintage/Faded"));
		assertTrue(luma(faded, 0, 0, 6, 6) < luma(plain, 0, 0, 6, 6) - 10);

		Bitmap smooth = live(pack("Vintage/Smooth"));
		assertTrue(difference(smooth, plain) > 5);

		Bitmap film = live(pack("Retro/Film"));
		// First proves the plain frame's left strip, x 0 to 1 and y 20 to 27, has almost no red,
		// as the ramp starts at 0. Film's reading above 20 there then shows it lifted that strip.
		assertTrue(mean(plain, 0, 0, 20, 2, 28) < 10);
		assertTrue(mean(film, 0, 0, 20, 2, 28) > 20);
		assertTrue(mean(film, 2) < mean(plain, 2) - 10);
	}

	/** Art/Pop's vibrance lifts a weak colour and leaves a grey grey. */
	@Test
	public void popKeepsGreysAndLiftsWeakColours() throws Exception {
		// A 60 x 80 grey picture at 200. Columns 30 to 59 are set to BGR (150, 160, 180), i.e. R
		// 180, G 160, B 150, a weak colour with saturation 30.
		Mat bgr = new Mat(80, 60, CvType.CV_8UC3, new Scalar(200, 200, 200));
		bgr.submat(0, 80, 30, 60).setTo(new Scalar(150, 160, 180));
		// Passes the BGR Mat straight to "save" mode at 60 x 80, width first.
		Bitmap pop = new Master().executeLive(bgr, -100, null, pack("Art/Pop"), ctx, null, "save", 60, 80);
		// The left 20 columns must stay grey, and the right 20 must rise above 36 from their input
		// saturation of 30.
		assertTrue(isGray(Bitmap.createBitmap(pop, 0, 0, 20, 80)));
		assertTrue(mean(pop, 3, 40, 0, 60, 80) > 36);
	}

	/** The default script shows the plain frame; a slider change by name changes the next frame. */
	@Test
	public void defaultScriptAndSliders() throws Exception {
		// The default script must reproduce the plain frame exactly, hence delta 0.
		assertEquals(0, difference(live(ctx.getFilesDir() + "/Resources/fx_live_default.txt"), plainFrame()), 0);

		Master m = new Master();
		// One Master across these calls, so each slider change carries into the following frames.
		Bitmap first = live(m, pack("Art/Warm"), -1000, null);
		// "warmth" here and "Warmth" below both change the slider, so the name match must ignore
		// case.
		Bitmap cold = live(m, pack("Art/Warm"), 0, "warmth");
		Bitmap still = live(m, pack("Art/Warm"), -1000, null);
		Bitmap hot = live(m, pack("Art/Warm"), 100, "Warmth");
		assertTrue(mean(cold, 0) < mean(first, 0) - 10);
		// A call with no slider name keeps the last setting, so still equals cold exactly.
		assertEquals(0, difference(cold, still), 0);
		assertTrue(mean(hot, 0) > mean(first, 0) + 10);
		// An unknown slider name changes nothing, so the frame stays equal to hot.
		assertEquals(0, difference(live(m, pack("Art/Warm"), 50, "Unknown"), hot), 0);

		// "opacity" arrives as 0..255 and spans the whole range of its slider.
		Master tint = new Master();
		Bitmap initial = live(tint, pack("Art/Tint"), -1000, null);
		// At 128 the frame equals the starting one; 255 and 0 then push blue past it on each side.
		assertEquals(0, difference(live(tint, pack("Art/Tint"), 128, "opacity"), initial), 0);
		Bitmap full = live(tint, pack("Art/Tint"), 255, "opacity");
		Bitmap none = live(tint, pack("Art/Tint"), 0, "opacity");
		assertTrue(mean(full, 2) < mean(initial, 2) - 10 && mean(initial, 2) < mean(none, 2) - 10);
		// Frees each Master's live state once the test is done with it.
		m.releaseLive();
		tint.releaseLive();
	}

	/** The capture gets the effect at full size, in a new mutable bitmap. */
	@Test
	public void saveAppliesTheEffectToTheCapture() throws Exception {
		Bitmap input = captureBitmap();
		// The default script must save the capture unchanged.
		assertEquals(0, difference(save(ctx.getFilesDir() + "/Resources/fx_live_default.txt"), input), 0);
		Bitmap warm = save(pack("Art/Warm"));
		assertTrue(mean(warm, 0) > mean(input, 0) + 15);
		assertTrue(mean(warm, 2) < mean(input, 2) - 15);
		assertTrue(isGray(save(pack("Mono/Noir"))));
		Bitmap faded = save(pack("Vintage/Faded"));
		assertTrue(luma(faded, 0, 0, 6, 6) < luma(input, 0, 0, 6, 6) - 10);
		assertTrue(mean(save(pack("Retro/Film")), 2) < mean(input, 2) - 10);
		// Read after the saves above; it is a static field of Master.
		assertEquals(3, Master.maxBitmapsRequired);
	}

	/** levelCode2 picks the script type of each Fx child (unknown children are left out) and of a script that is not an Fx. */
	@Test
	public void levelCodesPickTheScriptType() throws Exception {
		// An Fx with three children whose middle code 4242 is unknown, so two representations
		// remain, in script order. The first child's outputIsMat true must survive, and the
		// temperature value 40 must be read.
		String fx = writeScript("{\"levelCode2\":3001,\"inputIsMat\":true,\"scriptObjects\":[{\"levelCode2\":2001,\"inputIsMat\":true,"
				+ "\"outputIsMat\":true},{\"levelCode2\":4242},{\"levelCode2\":1007,\"tempreature\":{\"name\":\"t\",\"value\":40,\"minimum\":0,"
				+ "\"maximum\":60}}]}");
		FilterRepresentationFx rep = (FilterRepresentationFx) new JsonParser<FxScriptObject>().DeSerialize(fx, FxScriptObject.class)
				.getFilterRepresentation(ctx);
		assertEquals(2, rep.getFilterReps().size());
		assertTrue(rep.getFilterReps().get(0) instanceof FilterRepresentationGray);
		assertTrue(rep.getFilterReps().get(0).outputIsMat);
		assertEquals(40, ((FilterRepresentationTempreature) rep.getFilterReps().get(1)).getAmount().getValue());

		// Scripts that are not an Fx run through Master too.
		assertTrue(isGray(live(writeScript("{\"levelCode2\":2001,\"inputIsMat\":true}"))));
		// A script that is not an Fx, run through save and measured with the checkerboard edge
		// score.
		String median = writeScript("{\"levelCode2\":1012,\"diameter\":{\"value\":9,\"minimum\":1,\"maximum\":21}}");
		assertTrue(EngineFxChildrenTest.edges(save(median)) < EngineFxChildrenTest.edges(captureBitmap()) - 4);
	}

	/** A missing or unknown script leaves the camera showing (and saving) the plain picture. */
	@Test
	public void missingScriptGivesThePlainPicture() throws Exception {
		Bitmap plain = plainFrame();
		Master m = new Master();
		// The files-folder path with "null" appended, a file the install does not create; a slider
		// change on it must still give the plain frame.
		assertEquals(0, difference(live(m, ctx.getFilesDir() + "null", -1000, null), plain), 0);
		assertEquals(0, difference(live(m, ctx.getFilesDir() + "null", 30, "Warmth"), plain), 0);
		// A readable script whose levelCode2 matches no known type.
		assertEquals(0, difference(live(writeScript("{\"levelCode2\":9}")), plain), 0);
		assertEquals(0, difference(save(ctx.getFilesDir() + "/nothing.txt"), captureBitmap()), 0);
	}

	/** Sketch draws dark pencil lines along edges and leaves flat areas white. */
	@Test
	public void sketchDrawsPencilLines() {
		// An 80 x 80 grey field at 220 with a filled rectangle at 60 (thickness -1 fills) from
		// (20, 20) to (59, 59).
		Mat gray = new Mat(80, 80, CvType.CV_8UC1, new Scalar(220));
		Imgproc.rectangle(gray, new Point(20, 20), new Point(59, 59), new Scalar(60), -1);
		Mat sketch = new Mat(80, 80, CvType.CV_8UC1), pencil = new Mat(80, 80, CvType.CV_8UC1, new Scalar(255));
		new ImageFilterBasicArtistic().sketch(gray, sketch, pencil, pencil, pencil, pencil, 128, 100, 200, 120, 180, 10, 5, 5);
		// Mat.get takes (row, col): (5, 5) lies in the flat background and (40, 40) in the flat
		// inside, both near white. (40, 21) sits one column inside the rectangle's left edge and
		// must be dark.
		assertTrue(sketch.get(5, 5)[0] > 240);
		assertTrue(sketch.get(40, 40)[0] > 240);
		assertTrue(sketch.get(40, 21)[0] < 180);
	}

	/** The capture comes back as BGR, scaled down past MAX_CAMERA_SAVE_SIZE squared pixels only. */
	@Test
	public void captureIsLoadedWithinTheSaveLimit() {
		String small = ctx.getFilesDir() + "/small.jpg", big = ctx.getFilesDir() + "/big.jpg";
		// The small file holds the 60 x 80 capture. The big one is 1800 wide by 1600 high, 2880000
		// pixels, with BGR (10, 20, 200).
		Highgui.imwrite(small, capture());
		Highgui.imwrite(big, new Mat(1600, 1800, CvType.CV_8UC3, new Scalar(10, 20, 200)));
		Mat loaded = BitmapUtils.getCalibratedHDMat4Camera(2, small, ctx);
		assertEquals(60, loaded.cols());
		assertEquals(80, loaded.rows());
		assertEquals(3, loaded.channels());
		Mat scaled = BitmapUtils.getCalibratedHDMat4Camera(2, big, ctx);
		int limit = StaticVariables.MAX_CAMERA_SAVE_SIZE;
		// The scaled result must fit in limit squared pixels yet stay wider than 1000, so it is
		// scaled rather than replaced with a tiny picture.
		assertTrue(scaled.cols() * scaled.rows() <= limit * limit && scaled.cols() > 1000);
		// Index 2 of a BGR pixel is red, so reading 200 there within 3 confirms the BGR order.
		assertEquals(200, scaled.get(100, 100)[2], 3);
		// A missing file gives an empty Mat.
		assertTrue(BitmapUtils.getCalibratedHDMat4Camera(2, ctx.getFilesDir() + "/none.jpg", ctx).empty());
	}

	/**
	 * The sample packs: the four pack ids with their locks, every effect's script read with all its
	 * children, and every slider pack.xml lists found by name in the script at the same default.
	 */
	@Test
	public void samplePacksMatchTheirScripts() throws Exception {
		Map<String, Boolean> locks = new HashMap<String, Boolean>();
		int effects = 0, sliders = 0;
		// Each folder under Live/FXLive is a pack with its own pack.xml, and each subfolder is an
		// effect with its own pack.xml and script.txt.
		for (File folder : new File(ctx.getFilesDir(), "Live/FXLive").listFiles()) {
			Pack pack = new Persister().read(Pack.class, new File(folder, "pack.xml"));
			locks.put(pack.getPack_id(), pack.getOnclick().isIs_locked());
			for (File effectFolder : folder.listFiles(File::isDirectory)) {
				Pack effect = new Persister().read(Pack.class, new File(effectFolder, "pack.xml"));
				String script = ctx.getFilesDir() + effect.getScript_path();
				assertEquals(script, new File(effectFolder, "script.txt").getPath());
				FilterRepresentationFx rep = (FilterRepresentationFx) new JsonParser<FxScriptObject>().DeSerialize(script, FxScriptObject.class)
						.getFilterRepresentation(ctx);
				// Splitting on "levelCode2" gives one more piece than its occurrences, and one
				// occurrence is the Fx's own. Example: an Fx with 3 children has 4 occurrences, 5
				// pieces, 5 - 2 = 3 children. The count only matches when every child is
				// recognised.
				assertEquals(script, new String(Files.readAllBytes(new File(script).toPath())).split("\"levelCode2\"").length - 2,
						rep.getFilterReps().size());
				effects++;
				int listed = effect.getOnclick().getList_of_seekbars() == null ? 0 : effect.getOnclick().getList_of_seekbars().size();
				assertEquals(effect.getOnclick().getNumber_of_seekbars(), listed);
				for (int i = 0; i < listed; i++) {
					Seekbar seekbar = effect.getOnclick().getList_of_seekbars().get(i);
					SeekBarRepresentation found = null;
					for (FilterRepresentation child : rep.getFilterReps())
						if (child.getSeekbarRepList() != null)
							for (SeekBarRepresentation s : child.getSeekbarRepList())
								if (s.getName().equalsIgnoreCase(seekbar.getSeekbar_name())) found = s;
					assertNotNull(script + " " + seekbar.getSeekbar_name(), found);
					// Opacity defaults are on a 0..255 scale, all others on 0..100. In integer
					// arithmetic, a slider from 0 to 60 with default 50 must hold 0 + 60 * 50 /
					// 100 = 30.
					int range = seekbar.getSeekbar_name().equalsIgnoreCase("opacity") ? 255 : 100;
					assertEquals(found.getMinimum() + (found.getMaximum() - found.getMinimum()) * seekbar.getDefault_value() / range, found.getValue());
					sliders++;
				}
			}
		}
		// Pack ids are map keys, so two folders with the same id would count once here.
		assertEquals(4, locks.size());
		assertTrue(locks.get("camera_vintage") && locks.get("camera_retro") && !locks.get("camera_mono") && !locks.get("camera_art"));
		assertEquals(9, effects);
		assertEquals(6, sliders);
	}
}
