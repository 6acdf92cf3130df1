/*
 * Builds a color overlay representation that nests a channel blend representation. The outer
 * representation carries the color, and the inner one carries the blend mode and the alpha slider.
 * The matrix flags and cache-directory image paths are copied onto the outer representation only.
 * The class also supplies a blank color overlay filter.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterColorOverlay;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationChannelBlend;
import com.ralveno.filters.representation.edit.FilterRepresentationColorOverlay;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class ColorOverlayScriptObject extends ScriptObject implements Script {
	/**
	 * Passed unchanged to the representation through setColor.
	 */
	private int color;
	private String blendMode;
	private SeekBarObject alpha;

	@Override
	public FilterRepresentation getFilterRepresentation(Context mContext) {
		FilterRepresentationColorOverlay filterRep = new FilterRepresentationColorOverlay("ColorOverlay");
		filterRep.setColor(color);

		// The inner representation is built with only a name. It gets the mode and alpha below,
		// but no image paths or matrix flags, since those are set on the outer representation.
		FilterRepresentationChannelBlend filterRepChannelBlend = new FilterRepresentationChannelBlend("ChannelBlend");
		filterRepChannelBlend.setMode(blendMode);
		// alpha must be non-null here, because its representation is taken at build time.
		filterRepChannelBlend.setAlpha(alpha.getSeekBarRepresentation());

		// The blend settings reach the overlay only through this nested object.
		filterRep.setFilterRepChannelBlend(filterRepChannelBlend);

		filterRep.inputIsMat = isInputIsMat(); 
		filterRep.outputIsMat = isOutputIsMat();
		
		// Each path is the cache directory followed directly by the image name. A null name skips
		// the setter.
		if (getInputImageName() != null)
		filterRep.setInputImage(FileUtils.GetCacheDir(mContext) + getInputImageName());
		if (getOutputImageName() != null)
		filterRep.setOutputImage(FileUtils.GetCacheDir(mContext) + getOutputImageName());
		
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterColorOverlay();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getBlendMode() {
		return blendMode;
	}

	public void setBlendMode(String blendMode) {
		this.blendMode = blendMode;
	}

	public SeekBarObject getAlpha() {
		return alpha;
	}

	public void setAlpha(SeekBarObject alpha) {
		this.alpha = alpha;
	}
}
