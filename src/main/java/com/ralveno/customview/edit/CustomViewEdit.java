/*
 * Base class for editor tool overlays that sit above an EditLowerImageView. Its operations are
 * no-ops that return false or null for subclasses to override. setLowerView hides the lower image
 * with alpha 0, and release restores its opacity and drops the reference.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralveno.exceptions.HDException;

public class CustomViewEdit extends ImageView {
	public EditLowerImageView lower;
	final String PROGRESS_TAG_CHANGE = "progressChanged";
	final String PROGRESS_TAG_UP = "stopTracking";
	public boolean isLongPressActive=false;

	public CustomViewEdit(Context context) {
		super(context);
	}
	
	public void SetBitmap (Bitmap bitmap)
	{		
	}
	
	/**
	 * Returns false unless a subclass handles the change.
	 */
	public boolean Execute(String seekbarName, int seekbarValue, String seekbarActionType)throws HDException
	{
		return false;
	}
	
	public boolean init(String scriptAddress)
	{
		return false;
	}
		
	public boolean Save()
	{
		return false;
	}
	
	public void Revert()
	{
	
	}
	
	public int[] setModeButton(String modeName)
	{
		return null;
	}
	
	public boolean Apply() throws HDException
	{
		return false;
	}

	public boolean release()
	{
		// setLowerView must have run first, because lower is used without a check.
		lower.setAlpha(1f);
		lower = null;
		return true;
	}
	
	public void setLowerView(ImageView v)
	{
		lower = (EditLowerImageView) v;
		lower.setAlpha(0f);		
	}
	
	
}
