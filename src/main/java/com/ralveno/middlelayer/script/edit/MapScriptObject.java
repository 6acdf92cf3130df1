/*
 * Builds a Map step of an edit script from two strings, type and bins, which go unchanged to a
 * FilterRepresentationMap named "Map". This class keeps bins as text and does no parsing or
 * checking of it. Optional image names are prefixed with the cache directory and the mat flags are
 * copied. getImageFilterBlankObject supplies a new ImageFilterMap.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterMap;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationMap;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.utils.FileUtils;

public class MapScriptObject extends ScriptObject implements Script {
	/**
	 * Neither string is dereferenced here, so null values reach the representation unchanged.
	 */
	private String type;
	private String bins;

	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		FilterRepresentationMap filterRep = new FilterRepresentationMap("Map",type,bins);
        filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();
        // This guard keeps a missing name from turning into a path ending in "null". Present names
        // are joined to the cache dir without a separator.
        if (getInputImageName()!=null) //input image
        filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
        if (getOutputImageName()!=null) //output image
        filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		

		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterMap();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBins() {
		return bins;
	}

	public void setBins(String bins) {
		this.bins = bins;
	}

}
