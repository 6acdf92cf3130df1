/*
 * Maps one seek-bar temperature value onto a temperature filter representation labelled
 * "Tempreature" and hands out a blank temperature filter. The Mat flags and the optional input and
 * output image names come from the base class and are copied onto the representation.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterTempreature;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationTempreature;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

/**
 * Script Object for the temperature filter
 */
public class TempreatureScriptObject extends
		ScriptObject implements Script {

	private SeekBarObject tempreature;
	
	/**
	 * Gets the tempreature.
	 *
	 * @return the tempreature
	 */
	public SeekBarObject getTempreature() {
		return tempreature;
	}
	
	/**
	 * Sets the tempreature.
	 *
	 * @param tempreature the new tempreature
	 */
	public void setTempreature(SeekBarObject tempreature) {
		this.tempreature = tempreature;
	}
	
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		// tempreature must have been set first; a null value fails here with NullPointerException.
		FilterRepresentationTempreature filterRep = new FilterRepresentationTempreature(
				"Tempreature", tempreature.getSeekBarRepresentation());
		filterRep.inputIsMat = isInputIsMat();
		filterRep.outputIsMat = isOutputIsMat();
		if(getInputImageName() != null)
			filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
		// The output path is set only for a non-null name, and is the cache directory string with
		// the name appended as is.
		if(getOutputImageName() != null)
			filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		// Each call returns a new instance with none of this object's settings applied.
		return new ImageFilterTempreature();
	}

}
