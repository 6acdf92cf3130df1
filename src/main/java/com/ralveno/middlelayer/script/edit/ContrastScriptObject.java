/*
 * Maps a contrast script entry that holds one slider to a contrast representation, and supplies a
 * blank contrast filter. The slider is converted with getSeekBarRepresentation. The matrix flags
 * and the image paths built under the app cache directory are then copied onto the representation.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterContrast;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationContrast;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class ContrastScriptObject extends ScriptObject implements Script {
	private SeekBarObject contrast;

	public SeekBarObject getContrast() {
		return contrast;
	}

	public void setContrast(SeekBarObject contrast) {
		this.contrast = contrast;
	}

	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
	
		// The fixed name "Contrast" and the converted slider are the only filter settings.
		// contrast must be set beforehand, since a method is called on it here.
		FilterRepresentationContrast filterRep = new FilterRepresentationContrast("Contrast", contrast.getSeekBarRepresentation());

		//systemic variables
		filterRep.inputIsMat = isInputIsMat(); 
		filterRep.outputIsMat = isOutputIsMat();
		
		// Image paths are the cache directory string plus the stored name. A null name leaves that
		// path unset.
		if (getInputImageName() != null)
		filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
		filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());
		
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		// Builds a new filter on each call.
		return new ImageFilterContrast();
	}

}
