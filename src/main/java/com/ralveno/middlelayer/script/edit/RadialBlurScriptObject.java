package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterRadialBlur;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationRadialBlur;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

/**
 * Script Obect for radial blur filter.
 *
 */
public class RadialBlurScriptObject extends
		ScriptObject implements Script {

	/**
	 * Centre coordinates are passed straight to the representation and stay 0 when never set.
	 */
	private float cX;
	private float cY;
	private int direction;
	private int divisions;
	private SeekBarObject amount;
	private SeekBarObject thresholdRadius;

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
	 * amount and thresholdRadius must be set before this call, or reading their representations
	 * throws NullPointerException.
	 */
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		// The argument order is cX, cY, amount, threshold, direction, divisions, which differs
		// from the zoom blur object. Direction and divisions are both int, so swapping them still
		// compiles.
		FilterRepresentationRadialBlur filterRep = new FilterRepresentationRadialBlur(
				"RadialBlur", cX, cY, amount.getSeekBarRepresentation(), thresholdRadius.getSeekBarRepresentation(), direction, divisions);
		filterRep.inputIsMat = isInputIsMat();
		filterRep.outputIsMat = isOutputIsMat();
		// Each image path is set only when its name is non-null, and the name is appended directly
		// to the cache directory path.
		if(getInputImageName() != null)
			filterRep.setInputImage(FileUtils.GetCacheDir(context)+getInputImageName());
		if(getOutputImageName() != null)
			filterRep.setOutputImage(FileUtils.GetCacheDir(context)+getOutputImageName());
		return filterRep;
	}

	@Override
	public ImageFilter getImageFilterBlankObject() {
		return new ImageFilterRadialBlur();
	}

}
