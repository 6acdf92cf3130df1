/*
 * Converts a color balance script entry into a color balance representation, and supplies a blank
 * color balance filter. It uses five sliders: highlight, midtone, shadow, output minimum and
 * output maximum. Each is converted with getSeekBarRepresentation and passed, in that order,
 * together with the channel string. The matrix flags and the image paths resolved under the app
 * cache directory are then copied onto the result. The setters only store references, and
 * getFilterRepresentation calls a method on every slider, so all five must be set before it runs.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterColorBalance;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationColorBalance;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class ColorBalanceScriptObject extends ScriptObject implements Script {
	
	private SeekBarObject highlight;
	private SeekBarObject midtone;
	private SeekBarObject shadow;
	private SeekBarObject outputMin;
	private SeekBarObject outputMax;
	/**
	 * Passed unchanged as the last constructor argument, after the five sliders.
	 */
	private String channel;
	 
	public SeekBarObject getHighlight() {
		return highlight;
	}

	public void setHighlight(SeekBarObject highlight) {
		this.highlight = highlight;
	}

	public SeekBarObject getMidtone() {
		return midtone;
	}

	public void setMidtone(SeekBarObject midtone) {
		this.midtone = midtone;
	}

	public SeekBarObject getShadow() {
		return shadow;
	}

	public void setShadow(SeekBarObject shadow) {
		this.shadow = shadow;
	}

	public SeekBarObject getOutputMin() {
		return outputMin;
	}

	public void setOutputMin(SeekBarObject outputMin) {
		this.outputMin = outputMin;
	}

	public SeekBarObject getOutputMax() {
		return outputMax;
	}

	public void setOutputMax(SeekBarObject outputMax) {
		this.outputMax = outputMax;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
	
		// The argument order is fixed: highlight, midtone, shadow, output minimum, output maximum,
		// then channel. Swapping two sliders of the same type would still compile but feed the
		// wrong values.
		FilterRepresentationColorBalance filterRep = new FilterRepresentationColorBalance ("ColorBalance", 
				highlight.getSeekBarRepresentation(),
				midtone.getSeekBarRepresentation(),
				shadow.getSeekBarRepresentation(),
				outputMin.getSeekBarRepresentation(), 
				outputMax.getSeekBarRepresentation(),
				channel);

		//systemic variables
		filterRep.inputIsMat = isInputIsMat(); 
		filterRep.outputIsMat = isOutputIsMat();
		
		// Image names are appended to the cache directory by plain concatenation. A null name
		// leaves that path as the representation had it.
		if (getInputImageName() != null)
		filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
		filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());
		
		return filterRep;
		
	}


	/**
	 * Returns a fresh filter on every call.
	 */
	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterColorBalance();
	}

}
