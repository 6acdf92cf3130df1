/*
 * Builds a channel blend representation from a blend mode, a mask location and an alpha slider,
 * and supplies a blank channel blend filter. The mask address goes into the constructor as given.
 * When it begins with a slash, it is then overwritten with a path under the app cache directory.
 * Image paths are resolved against the same directory, and the matrix flags are copied last.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.channelblend.ImageFilterChannelBlend;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class ChannelBlendScriptObject extends ScriptObject implements Script {

	/**
	 * Converted with getSeekBarRepresentation each time a representation is built.
	 */
	private SeekBarObject alpha;
	/**
	 * Either a slash-prefixed name resolved in the cache directory, or any other string passed
	 * through unchanged.
	 */
	private String maskAddress;
	private String mode;
	
	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
		// The raw maskAddress goes to the constructor first and is only replaced below when it
		// begins with a slash. For example, "/mask.png" becomes the cache directory followed by
		// "mask.png", while "mask.png" stays as it is.
		FilterRepresentationChannelBlend filterRep = 
				new FilterRepresentationChannelBlend("ChannelBlend", mode, maskAddress, alpha.getSeekBarRepresentation());

		// a leading slash marks a mask stored in the cache directory
		if(maskAddress.startsWith("/"))
			filterRep.setMaskAddress(FileUtils.GetCacheDir(mContext) + maskAddress.substring(1));

		// Unlike the mask, image names carry no leading slash to strip and are appended to the
		// cache directory as they are. A null name skips the setter.
		if (getInputImageName() != null)
			filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
			filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());

		// The matrix flags come from ScriptObject and are copied unchanged.
		filterRep.inputIsMat = isInputIsMat();
		filterRep.outputIsMat = isOutputIsMat();

		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterChannelBlend();
	}

	public SeekBarObject getAlpha() {
		return alpha;
	}

	public void setAlpha(SeekBarObject alpha) {
		this.alpha = alpha;
	}

	/**
	 * @return the maskAddress
	 */
	public String getMaskAddress() {
		return maskAddress;
	}

	/**
	 * @param maskAddress the maskAddress to set
	 */
	public void setMaskAddress(String maskAddress) {
		this.maskAddress = maskAddress;
	}

	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
}
