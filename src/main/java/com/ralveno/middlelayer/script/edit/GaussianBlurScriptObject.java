/*
 * Builds a Gaussian blur step of an edit script. The diameter slider is turned into its seek bar
 * representation and passed to a FilterRepresentationGaussianBlur named "gaussianBlur". Optional
 * input and output image names are resolved against the cache directory, and the mat flags are
 * copied from the base object. getImageFilterBlankObject supplies a new ImageFilterGaussianBlur
 * for the step.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterGaussianBlur;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationGaussianBlur;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class GaussianBlurScriptObject extends ScriptObject implements Script {
	/**
	 * Must be set before getFilterRepresentation, which calls a method on it.
	 */
	private SeekBarObject diameter;
	private float sigma;
	public SeekBarObject getDiameter() {
		return diameter;
	}
	public void setDiameter(SeekBarObject diameter) {
		this.diameter = diameter;
	}
	public float getSigma() {
		return sigma;
	}
	public void setSigma(float sigma) {
		this.sigma = sigma;
	}
	
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		FilterRepresentationGaussianBlur filterRep= new FilterRepresentationGaussianBlur("gaussianBlur",diameter.getSeekBarRepresentation());		
        // Image names are optional, and a null one leaves that path unset. Otherwise the cache dir
        // and name are joined with no separator added, so "c/" and "a.png" give "c/a.png".
        if (getInputImageName()!=null) //input image
        filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
        if (getOutputImageName()!=null) //output image
        filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
        filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();

        return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterGaussianBlur();
	}

}
