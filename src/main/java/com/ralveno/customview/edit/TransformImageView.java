/*
 * Rotates and flips a bitmap by building up one Matrix, then writes the result to cached image
 * files. SetBitmap keeps the source and init shows a mutable copy of it. Each setModeButton call
 * adds a turn or a mirror to the matrix and redraws the whole source through it. Apply scales the
 * preview to fit the screen area left after a height derived from the screen width and the ad view
 * height, then writes it as input.png. It also stores the view size in preferences and applies the
 * same matrix to the calibrated HD Mat before writing input_hd.png.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.utils.BitmapUtils;

import java.io.File;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class TransformImageView extends CustomViewEdit {

	public TransformImageView(Context context) {
		super(context);

	}

	/**
	 * Holds every rotation and flip made since the last Revert. release sets it to null, so no
	 * mode call or Apply may follow release.
	 */
	Matrix matrix = new Matrix();

	/**
	 * mBitmap is never transformed; mBitmapCopy is the current preview and the image Apply reads.
	 */
	private Bitmap mBitmap, mBitmapCopy;

	private final String MODE_ROTATELEFT = "RotateLeft";
	private final String MODE_ROTATERIGHT = "RotateRight";
	private final String MODE_FLIPX = "FlipVertical";
	private final String MODE_FLIPY = "FlipHorizontal";

	@Override
	public void Revert() {
		this.init(null);
		matrix.reset();
	}

	@Override
	public boolean release() {
		super.release();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mBitmapCopy != null) {
			mBitmapCopy.recycle();
			mBitmapCopy = null;
		}
		matrix = null;
		return true;
	}

	@Override
	public boolean Apply() throws HDException {

		try {
			Mat lower_mat = new Mat();
			Utils.bitmapToMat(mBitmapCopy, lower_mat);
			mBitmapCopy.recycle();
			mBitmapCopy = null;

			int reqWidth, reqHeight;

			reqWidth = StaticVariables.screenWidth;
			double forGoneHeight = (0.226 * StaticVariables.screenWidth)
					+ (StaticVariables.screenWidth / 12)
					+ (StaticVariables.screenWidth / 28);
			reqHeight = StaticVariables.screenHeight
					- (int) forGoneHeight - StaticVariables.adViewHeight;

			// The image keeps its aspect ratio. For example, an 800x1200 preview has ratio 1.5, so
			// on a 1080-wide box it first gets height 1620. If reqHeight is 1400, that is too
			// tall, so height becomes 1400 and width becomes (int)(1400 / 1.5) = 933.
			double ratio = (double) lower_mat.height() / lower_mat.width();
			Size s = new Size();
			s.width = reqWidth;
			s.height = (int) (reqWidth * ratio);
			if (s.height > reqHeight) {
				s.height = reqHeight;
				s.width = (int) (reqHeight / ratio);
			}

			Imgproc.resize(lower_mat, lower_mat, s);
			// Bitmaps convert to RGBA Mats while imwrite expects BGR channel order, so the
			// channels are swapped before writing. The HD path below converts BGR to RGBA for the
			// Bitmap, then swaps back before its own write.
			Imgproc.cvtColor(lower_mat, lower_mat, Imgproc.COLOR_RGBA2BGRA);

			Highgui.imwrite(getContext().getCacheDir() + File.separator
					+ "input.png", lower_mat);

			SharedPreferences kohliSharedPref = getContext()
					.getSharedPreferences("kohliSharedPref", Context.MODE_PRIVATE);

			// Stores the written size divided by scaleDownFactor, the same scaling init uses for
			// its layout.
			SharedPreferences.Editor editor = kohliSharedPref.edit();
			
			editor.putInt("workspaceImageViewWidth",
					(int) (lower_mat.width() / StaticVariables.scaleDownFactor));
			editor.putInt("workspaceImageViewHeight",
					(int) (lower_mat.height() / StaticVariables.scaleDownFactor));
			editor.apply();
			lower_mat.release();
			lower_mat = new Mat();
			Mat input_hd = BitmapUtils.getCalibratedHDMat(2, getContext());
			Imgproc.cvtColor(input_hd, input_hd, Imgproc.COLOR_BGR2RGBA);

			Bitmap input = Bitmap.createBitmap(input_hd.width(),
					input_hd.height(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(input_hd, input);
			input_hd.release();

			// Applies the accumulated matrix to the full HD image so that it matches the preview.
			// The filter flag (true) smooths the resampling.
			input = Bitmap.createBitmap(input, 0, 0, input.getWidth(),
					input.getHeight(), matrix, true);

			Mat hd = new Mat();
			Utils.bitmapToMat(input, hd);
			input.recycle();

			Imgproc.cvtColor(hd, hd, Imgproc.COLOR_RGBA2BGRA);

			Highgui.imwrite(getContext().getCacheDir() + File.separator
					+ "input_hd.png", hd);
			hd.release();
			return true;

		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException();
		}

	}

	@Override
	public void SetBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public boolean init(String scriptAddress) {
		mBitmapCopy = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (mBitmapCopy.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmapCopy.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		this.setImageBitmap(mBitmapCopy);
		this.setLayoutParams(mainImageParams);
		this.invalidate();
		return true;
	}

	public void changeImage() {

		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (mBitmapCopy.getWidth() / StaticVariables.scaleDownFactor),
				(int) (mBitmapCopy.getHeight() / StaticVariables.scaleDownFactor));
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		this.setImageBitmap(mBitmapCopy);
		this.setLayoutParams(mainImageParams);
	}

	@Override
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekbarActionType) throws HDException {
		float scaledValue = ((float) (seekbarValue - 50) * 30f) / 50f;

		return true;
	}

	@Override
	public int[] setModeButton(String modeName) {

		// Each mode adds to the matrix and renders from the untouched mBitmap, never from the
		// previous copy, so turns add up without repeated resampling: two RotateLeft calls give a
		// -180 degree turn. Names are compared without case, unknown names change nothing, and
		// every path returns null.
		if (modeName.equalsIgnoreCase(MODE_ROTATELEFT)) {
			matrix.postRotate(-90);
			mBitmapCopy = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
			changeImage();
		}

		else if (modeName.equalsIgnoreCase(MODE_ROTATERIGHT)) {
			matrix.postRotate(90);
			mBitmapCopy = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
			changeImage();

		}

		else if (modeName.equalsIgnoreCase(MODE_FLIPX)) {

			// FlipVertical negates y, mirroring top to bottom; FlipHorizontal below negates x.
			matrix.postScale(1, -1);
			mBitmapCopy = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
			changeImage();
		}

		else if (modeName.equalsIgnoreCase(MODE_FLIPY)) {
			matrix.postScale(-1, 1);
			mBitmapCopy = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
			changeImage();

		}

		return null;
	}
}
