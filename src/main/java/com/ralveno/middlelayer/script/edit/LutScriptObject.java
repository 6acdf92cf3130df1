/*
 * Builds a Lut step of an edit script from one string, lutAddress, which is handed unchanged to a
 * FilterRepresentationLut named "Lut". Optional image names are prefixed with the cache directory,
 * and the mat flags are copied from the base object. getImageFilterBlankObject supplies a new
 * ImageFilterLut.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterLut;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationLut;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.utils.FileUtils;

public class LutScriptObject extends ScriptObject implements Script {
	/**
	 * Never dereferenced in this class, so a null value is passed through to the representation
	 * rather than failing here.
	 */
	private String lutAddress;
	
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		FilterRepresentationLut filterRep = new FilterRepresentationLut("Lut",lutAddress);
		// Null names are skipped. Otherwise the cache dir and name are joined with no separator
		// added, so "c/" and "in.png" give "c/in.png".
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
		return new ImageFilterLut();
	}

	public String getLutAddress() {
		return lutAddress;
	}

	public void setLutAddress(String lutAddress) {
		this.lutAddress = lutAddress;
	}
}
