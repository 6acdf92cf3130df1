/*
 * Packages the tile size, clip limit and itr of a CLAHE script entry into a CLAHE filter
 * representation, and provides a blank CLAHE filter. All three settings stay strings throughout
 * this class. The setters store them, and they are passed on unconverted. The matrix flags and
 * cache-directory image paths are then copied onto the representation.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterClahe;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationClahe;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.utils.FileUtils;

public class ClaheScriptObject extends ScriptObject implements Script {
	
	/**
	 * Held as a string, so no numeric checking happens in this class.
	 */
	private String tileSize;
	private String clipLimit;
	private String itr;

	public String getTileSize() {
		return tileSize;
	}

	public void setTileSize(String tileSize) {
		this.tileSize = tileSize;
	}

	public String getClipLimit() {
		return clipLimit;
	}

	public void setClipLimit(String clipLimit) {
		this.clipLimit = clipLimit;
	}

	public String getItr() {
		return itr;
	}

	public void setItr(String itr) {
		this.itr = itr;
	}

	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
	
		// The three strings go in the order tile size, clip limit, itr, matching the constructor's
		// parameters. Null values are passed along as they are.
		FilterRepresentationClahe filterRep = new FilterRepresentationClahe("Clahe", tileSize, clipLimit, itr);

		//systemic variables
		filterRep.inputIsMat = isInputIsMat(); 
		filterRep.outputIsMat = isOutputIsMat();
		
		// Each image path is the cache directory string with the name appended. A null name skips
		// that setter.
		if (getInputImageName() != null)
		filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
		filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());
		
		return filterRep;
		
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterClahe();
	}

}
