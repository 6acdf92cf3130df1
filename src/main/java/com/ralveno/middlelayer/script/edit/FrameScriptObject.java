/*
 * Holds the settings of a frame step in an edit script and turns them into a
 * FilterRepresentationFrame named "Frame". Setters fill alpha, mode and the two addresses, and
 * getFilterRepresentation then reads them. Alpha must be set first, or the seek bar call throws a
 * NullPointerException. Image names are resolved against the app cache directory only when
 * present, and getImageFilterBlankObject supplies a channel blend filter for the step.
 */
package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.channelblend.ImageFilterChannelBlend;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationFrame;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

public class FrameScriptObject extends ScriptObject implements Script {
	/**
	 * Passed on through its seek bar representation. The other three strings go to the
	 * representation unchanged, null included.
	 */
	private SeekBarObject alpha;
	private String portraitAddress;
	private String landscapeAddress;
	private String mode;
	
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		FilterRepresentationFrame filterRep = new FilterRepresentationFrame("Frame",alpha.getSeekBarRepresentation(),mode,portraitAddress,landscapeAddress);
		// The path is built by plain concatenation with no separator added, so a cache dir "c/"
		// and name "in.png" give "c/in.png". A null name leaves the representation's input unset.
		if (getInputImageName()!=null) //input image
			filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
	    if (getOutputImageName()!=null) //output image
		filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
	    // The mat flags are copied from the base object so the representation carries the same
	    // settings as this script step.
	    filterRep.inputIsMat=isInputIsMat();
        filterRep.outputIsMat=isOutputIsMat();

		return filterRep;
	}
	@Override
	public ImageFilter getImageFilterBlankObject() {
		// Returns a new instance on each call, of the same filter class that MaskScriptObject
		// returns.
		return new ImageFilterChannelBlend();
	}
	
	public SeekBarObject getAlpha() {
		return alpha;
	}

	public void setAlpha(SeekBarObject alpha) {
		this.alpha = alpha;
	}

	public String getPortraitAddress() {
		return portraitAddress;
	}

	public void setPortraitAddress(String portraitAddress) {
		this.portraitAddress = portraitAddress;
	}

	public String getLandscapeAddress() {
		return landscapeAddress;
	}

	public void setLandscapeAddress(String landscapeAddress) {
		this.landscapeAddress = landscapeAddress;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
