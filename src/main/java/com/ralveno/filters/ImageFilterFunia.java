/*
 * Implements ImageFilter without any effect: init, release, initLive and releaseLive return false,
 * and applyFilter, applyFilterLive and save return null without reading their arguments or the
 * width, height and name fields.
 */
package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.representation.FilterRepresentation;

import org.opencv.core.Mat;

public class ImageFilterFunia implements ImageFilter {
	
	private int mWidth;
	private int mHeight;
	
	
	String mName;

	@Override
	public boolean init(int width, int height, FilterRepresentation filter, Context context) {

		return false;
	}

	@Override
	public boolean release() {

		return false;
	}

	@Override
	public Bitmap applyFilter(Bitmap bitmap) {
		
		return null;
	}

	@Override
	public boolean initLive(int w, int h, FilterRepresentation f, Context c) {

		return false;
	}

	@Override
	public boolean releaseLive() {

		return false;
	}

	@Override
	public Object applyFilterLive(Object indata) throws HDException {

		return null;
	}
	
	/**
	 * A caller that chains save results, as ImageFilterFx.save does, gets null from here as the
	 * next input.
	 */
	public Mat save(Mat inputMat) {
		
		
		
		return null;
	}
}
