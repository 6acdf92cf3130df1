package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.ImageFilterVignette;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationVignette;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.middlelayer.script.artistic.PorterDuffModeScriptObject;
import com.ralveno.utils.FileUtils;

/**
 * Script Object for vignette filter
 */
public class VignetteScriptObject extends
		ScriptObject implements Script {

	private SeekBarObject hardness;
	/**
	 * The colour ints are passed exactly as stored, and any left unset stay 0.
	 */
	private int colorLow;
	private int colorMid;
	private int colorHigh;
	/**
	 * Only its PorterDuff mode reaches the representation.
	 */
	private PorterDuffModeScriptObject colorMode;
	
	/**
	 * hardness and colorMode are both dereferenced, so leaving either null throws
	 * NullPointerException.
	 */
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		// colorLow, colorMid and colorHigh are all int and positional, so swapping them compiles
		// silently. Their order must match the representation's constructor.
		FilterRepresentationVignette filterRep = new FilterRepresentationVignette(
				"Vignette", hardness.getSeekBarRepresentation(), colorLow, colorMid, colorHigh, colorMode.getPorterDuffMode());
		filterRep.inputIsMat = isInputIsMat();
		filterRep.outputIsMat = isOutputIsMat();
		// Each image path is set only for a non-null name, which is appended directly to the cache
		// directory path.
		if(getInputImageName() != null)
			filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
		if(getOutputImageName() != null)
			filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterVignette();
	}

	/**
	 * Gets the hardness.
	 *
	 * @return the hardness
	 */
	public SeekBarObject getHardness() {
		return hardness;
	}
	
	/**
	 * Sets the hardness.
	 *
	 * @param hardness the new hardness
	 */
	public void setHardness(SeekBarObject hardness) {
		this.hardness = hardness;
	}
	
	/**
	 * Gets the color low.
	 *
	 * @return the color low
	 */
	public int getColorLow() {
		return colorLow;
	}
	
	/**
	 * Sets the color low.
	 *
	 * @param colorLow the new color low
	 */
	public void setColorLow(int colorLow) {
		this.colorLow = colorLow;
	}
	
	/**
	 * Gets the color mid.
	 *
	 * @return the color mid
	 */
	public int getColorMid() {
		return colorMid;
	}
	
	/**
	 * Sets the color mid.
	 *
	 * @param colorMid the new color mid
	 */
	public void setColorMid(int colorMid) {
		this.colorMid = colorMid;
	}
	
	/**
	 * Gets the color high.
	 *
	 * @return the color high
	 */
	public int getColorHigh() {
		return colorHigh;
	}
	
	/**
	 * Sets the color high.
	 *
	 * @param colorHigh the new color high
	 */
	public void setColorHigh(int colorHigh) {
		this.colorHigh = colorHigh;
	}
	
	/**
	 * Gets the color mode.
	 *
	 * @return the color mode
	 */
	public PorterDuffModeScriptObject getColorMode() {
		return colorMode;
	}
	
	/**
	 * Sets the color mode.
	 *
	 * @param colorMode the new color mode
	 */
	public void setColorMode(PorterDuffModeScriptObject colorMode) {
		this.colorMode = colorMode;
	}

}
