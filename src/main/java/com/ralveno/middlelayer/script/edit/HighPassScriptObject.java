/*
 * Builds a high-pass step of an edit script from a single diameter slider. getFilterRepresentation
 * wraps the slider's seek bar representation in a FilterRepresentationHighPass named "highPass".
 * It then copies the mat flags and resolves optional image names against the cache directory.
 * getImageFilterBlankObject supplies a new ImageFilterHighPass.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterHighPass;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationHighPass;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class HighPassScriptObject extends ScriptObject implements Script {
	/**
	 * Read only inside getFilterRepresentation. Leaving it null makes that call throw a
	 * NullPointerException.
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
		FilterRepresentationHighPass filterRep = new FilterRepresentationHighPass("highPass",diameter.getSeekBarRepresentation());
        filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();
        // This guard keeps a missing name from becoming a path ending in "null". Present names are
        // joined to the cache dir without a separator.
        if (getInputImageName()!=null) //input image
        filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
        if (getOutputImageName()!=null) //output image
        filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		
    	
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterHighPass();
	}

}
