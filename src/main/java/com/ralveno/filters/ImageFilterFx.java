/*
 * Runs a chain of image filters described by a FilterRepresentationFx, one filter per entry of its
 * getFilterReps list. initializeImageFilterList turns each representation into a fresh filter of
 * the matching class, and from then on the filter list is indexed in parallel with the
 * representation list. applyFilter and save set up, run and release each filter in turn.
 * applyFilterLive instead relies on initLive having prepared every filter once, and it passes each
 * camera frame along the chain, reusing a Mat and a Bitmap across frames until releaseLive frees
 * them. The argument constructor, init or initLive has to run before any apply or save call.
 */
package com.ralveno.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.edit.ImageFilterAWB;
import com.ralveno.filters.edit.ImageFilterBin;
import com.ralveno.filters.edit.ImageFilterClahe;
import com.ralveno.filters.edit.ImageFilterColorOverlay;
import com.ralveno.filters.edit.ImageFilterCombineLayers;
import com.ralveno.filters.edit.ImageFilterExposure;
import com.ralveno.filters.edit.ImageFilterGaussianBlur;
import com.ralveno.filters.edit.ImageFilterGray;
import com.ralveno.filters.edit.ImageFilterHighPass;
import com.ralveno.filters.edit.ImageFilterHueSaturation;
import com.ralveno.filters.edit.ImageFilterLut;
import com.ralveno.filters.edit.ImageFilterMagicWrapper;
import com.ralveno.filters.edit.ImageFilterMap;
import com.ralveno.filters.edit.ImageFilterMedianBlur;
import com.ralveno.filters.edit.ImageFilterPercentageLevelAdjust;
import com.ralveno.filters.edit.ImageFilterSharpness;
import com.ralveno.filters.edit.ImageFilterTempreature;
import com.ralveno.filters.edit.ImageFilterVibrance;
import com.ralveno.filters.edit.channelblend.ImageFilterChannelBlend;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationFx;
import com.ralveno.filters.representation.FilterRepresentationVignette;
import com.ralveno.filters.representation.edit.FilterRepresentationAWB;
import com.ralveno.filters.representation.edit.FilterRepresentationBin;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;
import com.ralveno.filters.representation.edit.FilterRepresentationClahe;
import com.ralveno.filters.representation.edit.FilterRepresentationColorOverlay;
import com.ralveno.filters.representation.edit.FilterRepresentationCombineLayers;
import com.ralveno.filters.representation.edit.FilterRepresentationExposure;
import com.ralveno.filters.representation.edit.FilterRepresentationGaussianBlur;
import com.ralveno.filters.representation.edit.FilterRepresentationGray;
import com.ralveno.filters.representation.edit.FilterRepresentationHighPass;
import com.ralveno.filters.representation.edit.FilterRepresentationHueSaturation;
import com.ralveno.filters.representation.edit.FilterRepresentationLut;
import com.ralveno.filters.representation.edit.FilterRepresentationMagicWrapper;
import com.ralveno.filters.representation.edit.FilterRepresentationMap;
import com.ralveno.filters.representation.edit.FilterRepresentationMedianBlur;
import com.ralveno.filters.representation.edit.FilterRepresentationPercentageLevelAdjust;
import com.ralveno.filters.representation.edit.FilterRepresentationSharpness;
import com.ralveno.filters.representation.edit.FilterRepresentationTempreature;
import com.ralveno.filters.representation.edit.FilterRepresentationVibrance;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterFx implements ImageFilter {

	private String mName = "Fx";

	private int width;
	private int height;

	private FilterRepresentationFx	filterRep;
	/**
	 * filters.get(i) pairs with filterRep.getFilterReps().get(i); this holds only while every
	 * representation matched a branch in initializeImageFilterList, because an unmatched one adds
	 * no filter and shifts every later index.
	 */
	private List<ImageFilter>		filters;
	private Context					context;

	/**
	 * Scratch objects for the live path, kept from frame to frame so each frame reuses them rather
	 * than allocating; releaseLive frees them.
	 */
	Mat								liveResultMat		= new Mat();
	Bitmap							liveResultBitmap;
	Object							liveResultObject;

	public ImageFilterFx() {

	}

	public ImageFilterFx(int width, int height, FilterRepresentationFx f, Context c) {
		this.width = width;
		this.height = height;
		this.filterRep = f;

		filters = initializeImageFilterList(f.getFilterReps());
		context = c;
	}

	@SuppressWarnings("unchecked")
	private List<ImageFilter> initializeImageFilterList(List<FilterRepresentation> filterReps) {
		List<ImageFilter> filters = new ArrayList<ImageFilter>();
		for (int i = 0; i < filterReps.size(); i++) {
			if (filterReps.get(i) instanceof FilterRepresentationBin)
				filters.add(new ImageFilterBin());
			else if (filterReps.get(i) instanceof FilterRepresentationClahe)
				filters.add(new ImageFilterClahe());
			else if (filterReps.get(i) instanceof FilterRepresentationHueSaturation)
				filters.add(new ImageFilterHueSaturation());
			else if (filterReps.get(i) instanceof FilterRepresentationVibrance)
				filters.add(new ImageFilterVibrance());
			else if (filterReps.get(i) instanceof FilterRepresentationCombineLayers)
				filters.add(new ImageFilterCombineLayers());
			else if (filterReps.get(i) instanceof FilterRepresentationTempreature)
				filters.add(new ImageFilterTempreature());
			else if (filterReps.get(i) instanceof FilterRepresentationAWB)
				filters.add(new ImageFilterAWB());
			else if (filterReps.get(i) instanceof FilterRepresentationSharpness)
				filters.add(new ImageFilterSharpness());
			else if (filterReps.get(i) instanceof FilterRepresentationExposure)
				filters.add(new ImageFilterExposure());
			else if (filterReps.get(i) instanceof FilterRepresentationGaussianBlur)
				filters.add(new ImageFilterGaussianBlur());
			else if (filterReps.get(i) instanceof FilterRepresentationMedianBlur)
				filters.add(new ImageFilterMedianBlur());
			else if (filterReps.get(i) instanceof FilterRepresentationChannelBlend)
				filters.add(new ImageFilterChannelBlend());
			else if (filterReps.get(i) instanceof FilterRepresentationHighPass)
				filters.add(new ImageFilterHighPass());
			else if (filterReps.get(i) instanceof FilterRepresentationMap)
				filters.add(new ImageFilterMap());
			else if (filterReps.get(i) instanceof FilterRepresentationPercentageLevelAdjust)
				filters.add(new ImageFilterPercentageLevelAdjust());
			else if (filterReps.get(i) instanceof FilterRepresentationColorOverlay)
				filters.add(new ImageFilterColorOverlay());
			else if (filterReps.get(i) instanceof FilterRepresentationLut)
				filters.add(new ImageFilterLut());
			else if (filterReps.get(i) instanceof FilterRepresentationVignette)
				filters.add(new ImageFilterVignette());
			else if (filterReps.get(i) instanceof FilterRepresentationGray)
				filters.add(new ImageFilterGray());
			else if (filterReps.get(i) instanceof FilterRepresentationMagicWrapper)
				filters.add(new ImageFilterMagicWrapper());
			else if (filterReps.get(i) instanceof FilterRepresentationVibrance)
				filters.add(new ImageFilterVibrance());
		}
		return filters;
	}

	@Override
	public Bitmap applyFilter(Bitmap bitmap) throws HDException {
		// Each step sets up the filter with its own representation and releases it straight after,
		// so no filter state lasts between calls. The bitmap a filter returns is ignored, so a
		// step's result reaches the next step only through changes made to the passed bitmap
		// itself.
		int size = filters.size();
		for (int i = 0; i < size; i++) {
			ImageFilter filter = filters.get(i);

			filter.init(width, height, filterRep.getFilterReps().get(i), context);
			filter.applyFilter(bitmap);
			filter.release();
		}

		if (filterRep.getOutputImage() != null) { // This is for saving images
			Mat mInput = new Mat();
			// The true flag has OpenCV undo premultiplied alpha while copying, and the RGBA to
			// BGRA conversion puts the channels in the order imwrite expects when it writes to the
			// getOutputImage path.
			Utils.bitmapToMat(bitmap, mInput, true);

			Imgproc.cvtColor(mInput, mInput, Imgproc.COLOR_RGBA2BGRA);


			Highgui.imwrite(filterRep.getOutputImage(), mInput);
			mInput.release();
		}
		return bitmap;
	}
	
	/**
	 * Returns false and frees nothing; applyFilter and save already release each filter after its
	 * step.
	 */
	public boolean release() {

		return false;
	}

	@Override
	public Mat save(Mat input) throws HDException {
		// Unlike applyFilter, the Mat each filter returns becomes the next filter's input, so a
		// filter may hand back a new Mat, and the last one is returned. With no filters, the input
		// comes back unchanged.
		int size = filters.size();
		for (int i = 0; i < size; i++) {
			ImageFilter filter = filters.get(i);

			filter.init(width, height, filterRep.getFilterReps().get(i), context);
			input = filter.save(input);
			filter.release();
		}
		return input;
	}

	@Override
	public Object applyFilterLive(Object inputData) throws HDException {
		liveResultObject = null;
		// Only the first filter sees the raw frame. inputData has to be a YUV420sp Mat, which is
		// converted to RGB and handed over as a Mat, or copied into a width x height ARGB Bitmap
		// when the representation's inputIsMat is false. Each later filter takes the previous
		// filter's output object, and if a filter returns null the next one starts again from the
		// converted frame.
		for (int i = 0; i < filters.size(); i++) {
			if (liveResultObject == null) {
				if (filterRep.getFilterReps().get(i).inputIsMat) {
					Imgproc.cvtColor((Mat) inputData, liveResultMat, Imgproc.COLOR_YUV420sp2RGB);
					liveResultObject = filters.get(i).applyFilterLive(liveResultMat);
				} else {
					Imgproc.cvtColor((Mat) inputData, liveResultMat, Imgproc.COLOR_YUV420sp2RGB);
					// Created once at the size set by the constructor, init or initLive and reused
					// for every later frame; matToBitmap needs the converted frame to have that
					// same size.
					if (liveResultBitmap == null) {
						liveResultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					}
					Utils.matToBitmap(liveResultMat, liveResultBitmap);
					liveResultObject = filters.get(i).applyFilterLive(liveResultBitmap);
				}
			} else
				liveResultObject = filters.get(i).applyFilterLive(liveResultObject);
		}
		// Null when the chain is empty.
		return liveResultObject;
	}

	@Override
	public boolean releaseLive() {
		// Frees each filter's live state first, then the shared scratch objects; the last result
		// is recycled as a Bitmap, so the chain's final output has to be a Bitmap or null when
		// this runs.
		for (ImageFilter iFilter : filters) {
			iFilter.releaseLive();
		}
		if (liveResultBitmap != null) {
			liveResultBitmap.recycle();
			liveResultBitmap = null;
		}
		if (liveResultMat != null) {
			liveResultMat.release();
		}
		if (liveResultObject != null) {
			((Bitmap) liveResultObject).recycle();
		}
		return true;
	}

	@Override
	public boolean init(int width, int height, FilterRepresentation filter, Context context) {
		this.width = width;
		this.height = height;
		this.filterRep = (FilterRepresentationFx) filter;
		filters = initializeImageFilterList(filterRep.getFilterReps());
		this.context = context;
		return true;

	}

	@Override
	public boolean initLive(int w, int h, FilterRepresentation f, Context c) {
		this.width = w;
		this.height = h;
		this.filterRep = (FilterRepresentationFx) f;
		this.filters = initializeImageFilterList(this.filterRep.getFilterReps());
		// Each filter gets its live setup once here, to match the calls applyFilterLive makes on
		// every frame; context is stored only after this loop.
		for (int i = 0; i < filters.size(); i++) {
			ImageFilter filter = filters.get(i);
			filter.initLive(w, h, filterRep.getFilterReps().get(i), c);
		}
		this.context = c;
		return true;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public FilterRepresentationFx getFilterRep() {
		return filterRep;
	}

	public void setFilterRep(FilterRepresentationFx filterRep) {
		this.filterRep = filterRep;
	}

	public List<ImageFilter> getFilters() {
		return filters;
	}

	/**
	 * A list set here has to keep the same order and length as filterRep.getFilterReps(), because
	 * applyFilter, save and initLive index both lists together.
	 */
	public void setFilters(List<ImageFilter> filters) {
		this.filters = filters;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
