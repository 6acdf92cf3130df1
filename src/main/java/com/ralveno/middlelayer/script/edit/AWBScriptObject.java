/*
 * Turns a script entry for automatic white balance into a filter representation, and supplies a
 * blank filter to run it. The representation gets no tuning values from this class. It receives
 * only the shared matrix flags and the input and output image paths, which are resolved under the
 * app cache directory.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterAWB;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationAWB;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.utils.FileUtils;

public class AWBScriptObject extends ScriptObject implements Script {
	public boolean isApply() {
		return apply;
	}

	public void setApply(boolean apply) {
		this.apply = apply;
	}

	private boolean apply;
	
	

	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
	
		// Only the fixed name "AWB" goes into the constructor.
		FilterRepresentationAWB filterRep = new FilterRepresentationAWB("AWB");

		//systemic variables
		filterRep.inputIsMat = isInputIsMat(); 
		filterRep.outputIsMat = isOutputIsMat();
		
		// A null name skips the setter, so the representation keeps whatever input path it already
		// had. Otherwise the path is the cache directory string with the name appended by plain
		// concatenation, and no separator is added here.
		if (getInputImageName() != null)
		filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
		filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());
		
		return filterRep;
		
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		// Builds a new, unconfigured instance on each call.
		return new ImageFilterAWB();
	}

}
