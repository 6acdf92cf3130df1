/*
 * Builds a median blur step of an edit script from a single diameter slider.
 * getFilterRepresentation wraps the slider's seek bar representation in a
 * FilterRepresentationMedianBlur named "MedianBlur". It then copies the mat flags and resolves
 * optional image names against the cache directory. getImageFilterBlankObject supplies a new
 * ImageFilterMedianBlur.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterMedianBlur;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationMedianBlur;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class MedianBlurScriptObject extends ScriptObject implements Script {
	/**
	 * Must be set before getFilterRepresentation, which calls a method on it and throws a
	 * NullPointerException if it is null.
	 */
	private SeekBarObject diameter;

	public SeekBarObject getDiameter() {
		return diameter;
	}

	public void setDiameter(SeekBarObject diameter) {
		this.diameter = diameter;
	}

	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		FilterRepresentationMedianBlur filterRep=new FilterRepresentationMedianBlur("MedianBlur",diameter.getSeekBarRepresentation());
        filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();
        // The cache dir and name are joined with no separator added, and a null name leaves the
        // path unset.
        if (getInputImageName()!=null) //input image
        filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
        if (getOutputImageName()!=null) //output image
        filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterMedianBlur();
	}

}
