/*
 * Builds a variant of the Magic step that adds two plain settings, tileSize and clipLimit, to the
 * three sliders. getFilterRepresentation passes saturation, clarity, vibrance, tileSize and
 * clipLimit, in that order, to a FilterRepresentationMagicWrapper that is also named "Magic". It
 * copies the mat flags and resolves optional image names against the cache directory.
 * getImageFilterBlankObject returns a new ImageFilterMagic, the same filter class that
 * MagicScriptObject returns.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.adapter.edit.ImageFilterMagic;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationMagicWrapper;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class MagicWrapperScriptObject extends ScriptObject implements Script {
	private SeekBarObject vibrance;
	private SeekBarObject clarity;
	private SeekBarObject saturation;
	/**
	 * This is a primitive, so it is 0 until setTileSize runs. No range check is made here.
	 */
	private int tileSize;
	/**
	 * This is 0.0f until it is set, and it is passed on unchanged.
	 */
	private float clipLimit;
	
	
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
		// All three sliders are dereferenced, so leaving any one of them null makes this call
		// throw a NullPointerException.
		FilterRepresentationMagicWrapper filterRep = new FilterRepresentationMagicWrapper("Magic",saturation.getSeekBarRepresentation()
				,clarity.getSeekBarRepresentation(),vibrance.getSeekBarRepresentation(),tileSize,clipLimit);
        filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();
         
		// The cache dir and name are concatenated directly, so "c/" and "in.png" give "c/in.png".
		// A null name leaves the path unset.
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

	public int getTileSize() {
		return tileSize;
	}

	public void setTileSize(int tileSize) {
		this.tileSize = tileSize;
	}

	public float getClipLimit() {
		return clipLimit;
	}

	public void setClipLimit(float clipLimit) {
		this.clipLimit = clipLimit;
	}

}
