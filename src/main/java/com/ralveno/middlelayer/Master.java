package com.ralveno.middlelayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.ImageFilterFx;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationFx;
import com.ralveno.filters.representation.SeekBarRepresentation;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.xml.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Runs the camera's current effect: on each live preview frame (NV21) and once on the full-size
 * capture. One Master holds one effect; the script is read on the first call only.
 */
public class Master {

	private static final String TAG = "Master";

	/**
	 * Number of full-size copies of the capture that the current effect's save needs at once.
	 */
	public static int maxBitmapsRequired = 2;

	private boolean loaded = false;
	private Script script;
	private FilterRepresentation filterRep;

	private ImageFilter liveFilter;
	private Mat liveMat = new Mat();
	private Bitmap liveBitmap, liveInputBitmap;

	public Master() {
	}

	/**
	 * mode "execute": input is an NV21 preview frame of width x height; the result is the frame
	 * with the effect, or the plain frame when the effect gives nothing (or its script cannot be
	 * read). mode "save": input is a BGR Mat of width x height; the result is a new mutable
	 * ARGB_8888 bitmap of that size with the effect. A slider named seekbarName (any case) is set
	 * first, unless the value is -1000 or the name null: the value is the slider's position, 0..255
	 * for "opacity" and 0..100 for the others, over the slider's minimum..maximum.
	 */
	public Bitmap executeLive(Mat input, int seekbarValue, String seekbarName, String scriptPath, Context context,
			String progressTag, String mode, int width, int height) throws HDException {
		if (!loaded) {
			loaded = true;
			loadScript(scriptPath, context);
		}
		if (seekbarName != null && seekbarValue != -1000) {
			setSeekbar(seekbarName, seekbarValue);
		}
		if ("save".equals(mode)) {
			return save(input, context, width, height);
		}
		return live(input, context, width, height);
	}

	private void loadScript(String scriptPath, Context context) {
		try {
			ScriptObject base = new JsonParser<ScriptObject>().DeSerialize(scriptPath, ScriptObject.class);
			Class<? extends ScriptObject> type = ScriptObject.getScriptClass(base.getLevelCode2());
			if (type == null) {
				Log.e(TAG, "No script type for level code " + base.getLevelCode2() + " in " + scriptPath);
				return;
			}
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Object parsed = new JsonParser().DeSerialize(scriptPath, type);
			script = (Script) parsed;
			filterRep = script.getFilterRepresentation(context);
			maxBitmapsRequired = Math.max(filterRep.requiredBitmapsSave, 1);
		} catch (HDException e) {
			Log.e(TAG, "Effect not loaded: " + e.getMessage());
			script = null;
			filterRep = null;
		}
	}

	private void setSeekbar(String name, int value) {
		if (filterRep == null) {
			return;
		}
		List<FilterRepresentation> reps = new ArrayList<FilterRepresentation>();
		if (filterRep instanceof FilterRepresentationFx) {
			reps.addAll(((FilterRepresentationFx) filterRep).getFilterReps());
		} else {
			reps.add(filterRep);
		}
		for (FilterRepresentation rep : reps) {
			List<SeekBarRepresentation> seekbars = rep.getSeekbarRepList();
			if (seekbars == null) {
				continue;
			}
			for (SeekBarRepresentation seekbar : seekbars) {
				if (seekbar != null && name.equalsIgnoreCase(seekbar.getName())) {
					if (name.equalsIgnoreCase("opacity")) {
						seekbar.setValue(seekbar.getMinimum() + (seekbar.getMaximum() - seekbar.getMinimum()) * value / 255);
					} else {
						seekbar.setValueFromSeekBar(value);
					}
				}
			}
		}
	}

	private Bitmap live(Mat input, Context context, int width, int height) throws HDException {
		if (liveFilter == null && script != null) {
			liveFilter = script.getImageFilterBlankObject();
			if (liveFilter != null) {
				liveFilter.initLive(width, height, filterRep, context);
			}
		}
		Object result = null;
		if (liveFilter instanceof ImageFilterFx) {
			// The Fx filter converts the NV21 frame itself.
			result = liveFilter.applyFilterLive(input);
		} else if (liveFilter != null) {
			Imgproc.cvtColor(input, liveMat, Imgproc.COLOR_YUV420sp2RGB);
			if (filterRep.inputIsMat) {
				result = liveFilter.applyFilterLive(liveMat);
			} else {
				if (liveInputBitmap == null) {
					liveInputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
				Utils.matToBitmap(liveMat, liveInputBitmap);
				result = liveFilter.applyFilterLive(liveInputBitmap);
			}
		}
		if (result instanceof Bitmap) {
			return (Bitmap) result;
		}
		if (liveBitmap == null) {
			liveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		if (result instanceof Mat) {
			Utils.matToBitmap((Mat) result, liveBitmap);
		} else {
			// No effect: the plain frame.
			Imgproc.cvtColor(input, liveMat, Imgproc.COLOR_YUV420sp2RGBA);
			Utils.matToBitmap(liveMat, liveBitmap);
		}
		return liveBitmap;
	}

	private Bitmap save(Mat input, Context context, int width, int height) throws HDException {
		Mat output = null;
		ImageFilter filter = script == null ? null : script.getImageFilterBlankObject();
		if (filter != null) {
			filter.init(width, height, filterRep, context);
			try {
				output = filter.save(input);
			} finally {
				filter.release();
			}
		}
		if (output == null || output.empty()) {
			output = input;
		}
		Mat rgba = new Mat();
		if (output.channels() == 1) {
			Imgproc.cvtColor(output, rgba, Imgproc.COLOR_GRAY2RGBA);
		} else if (output.channels() == 4) {
			Imgproc.cvtColor(output, rgba, Imgproc.COLOR_BGRA2RGBA);
		} else {
			Imgproc.cvtColor(output, rgba, Imgproc.COLOR_BGR2RGBA);
		}
		Bitmap bitmap = Bitmap.createBitmap(rgba.cols(), rgba.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(rgba, bitmap);
		rgba.release();
		if (output != input) {
			output.release();
		}
		return bitmap;
	}

	/**
	 * Frees the live filter and the frames this Master kept. Called once the Master that replaced
	 * this one has drawn a frame.
	 */
	public boolean releaseLive() {
		if (liveFilter != null) {
			liveFilter.releaseLive();
			liveFilter = null;
		}
		liveMat.release();
		if (liveBitmap != null) {
			liveBitmap.recycle();
			liveBitmap = null;
		}
		if (liveInputBitmap != null) {
			liveInputBitmap.recycle();
			liveInputBitmap = null;
		}
		return true;
	}
}
