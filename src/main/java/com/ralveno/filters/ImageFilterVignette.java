/*
 * Tints the image with a three-colour radial gradient composed through the representation's
 * PorterDuff mode. applyFilter draws onto the given bitmap, or onto an image read from file, and
 * can write the result out. save goes from a BGR Mat to a bitmap and back. applyFilterLive copies
 * each frame into one reused bitmap. init must run first to set filterRep and the size, and mInput
 * is a scratch Mat shared by every path.
 */
package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationVignette;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Paints a radial gradient over the image with the representation's PorterDuff mode: colorLow at
 * the centre, colorMid at hardness percent of half the diagonal, colorHigh at the corners.
 */
public class ImageFilterVignette implements ImageFilter {

	private FilterRepresentationVignette filterRep;
	private int mWidth, mHeight;
	private Mat mInput = new Mat();
	private Bitmap mInputBitmap = null;

	public ImageFilterVignette() {
	}

	/** Draws the vignette onto a mutable bitmap. */
	private void drawVignette(Bitmap target) {
		float w = target.getWidth(), h = target.getHeight();
		// Half the diagonal puts the last gradient stop exactly at the corners; for a 300 x 400
		// bitmap the radius is 250.
		float radius = (float) Math.sqrt(w * w + h * h) / 2;
		// Hardness is a percent, clamped so the middle stop stays strictly between the end stops:
		// hardness 0 gives 0.01 and 150 gives 0.99.
		float mid = Math.max(0.01f, Math.min(0.99f, filterRep.getHardness().getValue() / 100f));
		Paint paint = new Paint();
		paint.setShader(new RadialGradient(w / 2, h / 2, radius, new int[] { filterRep.getColorLow(), filterRep.getColorMid(),
				filterRep.getColorHigh() }, new float[] { 0, mid, 1 }, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(filterRep.getMode()));
		// Canvas needs a mutable bitmap, so each caller passes one it created or allocated.
		new Canvas(target).drawRect(0, 0, w, h, paint);
	}

	@Override
	public Bitmap applyFilter(Bitmap bitmap) throws HDException {
		Bitmap target = bitmap;
		if (filterRep.getInputImage() != null) {
			mInput = Highgui.imread(filterRep.getInputImage(), Highgui.CV_LOAD_IMAGE_COLOR);
			// imread gives BGR, but matToBitmap expects RGBA for an ARGB_8888 bitmap.
			Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_BGR2RGBA);
			target = Bitmap.createBitmap(mInput.cols(), mInput.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(mInput, target);
		}
		drawVignette(target);
		if (filterRep.getOutputImage() != null) {
			Utils.bitmapToMat(target, mInput);
			// bitmapToMat gives RGBA, which imwrite would save with red and blue swapped.
			Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGR);
			Highgui.imwrite(filterRep.getOutputImage(), mInput);
		}
		// Frees the native pixels; later cvtColor and bitmapToMat calls reallocate mInput as
		// needed.
		mInput.release();
		return bitmap;
	}

	@Override
	public Mat save(Mat input) throws HDException {
		// BGR in and out, through a bitmap of the Mat's size.
		Bitmap target = Bitmap.createBitmap(input.cols(), input.rows(), Bitmap.Config.ARGB_8888);
		Imgproc.cvtColor(input, mInput, Imgproc.COLOR_BGR2RGBA);
		Utils.matToBitmap(mInput, target);
		drawVignette(target);
		Utils.bitmapToMat(target, mInput);
		Imgproc.cvtColor(mInput, input, Imgproc.COLOR_RGBA2BGR);
		mInput.release();
		target.recycle();
		return input;
	}

	@Override
	public Object applyFilterLive(Object input) throws HDException {
		// Allocated once at the init size, so every live frame must be mWidth x mHeight for
		// matToBitmap.
		if (mInputBitmap == null) {
			mInputBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		}
		if (input instanceof Bitmap) {
			// Drawing copies the frame, leaving the caller's bitmap unchanged.
			new Canvas(mInputBitmap).drawBitmap((Bitmap) input, 0, 0, null);
		} else {
			Utils.matToBitmap((Mat) input, mInputBitmap);
		}
		drawVignette(mInputBitmap);
		if (filterRep.outputIsMat) {
			Utils.bitmapToMat(mInputBitmap, mInput);
			// Drops alpha to give three channels; the returned Mat is mInput, overwritten by the
			// next frame.
			Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2RGB);
			return mInput;
		}
		return mInputBitmap;
	}

	@Override
	public boolean init(int width, int height, FilterRepresentation filter, Context context) {
		mWidth = width;
		mHeight = height;
		// Throws ClassCastException for any other representation type.
		filterRep = (FilterRepresentationVignette) filter;
		return true;
	}

	@Override
	public boolean initLive(int width, int height, FilterRepresentation filter, Context context) {
		return init(width, height, filter, context);
	}

	@Override
	public boolean release() {
		mInput.release();
		return true;
	}

	@Override
	public boolean releaseLive() {
		mInput.release();
		if (mInputBitmap != null) {
			mInputBitmap.recycle();
			// Nulled so a later live frame allocates a fresh bitmap.
			mInputBitmap = null;
		}
		return true;
	}
}
