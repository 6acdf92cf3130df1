/*
 * Builds a Magic step of an edit script from three sliders: vibrance, clarity and saturation.
 * getFilterRepresentation reads all three, so each must be set first. It passes them to a
 * FilterRepresentationMagic named "Magic", copies the mat flags and resolves optional image names
 * against the cache directory. getImageFilterBlankObject returns a new ImageFilterMagic, which is
 * imported from the adapter.edit package.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.adapter.edit.ImageFilterMagic;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationMagic;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class MagicScriptObject extends ScriptObject implements Script {
	private SeekBarObject vibrance;
	private SeekBarObject clarity;
	private SeekBarObject saturation;
	
	
	public SeekBarObject getVibrance() {
		return vibrance;
	}

	public void setVibrance(SeekBarObject vibrance) {
		this.vibrance = vibrance;
	}

	public SeekBarObject getClarity() {
		return clarity;
	}

	public void setClarity(SeekBarObject clarity) {
		this.clarity = clarity;
	}

	public SeekBarObject getSaturation() {
		return saturation;
	}

	public void setSaturation(SeekBarObject saturation) {
		this.saturation = saturation;
	}

	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		// The order is saturation, clarity, vibrance, the reverse of the field order. Keep that
		// order when editing this call, since all three arguments share one type and a swap would
		// still compile.
		FilterRepresentationMagic filterRep = new FilterRepresentationMagic("Magic",saturation.getSeekBarRepresentation()
				,clarity.getSeekBarRepresentation(),vibrance.getSeekBarRepresentation());
        filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();
        
		// A null name skips the setter rather than building a path ending in "null".
		if (getInputImageName()!=null) //input image 
			filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
        if (getOutputImageName()!=null) //output image 
			filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
        
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterMagic();
	}

}
