package com.ralveno.filters.artistic;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * The drawing steps of the artistic filters.
 */
public class ImageFilterBasicArtistic {

	public ImageFilterBasicArtistic() {
	}

	/**
	 * Draws a pencil sketch of the 8-bit gray image into sketch (8-bit, same size): a colour dodge
	 * of the image by its blurred negative (blur of gaussianR, sigma), then pencil1's strokes
	 * multiplied in at alpha/255 where pencil1 has the image's size. brightness (100 = as is)
	 * scales the result. The other values tune effects this version does not draw.
	 */
	public void sketch(Mat gray, Mat sketch, Mat pencil1, Mat pencil2, Mat pencil3, Mat pencil4, int alpha, int brightness,
			int levelAdjust, int threshold, int thickness, int quality, int gaussianR, int sigma) {
		int size = 2 * Math.max(gaussianR, 1) + 1;
		Mat negative = new Mat();
		Core.bitwise_not(gray, negative);
		Imgproc.GaussianBlur(negative, negative, new Size(size, size), sigma);
		Core.bitwise_not(negative, negative);
		// dodge: gray * 256 / (255 - blurred negative); white where the divisor is 0
		Core.divide(gray, negative, sketch, 256);
		if (pencil1.size().equals(gray.size()) && pencil1.type() == gray.type()) {
			Mat strokes = new Mat();
			Core.multiply(sketch, pencil1, strokes, 1 / 255.0);
			Core.addWeighted(sketch, 1 - alpha / 255.0, strokes, alpha / 255.0, 0, sketch);
			strokes.release();
		}
		Core.multiply(sketch, new Scalar(brightness / 100.0), sketch);
		negative.release();
	}
}
