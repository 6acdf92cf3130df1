// Stand-in for org.opencv.android.Utils of OpenCV's Android SDK, which no registry serves for both
// processors: converts between Bitmaps and RGBA Mats through the Bitmap's own pixel calls.
package org.opencv.android;

import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import android.graphics.Bitmap;

public class Utils {

	/** Fills mat with the bitmap's pixels as RGBA (CV_8UC4). */
	public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			rgba[4 * i] = (byte) (c >> 16);
			rgba[4 * i + 1] = (byte) (c >> 8);
			rgba[4 * i + 2] = (byte) c;
			rgba[4 * i + 3] = (byte) (c >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		bitmapToMat(bmp, mat, false);
	}

	/**
	 * Writes a gray, RGB or RGBA Mat of the bitmap's size into the bitmap. As the native SDK does, it
	 * writes the bitmap's memory directly, so immutable bitmaps are written too.
	 */
	public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
		if (mat.rows() != bmp.getHeight() || mat.cols() != bmp.getWidth())
			throw new IllegalArgumentException("Mat and Bitmap differ in size");
		Mat rgba = mat;
		if (mat.channels() == 1) {
			rgba = new Mat();
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
		} else if (mat.channels() == 3) {
			rgba = new Mat();
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
		}
		byte[] px = new byte[(int) rgba.total() * 4];
		rgba.get(0, 0, px);
		if (rgba != mat)
			rgba.release();
		boolean swap = storesBgra();
		for (int i = 0; i < px.length; i += 4) {
			int a = px[i + 3] & 0xff;
			if (a != 255) { // the bitmap stores premultiplied colours
				for (int k = 0; k < 3; k++)
					px[i + k] = (byte) ((px[i + k] & 0xff) * a / 255);
			}
			if (swap) {
				byte r = px[i];
				px[i] = px[i + 2];
				px[i + 2] = r;
			}
		}
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(px));
	}

	private static Boolean bgra;

	/**
	 * Whether the bitmap memory holds B, G, R, A bytes (the host's graphics library on the JVM)
	 * rather than Android's R, G, B, A.
	 */
	private static synchronized boolean storesBgra() {
		if (bgra == null) {
			Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			probe.copyPixelsFromBuffer(ByteBuffer.wrap(new byte[] { (byte) 255, 0, 0, (byte) 255 }));
			bgra = probe.getPixel(0, 0) == 0xff0000ff;
			probe.recycle();
		}
		return bgra;
	}

	public static void matToBitmap(Mat mat, Bitmap bmp) {
		matToBitmap(mat, bmp, false);
	}
}
