/*
 * Shows the cached input.png under the editor overlays. refreshBitmap decodes the file, sizes the
 * view to the bitmap divided by scaleDownFactor and resets the draw state. onDraw then scales the
 * bitmap down by the same factor, unless colorSplash is set, in which case it uses whatever matrix
 * is present. release frees the bitmap.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;

import java.io.File;

public class EditLowerImageView extends ImageView 
{
    public Bitmap bitmap = null;
    public Matrix matrix = null;
    public boolean colorSplash = false;

    public EditLowerImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();         
    }

    public EditLowerImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();         
    }

    public EditLowerImageView(Context context)
    {
        super(context);
        init();         
    }

    void init()
    {               
        matrix = new Matrix();
    }

    public void refreshBitmap() throws HDException
    {      	
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// inMutable allows pixel edits on the decoded bitmap, and inScaled false keeps the file's
    	// pixel size with no density scaling.
    	options.inMutable = true;
    	options.inScaled = false;
		String pathName = getContext().getCacheDir()
				+ File.separator
				+ "input.png";
    	
		if(bitmap != null)
		{
			// The old bitmap is recycled before it is replaced, so its memory is freed at once.
			bitmap.recycle();
		}
		
		bitmap = null;
	
		bitmap = BitmapFactory.decodeFile(pathName,					 
				options);

		// A missing or unreadable file ends the refresh with HDException code 1005, with bitmap
		// left null.
		if(bitmap == null)
		{
			HDException hde = new HDException();
			hde.setCode(1005);
			throw hde;
		}
		
		bitmap.setHasAlpha(true);
		
		// Dividing by scaleDownFactor matches the display size that CropImageView.Apply stores, so
		// the overlay and this view line up.
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				(int) (bitmap.getWidth()/StaticVariables.scaleDownFactor), 
				(int) (bitmap.getHeight()/StaticVariables.scaleDownFactor));
		
		mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);					
		
		setLayoutParams(mainImageParams);
		
    	// Each refresh drops color splash mode and any transform set earlier.
    	colorSplash = false;
    	matrix = null;
        matrix = new Matrix();
        invalidate();        
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(bitmap != null)
        {
            if(!colorSplash)
            {
                 // The matrix is reset on every draw so the scale does not build up.
                 matrix.reset();
                 matrix.postScale(1.0f/StaticVariables.scaleDownFactor, 1.0f/StaticVariables.scaleDownFactor);
                 canvas.drawBitmap(bitmap, matrix, null);
            }
            
            else
            {
            	// In color splash mode the matrix is drawn as it was last set, without being reset
            	// here.
            	canvas.drawBitmap(bitmap, matrix, null);
            }
        }
    }

    public void release()
    {
    	if(bitmap != null)
    	{
    		bitmap.recycle();
    		bitmap = null;
    	}
    	
    	// After release, onDraw draws nothing; refreshBitmap builds a new matrix.
    	matrix = null;
    }    
}
