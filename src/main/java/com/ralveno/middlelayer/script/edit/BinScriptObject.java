/*
 * Converts a script entry that holds a bins value into a bin filter representation, and provides a
 * blank bin filter. The bins string is handed to the representation unparsed. The matrix flags and
 * the cache-based image paths are then copied in the same way as the other script objects in this
 * package.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterBin;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationBin;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.utils.FileUtils;

public class BinScriptObject extends ScriptObject implements Script  {
	private String bins;
	
	public String getBins() {
		return bins;
	}

	public void setBins(String bins) {
		this.bins = bins;
	}
	
	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
	
		// bins is passed as the raw string, with no parsing or checks here; if it was never set,
		// that value is null.
		FilterRepresentationBin filterRep = new FilterRepresentationBin("Bin", bins);

		//systemic variables
		filterRep.inputIsMat = isInputIsMat(); 
		filterRep.outputIsMat = isOutputIsMat();
		
		// Each path is the cache directory followed directly by the stored name, for example the
		// cache directory string plus "out.png". A null name skips the setter.
		if (getInputImageName() != null)
		filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
		filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());
		
		return filterRep;
		
	}
	
	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterBin();
	}
}
