package com.ralveno.filters;

import org.opencv.core.Mat;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.representation.FilterRepresentation;

/**
 * One image operation. applyFilter changes the bitmap in place; applyFilterLive works on camera
 * frames (a Mat or a Bitmap) and save on a full-size Mat.
 */
public interface ImageFilter {

	Bitmap applyFilter(Bitmap bitmap) throws HDException;

	Object applyFilterLive(Object input) throws HDException;

	Mat save(Mat input) throws HDException;

	boolean init(int width, int height, FilterRepresentation filter, Context context);

	boolean initLive(int width, int height, FilterRepresentation filter, Context context);

	boolean release();

	boolean releaseLive();
}
