/*
 * Converts a channel mixer script entry into a channel mixer representation, and supplies a blank
 * channel mixer filter. The entry holds one slider each for red, green and blue, plus a mixing
 * type string. Each slider is converted with getSeekBarRepresentation and passed in red, green,
 * blue order ahead of the mixing type. The shared matrix flags and cache-based image paths are
 * then copied.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterChannelMixer;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelMixer;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class ChannelMixerScriptObject extends ScriptObject implements Script {
	/**
	 * Stored and passed on as a plain string, with no validation in this class.
	 */
	private String mixingType;
	private SeekBarObject red;
	private SeekBarObject green;
	private SeekBarObject blue;
		
	public String getMixingType() {
		return mixingType;
	}

	public void setMixingType(String mixingType) {
		this.mixingType = mixingType;
	}

	public SeekBarObject getRed() {
		return red;
	}

	public void setRed(SeekBarObject red) {
		this.red = red;
	}

	public SeekBarObject getGreen() {
		return green;
	}

	public void setGreen(SeekBarObject green) {
		this.green = green;
	}

	public SeekBarObject getBlue() {
		return blue;
	}

	public void setBlue(SeekBarObject blue) {
		this.blue = blue;
	}

	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
		// The argument order must match the constructor's parameters: red, green and blue sliders,
		// then mixingType last. Each slider is converted at this moment, so it must be non-null
		// when this method runs.
		FilterRepresentationChannelMixer filterRep = 
		new FilterRepresentationChannelMixer("ChannelMixer", red.getSeekBarRepresentation(), 
		green.getSeekBarRepresentation(), blue.getSeekBarRepresentation(), mixingType);
		
		//systemic variables
		filterRep.inputIsMat = isInputIsMat(); 
		filterRep.outputIsMat = isOutputIsMat();
		
		// The cache directory and the image name are joined with no separator added. A null name
		// leaves that path unset on the representation.
		if (getInputImageName() != null)
		filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
		filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());
		
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterChannelMixer();
	}
	
}
