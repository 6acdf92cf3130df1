package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterZoomBlur;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationZoomBlur;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

/**
 * Script Object for zoom filter.
 *
 */
public class ZoomBlurScriptObject extends
		ScriptObject implements Script {

	/**
	 * Centre coordinates are passed straight to the representation and stay 0 when never set.
	 */
	private float cX;
	private float cY;
	private int divisions;
	private int direction;
	private SeekBarObject amount;
	private SeekBarObject thresholdRadius;
	/**
	 * Stays 0.0 unless setMaxAllowedLength is called. It is passed to the representation either
	 * way.
	 */
	private double maxAllowedLength; 
	
	/**
	 * Gets the c x.
	 *
	 * @return the c x
	 */
	public float getcX() {
		return cX;
	}
	
	/**
	 * Sets the c x.
	 *
	 * @param cX the new c x
	 */
	public void setcX(float cX) {
		this.cX = cX;
	}
	
	/**
	 * Gets the c y.
	 *
	 * @return the c y
	 */
	public float getcY() {
		return cY;
	}
	
	/**
	 * Sets the c y.
	 *
	 * @param cY the new c y
	 */
	public void setcY(float cY) {
		this.cY = cY;
	}
	
	/**
	 * Gets the direction.
	 *
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}
	
	/**
	 * Sets the direction.
	 *
	 * @param direction the new direction
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	/**
	 * Gets the divisions.
	 *
	 * @return the divisions
	 */
	public int getDivisions() {
		return divisions;
	}
	
	/**
	 * Sets the divisions.
	 *
	 * @param divisions the new divisions
	 */
	public void setDivisions(int divisions) {
		this.divisions = divisions;
	}
	
	/**
	 * Gets the amount.
	 *
	 * @return the amount
	 */
	public SeekBarObject getAmount() {
		return amount;
	}
	
	/**
	 * Sets the amount.
	 *
	 * @param amount the new amount
	 */
	public void setAmount(SeekBarObject amount) {
		this.amount = amount;
	}
	
	/**
	 * Gets the threshold radius.
	 *
	 * @return the threshold radius
	 */
	public SeekBarObject getThresholdRadius() {
		return thresholdRadius;
	}
	
	/**
	 * Sets the threshold radius.
	 *
	 * @param thresholdRadius the new threshold radius
	 */
	public void setThresholdRadius(SeekBarObject thresholdRadius) {
		this.thresholdRadius = thresholdRadius;
	}
	
	/**
	 * amount and thresholdRadius must be set first, or reading their representations throws
	 * NullPointerException.
	 */
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		// Here divisions comes before direction and the seek bars follow them, unlike the radial
		// blur object. Both are int, so a swap compiles and goes unnoticed.
		FilterRepresentationZoomBlur filterRep = new FilterRepresentationZoomBlur(
				"ZoomBlur", cX, cY, divisions, direction, amount.getSeekBarRepresentation(), thresholdRadius.getSeekBarRepresentation(), maxAllowedLength);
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

	/**
	 * Returns a new filter instance on every call.
	 */
	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterZoomBlur();
	}

	/**
	 * Gets the max allowed length.
	 *
	 * @return the max allowed length
	 */
	public double getMaxAllowedLength() {
		return maxAllowedLength;
	}
	
	/**
	 * Sets the max allowed length.
	 *
	 * @param maxAllowedLength the new max allowed length
	 */
	public void setMaxAllowedLength(double maxAllowedLength) {
		this.maxAllowedLength = maxAllowedLength;
	}

}
