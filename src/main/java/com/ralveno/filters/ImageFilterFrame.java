/*
 * Applies a frame overlay by blending a mask image into the picture through a channel blend
 * filter. The constructor picks the portrait or landscape mask from the FilterRepresentationFrame,
 * copies it into the cache directory as mask_overlay plus the mask's extension, and builds a
 * FilterRepresentationChannelBlend that points at that copy. applyFilter and save hand the work to
 * the resulting ImageFilterChannelBlend. setRotation and setFlip rewrite the cached mask file in
 * place and then call releaseMask on the blend mode, while the live preview methods do nothing
 * here.
 */
package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.channelblend.ChannelBlend;
import com.ralveno.filters.edit.channelblend.ImageFilterChannelBlend;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationFrame;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;
import com.ralveno.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.opencv.core.Mat;

public class ImageFilterFrame implements ImageFilter {
	private FilterRepresentationFrame filterRep;
	Mat										mInput						= new Mat();
	Mat										mask						= new Mat();
	String									mName						= "Mask";
	Context									context;
	FilterRepresentationChannelBlend		blendRep;
	ImageFilterChannelBlend					blendFilter;
	static String							TAG							= "Image Filter Mask";
	/**
	 * Name of the cached mask copy inside the cache directory, set in the constructor; setRotation
	 * and setFlip read and overwrite the file it names.
	 */
	String									outFileName;

	int										mWidth;
	int										mHeight;

	/**
	 * Has to run before any other call, since it creates blendRep and blendFilter; if copying the
	 * mask throws, it returns early and leaves both null and mWidth, mHeight and context unset.
	 */
	public ImageFilterFrame(int width, int height, FilterRepresentationFrame f, Context c) {
		this.filterRep = f;

		new File(FileUtils.GetCacheDir(c) + "/" + outFileName).delete();

		String filename;
		// Square sizes count as portrait: 1080x1920 and 1000x1000 both take the portrait mask,
		// while 1920x1080 takes the landscape one.
		if (height >= width) {
			filename = filterRep.getPortraitMask();
		} else {
			filename = filterRep.getLandscapeMask();
		}
		// The extension keeps its dot, so a mask named frame.png gives .png and an outFileName of
		// mask_overlay.png; a name with no dot makes lastIndexOf return -1 and substring throw.
		String ext = filename.substring(filename.lastIndexOf('.'));
		outFileName = "mask_overlay" + ext;

		File inFile = new File(FileUtils.GetResourceDir(c) + filename);
		File outFile = new File(c.getCacheDir() + "/" + outFileName);
		try {
			FileUtils.copyFile(new FileInputStream(inFile), new FileOutputStream(outFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// The blend reads its mask from the cache copy rather than the resource file, so
		// setRotation and setFlip can change the mask without touching the resource.
		blendRep = new FilterRepresentationChannelBlend("ChannelBlend", filterRep.getBlendMode(), c.getCacheDir() + "/" + outFileName,
				filterRep.getAlpha());
		blendFilter = new ImageFilterChannelBlend(width, height, blendRep, c);
		mWidth = width;
		mHeight = height;
		context = c;
	}

	@Override
	public Bitmap applyFilter(Bitmap bmp) throws HDException {
		return blendFilter.applyFilter(bmp);
	}

	public Mat save(Mat mInput) throws HDException {
		return blendFilter.save(mInput);
	}

	/**
	 * Only refreshes the stored fields; blendRep and blendFilter built by the constructor are
	 * kept, so a new representation passed here does not change what applyFilter blends.
	 */
	@Override
	public boolean init(int width, int height, FilterRepresentation filter, Context context) {
		this.mName = "Mask";
		this.filterRep = (FilterRepresentationFrame) filter;
		mWidth = width;
		mHeight = height;
		this.context = context;
		return true;
	}

	@Override
	public boolean release() {
		// The null checks make a second release call do nothing.
		if (mInput != null) {
			mInput.release();
			mInput = null;
		}

		if (mask != null) {
			mask.release();
			mask = null;
		}
		return true;
	}

	// FOR FX
	@Override
	public boolean initLive(int w, int h, FilterRepresentation f, Context c) {
		return false;
	}

	// FOR FX
	@Override
	public boolean releaseLive() {
		return false;
	}

	// FOR FX
	@Override
	public Object applyFilterLive(Object inputData) throws HDException {
		return null;
	}

	/**
	 * The width and height passed here go straight to changeMode and shadow the stored mWidth and
	 * mHeight, which stay as they were.
	 */
	public void setMode(int mWidth, int mHeight, String blendMode) {
		blendFilter.changeMode(mWidth, mHeight, blendMode);
	}

	/**
	 * Writes into the alpha object held by blendRep, the same representation blendFilter was built
	 * from.
	 */
	public void setAlpha(int alpha) {
		blendRep.getAlpha().setValueFromSeekBar(alpha);
	}

	public void setRotation(String rotation) {
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeFile(FileUtils.GetCacheDir(context) + outFileName, options);

		Log.i(TAG, "mask height and width = " + bitmap.getHeight() + "  " + bitmap.getWidth());

		// Any value other than clock, compared case-insensitively, turns the mask
		// counter-clockwise; rotating swaps the sides, so a 1080x1920 mask comes out 1920x1080.
		if (rotation.equalsIgnoreCase("clock")) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} else {
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		File file = new File(FileUtils.GetCacheDir(context) + outFileName);
		OutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap.recycle();
			return;
		}

		// The turned mask is re-encoded as JPEG at quality 100 over the same file, whatever
		// extension outFileName carries.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
			Log.i(TAG, "bitmap rotation successful");
		} catch (IOException e) {
			e.printStackTrace();
			bitmap.recycle();
			return;
		}

		bitmap.recycle();

		// Reached only after the new file is written; each failure above returns first, leaving
		// the blend mode's mask untouched.
		ChannelBlend blend = (ChannelBlend) blendFilter.getMode();
		blend.releaseMask();
	}

	public void setFlip(String flip) {
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeFile(FileUtils.GetCacheDir(context) + outFileName, options);

		Log.i(TAG, "mask height and width = " + bitmap.getHeight() + "  " + bitmap.getWidth());

		// x mirrors left to right through a horizontal scale of -1, and any other value mirrors
		// top to bottom; flipping keeps the size unchanged.
		if (flip.equalsIgnoreCase("x")) {
			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} else {
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		File file = new File(FileUtils.GetCacheDir(context) + outFileName);
		OutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap.recycle();
			return;
		}

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
			Log.i(TAG, "bitmap flip successful");
		} catch (IOException e) {
			e.printStackTrace();
			bitmap.recycle();
			return;
		}

		bitmap.recycle();

		ChannelBlend blend = (ChannelBlend) blendFilter.getMode();
		blend.releaseMask();
	}
}
