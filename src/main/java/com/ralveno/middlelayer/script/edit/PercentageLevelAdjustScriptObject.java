package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterPercentageLevelAdjust;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationPercentageLevelAdjust;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

/**
 * Script Object for Percentage level adjust filter
 */
public class PercentageLevelAdjustScriptObject extends
		ScriptObject implements Script {

	private SeekBarObject lowerThresh;

	private SeekBarObject higherThresh;

	/**
	 * Both lower and higher must be set before this call, since reading either seek bar's
	 * representation throws NullPointerException when it is null.
	 */
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		FilterRepresentationPercentageLevelAdjust filterRep = new FilterRepresentationPercentageLevelAdjust(
				"Percentage Level Adjust");
		filterRep.setHigherPercentage(higherThresh.getSeekBarRepresentation());
		filterRep.setLowerPercentage(lowerThresh.getSeekBarRepresentation());
		filterRep.inputIsMat = isInputIsMat();
		filterRep.outputIsMat = isOutputIsMat();
		// A null name leaves that image unset on the representation. Otherwise the name is
		// appended directly to the cache directory path, with no separator added here.
		if(getInputImageName() != null)
			filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
		if(getOutputImageName() != null)
			filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		return filterRep;
	}

	/**
	 * Returns a new, unconfigured filter on every call.
	 */
	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterPercentageLevelAdjust();
	}

	/**
	 * Gets the lower thresh.
	 *
	 * @return the lower thresh
	 */
	public SeekBarObject getLowerThresh() {
		return lowerThresh;
	}

	/**
	 * Sets the lower thresh.
	 *
	 * @param lowerThresh the new lower thresh
	 */
	public void setLowerThresh(SeekBarObject lowerThresh) {
		this.lowerThresh = lowerThresh;
	}

	/**
	 * Gets the higher thresh.
	 *
	 * @return the higher thresh
	 */
	public SeekBarObject getHigherThresh() {
		return higherThresh;
	}

	/**
	 * Sets the higher thresh.
	 *
	 * @param higherThresh the new higher thresh
	 */
	public void setHigherThresh(SeekBarObject higherThresh) {
		this.higherThresh = higherThresh;
	}

}
