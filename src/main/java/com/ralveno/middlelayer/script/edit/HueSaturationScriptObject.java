/*
 * Builds a hue and saturation step of an edit script from two sliders. getFilterRepresentation
 * reads both sliders, so both setters must have run first. It then copies the mat flags and
 * resolves optional image names against the cache directory. getImageFilterBlankObject supplies a
 * new ImageFilterHueSaturation.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterHueSaturation;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationHueSaturation;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class HueSaturationScriptObject extends ScriptObject implements Script {
	private SeekBarObject hueAmount;
	private SeekBarObject saturationAmount;

	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		// The constructor takes saturation first and hue second, the reverse of the field order.
		// Keep that order when editing this call.
		FilterRepresentationHueSaturation filterRep = new FilterRepresentationHueSaturation("HueSaturation",saturationAmount.getSeekBarRepresentation(),hueAmount.getSeekBarRepresentation());
        filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();
        // The cache dir and name are concatenated directly, so "c/" plus "out.png" gives
        // "c/out.png". A null name is skipped.
        if (getInputImageName()!=null) //input image
        filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
        if (getOutputImageName()!=null) //output image
        filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		

		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterHueSaturation();
	}

	public SeekBarObject getHueAmount() {
		return hueAmount;
	}

	public void setHueAmount(SeekBarObject hueAmount) {
		this.hueAmount = hueAmount;
	}

	public SeekBarObject getSaturationAmount() {
		return saturationAmount;
	}

	public void setSaturationAmount(SeekBarObject saturationAmount) {
		this.saturationAmount = saturationAmount;
	}

}
