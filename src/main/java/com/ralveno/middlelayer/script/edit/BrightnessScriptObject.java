/*
 * Maps a brightness script entry to a brightness filter representation, and returns a blank
 * brightness filter for it. The brightness slider is read from XML through Simple XML. It is
 * converted with getSeekBarRepresentation before the matrix flags and cache-directory image paths
 * are copied onto the representation.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterBrightness;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationBrightness;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

import org.simpleframework.xml.Element;

public class BrightnessScriptObject extends ScriptObject implements Script {

	/**
	 * Marked optional for Simple XML, so a script without this element still deserializes and
	 * leaves the field null.
	 */
	@Element(required = false)
	private SeekBarObject brightness;
	
	public SeekBarObject getBrightness() {
		return brightness;
	}

	public void setBrightness(SeekBarObject brightness) {
		this.brightness = brightness;
	}

	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
	
		// The slider enters the representation through getSeekBarRepresentation, which is called
		// on each build. The first argument is the fixed name "Brightness".
		FilterRepresentationBrightness filterRep = new FilterRepresentationBrightness("Brightness", brightness.getSeekBarRepresentation());

		//systemic variables
		filterRep.inputIsMat = isInputIsMat(); 
		filterRep.outputIsMat = isOutputIsMat();
		
		// Image names are joined to the cache directory by plain concatenation, and a null name
		// leaves that path unset.
		if (getInputImageName() != null)
		filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
		filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());
		
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterBrightness();
	}

}
