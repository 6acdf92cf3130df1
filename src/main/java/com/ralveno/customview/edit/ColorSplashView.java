/*
 * Implements a colour-splash brush: a grayscale copy of the cached input image lies over the lower
 * colour view, and each touch dab erases a soft circle from it so colour shows through.
 * setLowerView must run first, since it shares one Matrix with the lower view, sets the initial
 * downscale and calls setBitmap. After that, touch events either paint dabs through callInvalidate
 * or, in zoom mode, pan and pinch that shared matrix. Every dab is erased both from the gray
 * overlay and from a white mask of the same size, so the strokes can be replayed. Apply bakes the
 * preview into the lower bitmap, then rebuilds the effect at full resolution by multiplying the
 * scaled mask onto a gray HD copy and drawing it over the colour HD image before writing both PNGs
 * to the cache directory.
 */
package com.ralveno.customview.edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;
import com.ralveno.customview.CustomImageForDialog;
import com.ralveno.exceptions.HDException;
import com.ralveno.finalworkspace.EditActivity;
import com.ralveno.utils.BitmapUtils;

import java.io.File;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Holds two bitmaps of the same pixel size: bitmap, the visible gray overlay, and mask, a white
 * sheet recording where strokes erased the overlay.
 */
public class ColorSplashView extends CustomViewEdit{
	Bitmap bitmap = null;
	/**
	 * Last touch position in view coordinates; it starts well off the view, and ACTION_UP moves it
	 * further off to -10000.
	 */
	int x=-1000;
	int y=-1000;
	Bitmap mask = null;
	RadialGradient gradient = null;
	/**
	 * Brush radius in screen pixels; the constructor overwrites it with 4% of screen width, and
	 * callInvalidate divides it by the zoom scale.
	 */
	int radius = 50;
	/**
	 * Overlay opacity from 0 to 255, applied as the view alpha and as the paint alpha when the
	 * overlay is baked in Apply.
	 */
	int alpha = 255;
	String LOGHEAP = "logheap";
	/**
	 * Strength of each erase dab; it is set as the paint alpha, so lower values remove less gray
	 * per dab.
	 */
	int alphaGradient = 255;
	int hardness = 50;
	
	/**
	 * Canvases bound to mask and bitmap; they are recreated whenever those bitmaps are replaced.
	 */
	Canvas maskCanvas=null;
	Canvas bitmapCanvas = null;
	Paint paint;
	PorterDuffXfermode porter = null;
	Paint paintMultiply;
	/**
	 * Gradient stops run from opaque white at the centre to transparent at the edge, so with
	 * DST_OUT the centre erases most; setHardness rewrites entry 1.
	 */
	int[] radial_color = { Color.argb(255, 255, 255, 255), Color.argb(190, 255, 255, 255), Color.argb(127, 255, 255, 255), Color
		      .argb(0, 255, 255, 255) };
	/**
	 * These defaults equal what setHardness(50) computes, so the initial brush matches the
	 * dialog's default hardness of 50.
	 */
	float[] positions = { 0.0f, 0.5f, 0.75f, 1.0f };
	
	EditLowerImageView lower = null;
	/**
	 * Scratch inverse of m, refilled before every dab to map view coordinates to bitmap pixels.
	 */
	Matrix invert;
	float[] touchPoint = new float[2];
	/**
	 * Dab radius in bitmap pixels, never below 1.
	 */
	float bitmapRadius = 1.0f;
	
	int width;
	int height;
	/**
	 * Shared with the lower view, so panning and zooming move both images together; it is null
	 * until setLowerView.
	 */
	Matrix m = null;
	/**
	 * Cumulative zoom, kept within MIN_ZOOM..MAX_ZOOM by ScaleListener.
	 */
	float scale = 1.0f;
	int transX=0;
	int transY=0;
	int prevX=0;
	int prevY=0;
	int tolerance = 3;
	public boolean zoom = false;
	/**
	 * pointerDown is set once a second finger lands and is cleared only by ACTION_UP, so panning
	 * pauses until every finger lifts.
	 */
	public boolean pointerDown = false;
	int deltaX=0;
	int deltaY=0;
	private ScaleGestureDetector detector;
	float MIN_ZOOM = 0.5f;
	float MAX_ZOOM = 5.0f; 
	float scaleFactor = 1.0f;
	
	EditActivity activity;
	Dialog dialog;
	RelativeLayout dialogContainer;
	CustomImageForDialog brush1;
	CustomImageForDialog brush2;
	CustomImageForDialog brush3;
	CustomImageForDialog brush4;
	CustomImageForDialog brush5;
	int brushSize;
	/**
	 * Preset from 1 to 5 highlighted in the brush dialog; 3 matches the constructor's default
	 * radius.
	 */
	int brushSelected = 3;
	
	public ColorSplashView(Context context) {
		super(context);
		
		setWillNotDraw(false);
		// DST_OUT keeps the destination only where the source is transparent, so drawing a white
		// gradient erases pixels in proportion to its alpha.
		porter = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		paint = new Paint();

		paint.setAlpha(alphaGradient);
		paint.setXfermode(porter);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		
		paintMultiply = new Paint();
		// MULTIPLY gives alpha Sa*Da and colour Sc*Dc, so a white opaque mask leaves the target
		// unchanged while erased mask areas turn it transparent.
		paintMultiply.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

		detector = new ScaleGestureDetector(getContext(), new ScaleListener() );
		setBackgroundColor(Color.TRANSPARENT);
		
		// For example, a 1080-pixel-wide screen gives 4320/100 = 43 pixels for both.
		radius = StaticVariables.screenWidth * 4 /  100;
		brushSize = StaticVariables.screenWidth * 4 /  100;
		
		
	}
	
	
	
	public void setBitmap()
	{
		String pathName = getContext().getCacheDir() + File.separator + "input.png";
		// Reads the cached input as 3-channel BGR, collapses it to one gray channel and expands it
		// back to 4-channel RGBA so matToBitmap can fill an ARGB_8888 bitmap.
		Mat mInput = Highgui.imread(pathName,Highgui.CV_LOAD_IMAGE_COLOR);
		Imgproc.cvtColor( mInput,  mInput,Imgproc.COLOR_BGR2GRAY);
		Imgproc.cvtColor( mInput,  mInput,Imgproc.COLOR_GRAY2RGBA);
		bitmap = Bitmap.createBitmap(mInput.width(), mInput.height(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mInput, bitmap);
		mInput.release();
		bitmap.setHasAlpha(true);
		
		// The view is sized to the bitmap divided by scaleDownFactor, matching the scale
		// setLowerView puts in m, and is centred in its parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(bitmap.getWidth()/StaticVariables.scaleDownFactor),(int)(bitmap.getHeight()/StaticVariables.scaleDownFactor));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);
		
		bitmapCanvas = new Canvas(bitmap);
			// A surviving mask means earlier strokes exist; multiplying it onto the fresh gray
			// copy restores those holes.
			if(mask != null)
			{
				
				bitmapCanvas.drawBitmap(mask, 0, 0, paintMultiply);
				invalidate();
			}
			else
			{
				maskCanvas = null;
				// Otherwise a white opaque mask the size of the bitmap is created, meaning nothing
				// has been erased yet.
				mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				
				mask.setHasAlpha(true);
				maskCanvas=null;
				maskCanvas = new Canvas(mask);
				maskCanvas.drawColor(Color.WHITE);
				invalidate();
			}
		
	}
	
	public void callInvalidate()
	{
		if(bitmap != null) 
		{
			// Dividing by zoom makes a dab cover fewer bitmap pixels when zoomed in; for example,
			// radius 43 at scale 2 gives 21.5, and at scale 0.5 gives 86.
			bitmapRadius = radius/scale;
			if(bitmapRadius < 1.0f)
			{
				bitmapRadius = 1.0f;
			}
			touchPoint[0] = x;
			touchPoint[1] = y;
			boolean inverted = false;
			
			// Nothing is drawn if setLowerView has not run or m cannot be inverted.
			if(m != null && invert != null)
				inverted = m.invert(invert);
            if(inverted)
			{
			if(bitmap != null)
            if(mask != null)
            if(paint != null)
            {
            // Converts the touch point from view coordinates to bitmap pixels through the inverse
            // of the display matrix.
            invert.mapPoints(touchPoint);
            // The gradient is built fresh per dab because its centre moves and setHardness may
            // have changed the stops.
            gradient = new RadialGradient(touchPoint[0], touchPoint[1], bitmapRadius, radial_color,
				      positions, Shader.TileMode.CLAMP);
			paint.setShader(gradient);
			// Erasing the gray overlay lets the lower colour image show through at that spot.
			bitmapCanvas.drawCircle(touchPoint[0], touchPoint[1], bitmapRadius, paint);
			invalidate();
			// The same dab goes onto the mask, which keeps the strokes at bitmap resolution for
			// setBitmap and Apply.
			maskCanvas.drawCircle(touchPoint[0], touchPoint[1], bitmapRadius, paint);
            }
			}
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap != null)
		{
			// Drawn through m, the matrix the lower view also uses, so the two stay aligned.
			canvas.drawBitmap(bitmap, m, null);
		}
		
	}
	
	public void changeZoom()
	{
		// Toggling only changes how later touches are handled; m keeps its current pan and zoom.
		zoom = !zoom;
	}
	
	/**
	 * Reloads the gray overlay from input.png into the existing bitmap, discarding all erased
	 * areas, and repaints the mask white so no earlier stroke survives. It requires setBitmap to
	 * have run, and any exception is swallowed.
	 */
	public void refresh()
	{
		try {
		
		Mat mInput = Highgui.imread( getContext().getCacheDir() + File.separator + "input.png",Highgui.CV_LOAD_IMAGE_COLOR);
		Imgproc.cvtColor( mInput,  mInput,Imgproc.COLOR_BGR2GRAY);
		Imgproc.cvtColor( mInput,  mInput,Imgproc.COLOR_GRAY2RGBA);
		// Writes into the existing bitmap, which matToBitmap expects to match the Mat's size, so
		// input.png must keep its dimensions.
		Utils.matToBitmap(mInput, bitmap);
		mInput.release();
		bitmap.setHasAlpha(true);
		bitmapCanvas = null;
		bitmapCanvas = new Canvas(bitmap);
			if(mask != null)
			{
				// Whitening the mask in place clears every recorded stroke.
				maskCanvas.drawColor(Color.WHITE);
				invalidate();
			}
			else
			{
				
				mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				mask.setHasAlpha(true);
				maskCanvas=null;
				maskCanvas = new Canvas(mask);
				maskCanvas.drawColor(Color.WHITE);
				invalidate();
			}
		} catch(Exception e) {
			
		}
		
		
	}
	
	/**
	 * Must run before any drawing: it links the lower view, creates the shared matrix with the
	 * initial downscale and loads the overlay. Failures, such as a view that is not an
	 * EditLowerImageView, are swallowed.
	 */
	@Override	
	public void setLowerView(ImageView v) {
		try
		{
			lower = (EditLowerImageView) v;
			lower.colorSplash = true;
			m = new Matrix();
			invert = new Matrix();
			lower.matrix = m;
			// For example, with scaleDownFactor 2 a 2000-pixel-wide bitmap is shown 1000 pixels
			// wide, matching the layout size set in setBitmap.
			m.postScale(1.0f/StaticVariables.scaleDownFactor, 1.0f/StaticVariables.scaleDownFactor);
			setBitmap();
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Frees both bitmaps and drops references. The dialog calls are wrapped because they throw if
	 * the brush dialog was never shown.
	 */
	@Override
	public boolean release() {
		 
		if(lower != null)
			lower.colorSplash = false;	
		bitmapCanvas = null;
		maskCanvas=null;
		m = null;
		lower = null;
		if(bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		if(mask != null)
		{
			mask.recycle();
			mask = null;
		}
		touchPoint = null;
		activity = null;
		detector = null;
		try
		{
			dialogContainer.removeAllViews();
		}
		catch(Exception e)
		{
			
		}
		try
		{
			dialog.dismiss();
		}
		catch(Exception e)
		{
			
		}
		dialogContainer = null;
		dialog = null;
		
		return true;
	}
	
	/**
	 * Always returns true so the view keeps receiving the whole gesture; exceptions during
	 * handling are swallowed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
		deltaX=0;
		deltaY=0;
		x = (int)event.getX();
		y = (int)event.getY();
		
		// Masking off the pointer-index bits lets ACTION_POINTER_DOWN and ACTION_POINTER_UP from
		// any finger match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if(!zoom)
			{
				prevX=x;
				prevY=y;
				// A single tap paints one dab at the touch point.
				callInvalidate();
				
			}
			else
			{
				// Only the first finger sets the pan origin; once a second finger is down, the
				// gesture is left to the scale detector.
				if(zoom && !pointerDown) {
					prevX=x;
					prevY=y;
				}
			}
			
			
			break;
		case MotionEvent.ACTION_UP:
			
			pointerDown = false;
			// Moves the stored point far off the view; the next ACTION_DOWN replaces it.
			x=-10000;
			y=-10000;
			prevX=x;
			prevY=y;
			break;
		case MotionEvent.ACTION_OUTSIDE:

			break;
		case MotionEvent.ACTION_POINTER_UP:

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerDown = true;
		
			break;
		case MotionEvent.ACTION_MOVE:
			if(!zoom)
			{
				// A new dab is drawn only after moving more than tolerance pixels on either axis.
				// This limits how many circles are stacked along a stroke.
				if((Math.abs(x-prevX) > tolerance || Math.abs(y-prevY) > tolerance)) {
					prevX=x;
					prevY=y;
					callInvalidate();
				}
			}
			else
			{
				if(zoom && !pointerDown) {
					// Pan distance since the last move; for example, a move from (100,100) to
					// (112,95) gives (12,-5), which is applied to m after the switch.
					deltaX = x-prevX;
					deltaY = y-prevY;
					transX += deltaX;
					transY += deltaY;
					prevX = x;
					prevY = y;
				}
			}
			
			break;
		}
		
		
		// In zoom mode both views are redrawn after every event, since the detector or the pan may
		// have changed the shared matrix.
		if(zoom)
		{
			if(detector != null)
				detector.onTouchEvent(event);
			if(zoom && !pointerDown)
			if(m != null)
			m.postTranslate(deltaX, deltaY);
			
			// scaleFactor is only a per-event step; the cumulative zoom lives in scale.
			scaleFactor = 1.0f;
	    	invalidate(); 
			if(lower != null)
			lower.invalidate();
		}
		} catch(Exception e) {
			
		}
		
		return true;
	}
	
	/**
	 * Takes effect on the next dab; the value is in screen pixels.
	 */
	public void setBrushSize(int radius)
	{
		this.radius = radius;
	}
	
	
	public void setOpacity(int alpha)
	{
		try
		{
		this.alpha = alpha;
		// The view alpha fades the whole overlay at once; for example, 128 gives about 0.5.
		this.setAlpha(alpha/255.0f);
		callInvalidate();
		
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Rewrites the middle gradient stops. For example, 50 gives positions {0, 0.5, 0.75, 1} and a
	 * second-stop alpha of (int)190.5 = 190, while 100 gives {0, 1, 1, 1} and alpha 254, a nearly
	 * solid dab; it affects only dabs drawn afterwards.
	 */
	public void setHardness(int hardness)
	{
		this.hardness = hardness;
		positions[1] = hardness/100.0f;
		// Capped at 1 so the positions stay ascending and in range; from hardness 67 up,
		// 67*1.5/100 = 1.005 is capped to 1.
		positions[2] = Math.min(1.0f, hardness*1.5f/100.0f);
		radial_color[1] = Color.argb((int)(127.0f + 127*hardness/100.0f), 255, 255, 255);
	}
	
	public void setBrushOpacity(int alphaGradient)
	{
		this.alphaGradient = alphaGradient;
		// Paint alpha scales the DST_OUT erase, so 255 removes the gray fully at the centre and
		// lower values leave some of it.
		paint.setAlpha(alphaGradient);
	}
	

	@Override
	public boolean Apply() throws HDException {
		if(bitmap != null)
		{
		// Draws the gray overlay, holes included, over the lower bitmap at the chosen opacity, and
		// the result is saved as the new input.png.
		Canvas lowerCanvas = new Canvas(lower.bitmap);
		Paint p = new Paint();
		p.setAlpha(alpha);
		lowerCanvas.drawBitmap(this.bitmap, 0, 0,p);
		
		//saving normal image
		Mat lower_mat = new Mat();
		Utils.bitmapToMat(lower.bitmap, lower_mat);
		
		// OpenCV writes files in BGR(A) order, so the channels are swapped before imwrite.
		Imgproc.cvtColor( lower_mat,  lower_mat,Imgproc.COLOR_RGBA2BGRA);
		Highgui.imwrite( getContext().getCacheDir() + File.separator + "input.png", lower_mat );
		lower_mat.release();
		
		bitmapCanvas = null;	
		maskCanvas=null;
		m = null;
		lower = null;
		Mat mat_hd = new Mat();
			
			
		// The conversion below treats this HD Mat as 3-channel BGR.
		mat_hd = BitmapUtils.getCalibratedHDMat(3, getContext());
		
		if(this.bitmap!= null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;	
		options.inScaled = false;

		
		// input_hd receives the colour HD image, and the same Mat is then reduced to gray for res.
		Bitmap input_hd = Bitmap.createBitmap(mat_hd.width(), mat_hd.height(),
				Bitmap.Config.ARGB_8888);
		
        Imgproc.cvtColor( mat_hd,  mat_hd, Imgproc.COLOR_BGR2RGBA );
        Utils.matToBitmap(mat_hd, input_hd);
        input_hd.setHasAlpha(true);
        Imgproc.cvtColor( mat_hd,  mat_hd, Imgproc.COLOR_RGBA2GRAY );
        Imgproc.cvtColor( mat_hd,  mat_hd,Imgproc.COLOR_GRAY2RGBA);
		
        Bitmap res = Bitmap.createBitmap(mat_hd.width(), mat_hd.height(),
				Bitmap.Config.ARGB_8888);
    	Utils.matToBitmap(mat_hd, res);
        res.setHasAlpha(true);
        
        mat_hd.release();
        
        
        Canvas c = new Canvas(res);
        // The mask was painted at preview resolution, so it is stretched with filtering to HD
        // size; for example, a 1000x750 mask scaled to 4000x3000 enlarges each stroke four times.
        mask = Bitmap.createScaledBitmap(mask, res.getWidth(), res.getHeight(), true);
        // Multiplying leaves res gray where the mask is white and transparent where strokes erased
        // it.
        c.drawBitmap(mask, 0, 0, paintMultiply);
        mask.recycle();        
        mask=null;
        
        Canvas inputCanvas = new Canvas(input_hd);
        // Drawing the holed gray copy over the colour image with the same opacity reproduces the
        // preview at full size.
        inputCanvas.drawBitmap(res, 0, 0, p);
         
        res.recycle();
		
		Mat hd = new Mat(); 
		Utils.bitmapToMat(input_hd, hd);
		input_hd.recycle();

				Imgproc.cvtColor( hd,  hd,Imgproc.COLOR_RGBA2BGRA);
				// Saved apart from input.png, which holds the preview-resolution result.
				Highgui.imwrite( getContext().getCacheDir() + File.separator + "input_hd.png", hd );
				hd.release(); 
		
		
		}
		
		return true;
	}

	@Override
	public boolean Execute(String seekbarName, int seekbarValue,
			String seekbarActionType) throws HDException {
		// Maps a 0–100 seekbar value to 0–255 opacity; for example, 50 gives about 127.5,
		// truncated to 127.
		setOpacity((int)(seekbarValue*2.55));
		return true;
	}
	
	/**
	 * Dispatches toolbar buttons by name, ignoring case; unknown names do nothing, and null is
	 * returned in every case.
	 */
	@Override
	public int[] setModeButton(String modeName) {
		if(modeName.equalsIgnoreCase("refresh")) {
			  refresh();
			} else if(modeName.equalsIgnoreCase("brush")) {
				displayDialog();
			} else if(modeName.equalsIgnoreCase("zoom")) {
				  changeZoom();
			}
		
		return null;
	}
	
	public void setActivity(EditActivity activity)
	{
		this.activity =activity;
	}
	
	
	
	
	/**
	 * Needs setActivity first, since the dialog and its font come from the activity. Changes made
	 * in the dialog update only the previews until OK copies size, opacity and hardness into the
	 * brush; closing it by touching outside keeps the old values.
	 */
	public void displayDialog()
	{
		
		dialog = new Dialog(activity,R.style.Theme_Custom_Dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.brush_dialog);
		dialogContainer = (RelativeLayout) dialog.findViewById(R.id.dialogContainer);
		// The dialog is 95% of screen width, and its height follows the content.
		dialog.getWindow().getAttributes().width = (int)(StaticVariables.screenWidth * 0.95);
	    dialog.getWindow().getAttributes().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
	    
	    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
	    TextView title = (TextView)dialog.findViewById(R.id.titleBrush);
	    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 31.0f);
	    title.setTypeface(tf);
	    
	    LinearLayout brushSizesContainer = (LinearLayout)dialog.findViewById(R.id.imageContainerDialog);
	    
	    RelativeLayout.LayoutParams opacityContainerParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    opacityContainerParams.leftMargin = StaticVariables.screenWidth / 50;
	    opacityContainerParams.addRule(RelativeLayout.BELOW, brushSizesContainer.getId());
	    LinearLayout opacityContainer = (LinearLayout)dialog.findViewById(R.id.opacityContainer);
	    opacityContainer.setLayoutParams(opacityContainerParams);
	    
	    
	    RelativeLayout.LayoutParams hardnessContainerParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    hardnessContainerParams.leftMargin = StaticVariables.screenWidth / 50;
	    hardnessContainerParams.addRule(RelativeLayout.BELOW, opacityContainer.getId());
	    LinearLayout hardnessContainer = (LinearLayout)dialog.findViewById(R.id.hardnessContainer);
	    hardnessContainer.setLayoutParams(hardnessContainerParams);
	    
		
		final SeekBar opacity = (SeekBar)dialog.findViewById(R.id.opacitySeekbar);
		final SeekBar hardnessSeek = (SeekBar)dialog.findViewById(R.id.hardnessSeekbar);
		TextView opacityName = (TextView)dialog.findViewById(R.id.opacityText);
		TextView hardnessName = (TextView)dialog.findViewById(R.id.hardnessText);
		
		opacityName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.75f);
		hardnessName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.75f);
		opacityName.setTypeface(tf);
		opacityName.setText("Opacity");
		hardnessName.setTypeface(tf);
		hardnessName.setText("Hardness");
		
		final TextView opacityValue = (TextView)dialog.findViewById(R.id.opacityValue);
		final TextView hardnessValue = (TextView)dialog.findViewById(R.id.hardnessValue);
	
		opacityValue.setTypeface(tf);
		hardnessValue.setTypeface(tf);
		opacityValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.75f);
		hardnessValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.75f);
		// Labels and seekbars start from the current brush settings, so the dialog shows what OK
		// last applied.
		opacityValue.setText(" : "+alphaGradient);
		hardnessValue.setText(" : "+hardness);
		
		opacity.setThumb(getResources().getDrawable(R.drawable.seek_thumb2));
		opacity.setProgressDrawable( getResources().getDrawable( R.drawable.dialog_progress ) );
		opacity.setThumbOffset(1);
		hardnessSeek.setThumb(getResources().getDrawable(R.drawable.seek_thumb2));
		hardnessSeek.setProgressDrawable( getResources().getDrawable( R.drawable.dialog_progress ) );
		hardnessSeek.setThumbOffset(1);
		
		opacity.setProgress(alphaGradient);
		hardnessSeek.setProgress(hardness);
		
		// Each preview is a square 16% of screen width wide, with a 2% left margin.
		LinearLayout.LayoutParams brushImageParams = new LinearLayout.LayoutParams(4*StaticVariables.screenWidth/25, 4*StaticVariables.screenWidth/25);
		brushImageParams.leftMargin = StaticVariables.screenWidth / 50;
		
		brush1 = new CustomImageForDialog(getContext());
		brush1.setLayoutParams(brushImageParams);
		brush1.setId(1001);
		brush1.setTag("Brush1");
		brush1.setHardness(hardness);
		brush1.setAlphaGradient(alphaGradient);
		// Preview radii run 4/50, 4/75, 4/100, 4/125 and 4/150 of screen width; on a 1080-pixel
		// screen that is 86, 57, 43, 34 and 28 pixels after integer division.
		brush1.setRadius(4 * StaticVariables.screenWidth/50);
		brush1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the chosen size but leaves radius alone until OK.
				brushSize =  (4 * StaticVariables.screenWidth/50);
				// Only the previously highlighted preview is cleared, so exactly one stays
				// selected.
				if(brushSelected==2)
				{
					brush2.selected=false;
					brush2.invalidate();
				} else
				if(brushSelected==3)
				{
					brush3.selected=false;
					brush3.invalidate();
				} else
				if(brushSelected==4)
				{
					brush4.selected=false;
					brush4.invalidate();
				} else
					if(brushSelected==5)
					{
						brush5.selected=false;
						brush5.invalidate();
					}
				brushSelected=1;
				brush1.selected=true;
				brush1.invalidate();
			}
		});
		brushSizesContainer.addView(brush1);
		brush2 = new CustomImageForDialog(getContext());
		brush2.setLayoutParams(brushImageParams);
		brush2.setTag("Brush2");
		brush2.setId(2001);
		brush2.setHardness(hardness);
		brush2.setAlphaGradient(alphaGradient);
		brush2.setRadius(4 * StaticVariables.screenWidth/75);
		brush2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				brushSize =  (4 * StaticVariables.screenWidth/75);
				if(brushSelected==1)
				{
					brush1.selected=false;
					brush1.invalidate();
				} else
				if(brushSelected==3)
				{
					brush3.selected=false;
					brush3.invalidate();
				} else
				if(brushSelected==4)
				{
					brush4.selected=false;
					brush4.invalidate();
				} else
					if(brushSelected==5)
					{
						brush5.selected=false;
						brush5.invalidate();
					}
				brushSelected=2;
				brush2.selected=true;
				brush2.invalidate();

			}
		});
		brushSizesContainer.addView(brush2);
		brush3 = new CustomImageForDialog(getContext());
		brush3.setLayoutParams(brushImageParams);
		brush3.setTag("Brush3");
		brush3.setId(3001);
		brush3.setHardness(hardness);
		brush3.setAlphaGradient(alphaGradient);
		brush3.setRadius(4 * StaticVariables.screenWidth/100);
		brush3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				brushSize =  (4 * StaticVariables.screenWidth/100);
				if(brushSelected==1)
				{
					brush1.selected=false;
					brush1.invalidate();
				} else
				if(brushSelected==2)
				{
					brush2.selected=false;
					brush2.invalidate();
				} else
				if(brushSelected==4)
				{
					brush4.selected=false;
					brush4.invalidate();
				} else
					if(brushSelected==5)
					{
						brush5.selected=false;
						brush5.invalidate();
					}
				brushSelected=3;
				brush3.selected=true;
				brush3.invalidate();

			}
		});
		brushSizesContainer.addView(brush3);
		brush4 = new CustomImageForDialog(getContext());
		brush4.setLayoutParams(brushImageParams);
		brush4.setTag("Brush4");
		brush4.setId(4001);
		brush4.setHardness(hardness);
		brush4.setAlphaGradient(alphaGradient);
		brush4.setRadius(4 * StaticVariables.screenWidth/125);
		brush4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				brushSize =  (4 * StaticVariables.screenWidth/125);
				if(brushSelected==1)
				{
					brush1.selected=false;
					brush1.invalidate();
				} else
				if(brushSelected==2)
				{
					brush2.selected=false;
					brush2.invalidate();
				} else
				if(brushSelected==3)
				{
					brush3.selected=false;
					brush3.invalidate();
				} else
					if(brushSelected==5)
					{
						brush5.selected=false;
						brush5.invalidate();
					}
				brushSelected=4;
				brush4.selected=true;
				brush4.invalidate();

			}
		});
		brushSizesContainer.addView(brush4);
		brush5 = new CustomImageForDialog(getContext());
		brush5.setLayoutParams(brushImageParams);
		brush5.setTag("Brush5");
		brush5.setId(5001);
		brush5.setHardness(hardness);
		brush5.setAlphaGradient(alphaGradient);
		brush5.setRadius(4 * StaticVariables.screenWidth/150);
		brush5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				brushSize =  (4 * StaticVariables.screenWidth/150);
				if(brushSelected==1)
				{
					brush1.selected=false;
					brush1.invalidate();
				} else
				if(brushSelected==2)
				{
					brush2.selected=false;
					brush2.invalidate();
				} else
				if(brushSelected==3)
				{
					brush3.selected=false;
					brush3.invalidate();
				} else
					if(brushSelected==4)
					{
						brush4.selected=false;
						brush4.invalidate();
					}
				brushSelected=5;
				brush5.selected=true;
				brush5.invalidate();
			}
		});
		brushSizesContainer.addView(brush5);
		
		// Highlights the preset chosen last time; with the default of 3 this is the 4/100 preview,
		// matching the constructor radius.
		if(brushSelected==1)
		{
			brush1.selected=true;
			brush1.invalidate();
		} else
		if(brushSelected==2)
		{
			brush2.selected=true;
			brush2.invalidate();
		} else
		if(brushSelected==3)
		{
			brush3.selected=true;
			brush3.invalidate();
		} else
			if(brushSelected==4)
			{
				brush4.selected=true;
				brush4.invalidate();
			} else
				if(brushSelected==5)
				{
					brush5.selected=true;
					brush5.invalidate();
				}
	    
		
		opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			opacityValue.setText(" : "+progress);
			
			// The previews show the new opacity live; the brush itself changes only on OK.
			brush1.setAlphaGradient(progress);
			brush2.setAlphaGradient(progress);
			brush3.setAlphaGradient(progress);
			brush4.setAlphaGradient(progress);
			brush5.setAlphaGradient(progress);
			
			if(brushSelected==1)
			{
				brush1.selected=true;
				brush1.invalidate();
			} else
			if(brushSelected==2)
			{
				brush2.selected=true;
				brush2.invalidate();
			} else
			if(brushSelected==3)
			{
				brush3.selected=true;
				brush3.invalidate();
			} else
				if(brushSelected==4)
				{
					brush4.selected=true;
					brush4.invalidate();
				} else
					if(brushSelected==5)
					{
						brush5.selected=true;
						brush5.invalidate();
					}
					
		}
		});
		
		hardnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
                    hardnessValue.setText(" : "+progress);
					
					// Hardness is likewise previewed live and applied only on OK.
					brush1.setHardness(progress);
					brush2.setHardness(progress);
					brush3.setHardness(progress);
					brush4.setHardness(progress);
					brush5.setHardness(progress);
					
					if(brushSelected==1)
					{
						brush1.selected=true;
						brush1.invalidate();
					} else
					if(brushSelected==2)
					{
						brush2.selected=true;
						brush2.invalidate();
					} else
					if(brushSelected==3)
					{
						brush3.selected=true;
						brush3.invalidate();
					} else
						if(brushSelected==4)
						{
							brush4.selected=true;
							brush4.invalidate();
						} else
							if(brushSelected==5)
							{
								brush5.selected=true;
								brush5.invalidate();
							}
							
				}
				});
		
		final TextView ok = (TextView)dialog.findViewById(R.id.okDialog);
		ok.setTypeface(tf);
		ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 31.0f);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Commits the dialog's choices, which apply from the next dab drawn.
				setBrushSize(brushSize);
				setBrushOpacity(opacity.getProgress());
				setHardness(hardnessSeek.getProgress());
				dialogContainer.removeAllViews();
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}
	
	/**
	 * Applies pinch zoom to the shared matrix around the gesture's focus point.
	 */
	private class ScaleListener extends
    ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleFactor = detector.getScaleFactor();
			float previousScale = scale;
			scale *= scaleFactor;
			scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
			// Recomputes the step the clamp actually allows; for example, at scale 4.5 a factor of
			// 1.5 would give 6.75, clamped to 5, so m is scaled by 5/4.5 ≈ 1.11 and stays
			// consistent with scale.
			scaleFactor =  scale/previousScale;
			if(m != null)
				m.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			
			return true;
		}
    }
	
	
	

}
