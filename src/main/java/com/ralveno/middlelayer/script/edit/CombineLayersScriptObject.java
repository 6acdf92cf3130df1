/*
 * Converts a combine-layers script entry into a combine-layers representation, and provides a
 * blank combine-layers filter. The sBitmap string, the integer mode and the converted alpha slider
 * go into the constructor in that order. The matrix flags and cache-directory image paths are
 * copied afterwards. Unlike the mask in ChannelBlendScriptObject, sBitmap is not rewritten against
 * the cache directory here.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterCombineLayers;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationCombineLayers;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class CombineLayersScriptObject extends ScriptObject implements Script {
	/**
	 * Passed to the representation as stored, without the cache-directory prefix that is applied
	 * to the input and output image names.
	 */
	private String sBitmap;
	/**
	 * An int, unlike the string blend modes of the channel blend and color overlay objects, and
	 * passed through without range checks.
	 */
	private int mode;
	private SeekBarObject alpha;
	
	public String getsBitmap() {
		return sBitmap;
	}

	public void setsBitmap(String sBitmap) {
		this.sBitmap = sBitmap;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public SeekBarObject getAlpha() {
		return alpha;
	}

	public void setAlpha(SeekBarObject alpha) {
		this.alpha = alpha;
	}

	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
	
		// alpha is converted here, so it must be set before this call. sBitmap and mode go in
		// unchanged.
		FilterRepresentationCombineLayers filterRep = new FilterRepresentationCombineLayers("CombineLayers", sBitmap, mode, alpha.getSeekBarRepresentation());

		//systemic variables
		filterRep.inputIsMat = isInputIsMat(); 
		filterRep.outputIsMat = isOutputIsMat();
		
		// The image name is appended to the cache directory with no separator added, and a null
		// name leaves that path unset.
		if (getInputImageName() != null)
		filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
		filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());
		
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterCombineLayers();
	}

}
