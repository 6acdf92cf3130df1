/*
 * Builds a grayscale step of an edit script that has no parameters of its own.
 * getFilterRepresentation only carries the mat flags and the optional input and output names, each
 * prefixed with the cache directory, into a FilterRepresentationGray named "Gray".
 * getImageFilterBlankObject returns a new ImageFilterGray.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterGray;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationGray;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.utils.FileUtils;

public class GrayScriptObject extends ScriptObject implements Script {

	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		FilterRepresentationGray filterRep= new FilterRepresentationGray("Gray");
        filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();
        // A null name skips the setter rather than producing a path ending in "null", which plain
        // string concatenation would give.
        if (getInputImageName()!=null) //input image
        filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
        if (getOutputImageName()!=null) //output image
        filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
    	
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterGray();
	}

	
	
}
