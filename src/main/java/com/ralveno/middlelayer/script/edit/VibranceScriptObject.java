/*
 * Builds a vibrance filter representation from a single seek-bar value and pairs it with an empty
 * vibrance filter instance. getFilterRepresentation also carries over the base class's Mat flags
 * and cache-directory image paths.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterVibrance;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationVibrance;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

/**
 * Script Object for vibrance filter.
 *
 */
public class VibranceScriptObject extends
		ScriptObject implements Script {

	private SeekBarObject vibrance;
	
	/**
	 * Gets the vibrance.
	 *
	 * @return the vibrance
	 */
	public SeekBarObject getVibrance() {
		return vibrance;
	}
	
	/**
	 * Sets the vibrance.
	 *
	 * @param vibrance the new vibrance
	 */
	public void setVibrance(SeekBarObject vibrance) {
		this.vibrance = vibrance;
	}

	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		// Requires setVibrance beforehand, since vibrance is dereferenced without a null check.
		FilterRepresentationVibrance filterRep = new FilterRepresentationVibrance(
				"Vibrance", vibrance.getSeekBarRepresentation());
		filterRep.inputIsMat = isInputIsMat();
		filterRep.outputIsMat = isOutputIsMat();
		// Input and output are checked separately, so one path can be set while the other stays
		// unset when its name is null.
		if(getInputImageName() != null)
			filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
		if(getOutputImageName() != null)
			filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterVibrance();
	}

}
