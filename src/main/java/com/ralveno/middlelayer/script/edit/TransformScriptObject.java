package com.ralveno.middlelayer.script.edit;

import android.content.Context;

import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.edit.ImageFilterTransform;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.edit.FilterRepresentationTransform;
import com.ralveno.middlelayer.script.Script;
import com.ralveno.middlelayer.script.ScriptObject;
import com.ralveno.middlelayer.script.SeekBarObject;
import com.ralveno.utils.FileUtils;

/**
 * Script Object for transform filter.
 *
 */
public class TransformScriptObject extends
		ScriptObject implements Script {

	/**
	 * Passed unchanged to the representation. Nothing here checks it, so null or any string goes
	 * through.
	 */
	private String action;
	private SeekBarObject straightenAmount;
	
	/**
	 * Gets the action.
	 *
	 * @return the action
	 */
	public String getAction() {
		return action;
	}
	
	/**
	 * Sets the action.
	 *
	 * @param action the new action
	 */
	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * Gets the straighten amount.
	 *
	 * @return the straighten amount
	 */
	public SeekBarObject getStraightenAmount() {
		return straightenAmount;
	}
	
	/**
	 * Sets the straighten amount.
	 *
	 * @param straightenAmount the new straighten amount
	 */
	public void setStraightenAmount(SeekBarObject straightenAmount) {
		this.straightenAmount = straightenAmount;
	}
	
	/**
	 * straightenAmount must be set before this call whatever the action is, since its
	 * representation is always read. A null one throws NullPointerException.
	 */
	@Override
	public FilterRepresentation getFilterRepresentation(Context context) {
		FilterRepresentationTransform filterRep = new FilterRepresentationTransform(
				"Transformation", action, straightenAmount.getSeekBarRepresentation());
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
		return new ImageFilterTransform();
	}

}
