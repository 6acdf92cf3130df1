/*
 * Turns a single seek-bar amount into a sharpness filter representation and supplies an empty
 * sharpness filter to go with it. getFilterRepresentation also reads the base class's Mat flags
 * and image names, so amount must be set before it is called.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterSharpness;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationSharpness;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

/**
 * Script Object for sharpness filter
 */
public class SharpnessScriptObject extends
		ScriptObject implements Script {
	
	private SeekBarObject amount;
	
	/**
	 * Gets the amount.
	 *
	 * @return the amount
	 */
	public SeekBarObject getAmount() {
		return amount;
	}
	
	/**
	 * Sets the amount.
	 *
	 * @param amount the new amount
	 */
	public void setAmount(SeekBarObject amount) {
		this.amount = amount;
	}
	
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		// amount is dereferenced here without a check, so a null amount throws
		// NullPointerException.
		FilterRepresentationSharpness filterRep = new FilterRepresentationSharpness(
				"Sharpness", amount.getSeekBarRepresentation());
		filterRep.inputIsMat = isInputIsMat();
		filterRep.outputIsMat = isOutputIsMat();
		// A name is joined to the cache directory by plain concatenation, with no separator added
		// here: the name out.png yields the cache-dir string followed directly by out.png. A null
		// name leaves the input path unset.
		if(getInputImageName() != null)
			filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
		if(getOutputImageName() != null)
			filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterSharpness();
	}

}
