/*
 * Builds a linear blur step of an edit script from two sliders, amount and angle, plus two plain
 * numbers, divisions and maxAllowedLength. getFilterRepresentation passes them in that order to a
 * FilterRepresentationLinearBlur named "LinearBlur". It also copies the mat flags and resolves
 * optional image names against the cache directory. getImageFilterBlankObject supplies a new
 * ImageFilterLinearBlur.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterLinearBlur;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationLinearBlur;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class LinearBlurScriptObject extends ScriptObject implements Script {
	/**
	 * This is a primitive, so it is 0 until setDivisions is called and is passed on as 0 in that
	 * case.
	 */
	private int divisions;
	private SeekBarObject amount;
	private SeekBarObject angle;
	/**
	 * Likewise 0.0 unless it is set. It is passed to the representation as-is, with no range check
	 * here.
	 */
	private double maxAllowedLength;
	
	public int getDivisions() {
		return divisions;
	}

	public void setDivisions(int divisions) {
		this.divisions = divisions;
	}
	
	public SeekBarObject getAmount() {
		return amount;
	}

	public void setAmount(SeekBarObject amount) {
		this.amount = amount;
	}

	public SeekBarObject getAngle() {
		return angle;
	}

	public void setAngle(SeekBarObject angle) {
		this.angle = angle;
	}

	
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		// Both sliders are dereferenced here, so amount and angle must be set before this call, or
		// it throws a NullPointerException.
		FilterRepresentationLinearBlur filterRep = new FilterRepresentationLinearBlur("LinearBlur",amount.getSeekBarRepresentation(),angle.getSeekBarRepresentation(),divisions,maxAllowedLength);
        filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();
        
		// No separator is inserted between the cache dir and the name, and a null name leaves the
		// path unset.
		if (getInputImageName()!=null) //input image
			filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
	    if (getOutputImageName()!=null) //output image
			filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
	    
	    
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterLinearBlur();
	}

	public double getMaxAllowedLength() {
		return maxAllowedLength;
	}

	public void setMaxAllowedLength(double maxAllowedLength) {
		this.maxAllowedLength = maxAllowedLength;
	}
}
