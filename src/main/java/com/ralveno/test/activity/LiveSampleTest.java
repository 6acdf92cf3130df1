/*
 * Runs a live image filter described by a JSON script on device storage. The static block loads
 * OpenCV and the native EditFilters library. The constructor deserializes the script into an
 * FxScriptObject, gets its filter representation and initialises ImageFilterFx for the given frame
 * size. execute then applies that filter to each RGBA Mat.
 */
package com.ralveno.test.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilterFx;
import com.ralveno.filters.representation.FilterRepresentationFx;
import com.ralveno.middlelayer.script.FxScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;

public class LiveSampleTest {
	static String TAG = "CurvesMakerActivity";
	static {
		// The native filter library is loaded only when OpenCV's debug initialisation succeeds.
		if (OpenCVLoader.initDebug()) {
			try {
				System.loadLibrary("EditFilters");
				Log.i(TAG, "Successfully Loaded Libraries");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	String pathToScript = "/storage/emulated/0/FxLive";
	String scriptName = "/1.txt";
	ImageFilterFx fxFilter;
	FxScriptObject script = null;
	FilterRepresentationFx filterRep;
	
	public LiveSampleTest(Context mContext, int width, int height) {
		try {
			script = new JsonParser<FxScriptObject>().DeSerialize(pathToScript
					+ scriptName, FxScriptObject.class);
		} catch (HDException e1) {
			// A parse failure is rethrown unchecked, so the object is never built without a
			// script.
			throw new IllegalStateException(e1.getMessage(), e1);
		}
		filterRep = (FilterRepresentationFx) script
				.getFilterRepresentation(mContext);
		fxFilter = new ImageFilterFx();
		fxFilter.initLive(width, height, filterRep, mContext);
	}

	public Bitmap execute(Mat rgbaMat) {
		Bitmap tempBmp = null;

		try {
			tempBmp = (Bitmap) fxFilter.applyFilterLive(rgbaMat);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when applying the filter throws.
		return tempBmp;
	}
}
