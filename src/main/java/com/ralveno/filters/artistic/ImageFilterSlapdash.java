/*
 * Renders an artistic effect that blends three texture images (low, mid, high) using a sketch
 * built from the input's gray levels, then applies saturation and hue through an Android
 * ColorMatrix. Still images go through init (or the four-argument constructor), then applyFilter
 * for a bitmap or save for a BGR Mat. Camera frames go through initLive, repeated applyFilterLive
 * calls and then releaseLive. Every render first calls setParams to copy the slider values, runs
 * basic.dodge to build the sketch, and then blends the textures with a basic slapdash variant.
 * save frees low and mid, so init must run again before the next still render.
 */
package com.ralveno.filters.artistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.ralveno.exceptions.HDException;
import com.ralveno.filters.ImageFilter;
import com.ralveno.filters.representation.FilterRepresentation;
import com.ralveno.filters.representation.FilterRepresentationSlapdash;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterSlapdash implements ImageFilter 
{
	/**
	 * low and mid hold two textures scaled to the output size. high is the third texture, and the
	 * still blend writes its result into it. high2 receives the live blend result.
	 */
	Mat low = null;
	Mat mid = null;
	Mat high = null;
	Mat high2 = null;
	/**
	 * bmp, can, scalar and Sketch serve only the live path: initLive creates bmp and scalar, and
	 * applyFilterLive reuses all four on every frame.
	 */
	Bitmap bmp = null;
	Mat Gray = null;
	Canvas can = null;
	Paint paint;
	ColorMatrix colorMatrix;
	FilterRepresentationSlapdash filter;
	/**
	 * Copied from the representation by setParams before every render, so slider changes made
	 * between calls take effect.
	 */
	int mThickness,mAlpha,mLA;
	float mSat;
	int mHue,mThreshold,mQuality,mGaussianR;
	float mSigma;
	private int mWidth;
	private int mHeight;
	ImageFilterBasicArtistic basic;
	Scalar scalar = null;
	Mat Sketch = null;
	
	public ImageFilterSlapdash(){}
	
	public ImageFilterSlapdash(int width,int height,FilterRepresentationSlapdash filter,Context context)
	{
    	basic = new ImageFilterBasicArtistic();
    	mWidth=width;
    	mHeight=height;
    	this.filter = filter;
    	paint= new Paint();
   		paint.setAntiAlias(true);
   		paint.setFilterBitmap(true);
   		colorMatrix = new ColorMatrix();
   		low =  new Mat();
		mid =  new Mat();
    	// Textures are read in color, which OpenCV stores in BGR order, and the still path keeps
    	// that order until the final conversion of high.
    	Imgproc.resize(Highgui.imread(this.filter.getLow(),Highgui.CV_LOAD_IMAGE_COLOR),low,new Size(mWidth,mHeight));
    	Imgproc.resize(Highgui.imread(this.filter.getMid(),Highgui.CV_LOAD_IMAGE_COLOR),mid,new Size(mWidth,mHeight));
	}
	
	@Override
	public boolean init(int width,int height,FilterRepresentation filter,Context context)
    {
    	basic = new ImageFilterBasicArtistic();
    	mWidth=width;
    	mHeight=height;
    	this.filter = (FilterRepresentationSlapdash)filter;
    	paint= new Paint();
   		paint.setAntiAlias(true);
   		paint.setFilterBitmap(true);
   		colorMatrix = new ColorMatrix();
   		low =  new Mat();
		mid =  new Mat();
    	Imgproc.resize(Highgui.imread(this.filter.getLow(),Highgui.CV_LOAD_IMAGE_COLOR),low,new Size(mWidth,mHeight));
    	Imgproc.resize(Highgui.imread(this.filter.getMid(),Highgui.CV_LOAD_IMAGE_COLOR),mid,new Size(mWidth,mHeight));
    	return false;
    }
    
    
    public void setParams()
    {
    	mThickness = filter.getThickness().getValue();
    	mAlpha = filter.getAlpha().getValue();
    	mLA = filter.getLA().getValue();
    	mSat = adjustSaturation(filter.getSat().getValue());
    	mHue = filter.getHue().getValue();
    	mThreshold = filter.getTheshold().getValue();
    	mQuality = filter.getQuality();
    	// Blur radius and sigma scale with image size, using integer truncation for the radius: a
    	// 1600x1200 image gives a radius of 30 and a sigma of 22.5, which reaches dodge as 22.
    	mGaussianR = (int)((double)mWidth*15/800);
    	mSigma = (float)((double)mHeight*15/800);
    }
    
    
    @Override
    public Bitmap applyFilter(Bitmap bitmap) throws HDException 
    {
    	setParams();
    	
    	if(Gray==null)
		   Gray = new Mat();
    	
    	if(high==null)
		   high =  new Mat();
    	
    	// After conversion the caller's bitmap is recycled, so the caller must not touch it after
    	// this call.
    	Utils.bitmapToMat(bitmap, Gray);
    	
    	bitmap.recycle();
    	
		Imgproc.cvtColor(Gray, Gray, Imgproc.COLOR_RGBA2GRAY);
		Scalar scalar = new Scalar(255);
   		// This single-channel sketch starts all white (255) and is sized from mWidth and mHeight,
   		// not from the input bitmap.
   		Mat Sketch = new Mat(mHeight,mWidth,CvType.CV_8UC1,scalar);
   		
   		// dodge reads Gray and writes into Sketch, with the thickness, the blur radius and the
   		// sigma truncated to an int.
   		basic.dodge(Gray, Sketch, 0, mThickness, mGaussianR, (int)mSigma, 244, mQuality);
    		
   		// high is reloaded from its file on every call because the blend overwrites it and it is
   		// released at the end of each render.
   		Imgproc.resize(Highgui.imread(this.filter.getHigh(),Highgui.CV_LOAD_IMAGE_COLOR),high,new Size(mWidth,mHeight));
				
		
		basic.slapdash(low, mid, high, Gray, Sketch, mThreshold, mLA, mAlpha);
		Gray.release();
		Sketch.release();
		
		// The blended result in high is still in BGR order and needs RGBA for matToBitmap.
		Imgproc.cvtColor(high, high, Imgproc.COLOR_BGR2RGBA);
		Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(high, bmp);
		high.release();
		
		Canvas c = new Canvas(bmp);
		
		// The reset stops earlier calls from stacking. Saturation is set first and the hue
		// rotation is post-concatenated after it.
		colorMatrix.reset();
		colorMatrix.setSaturation(mSat);
		adjustHue(colorMatrix, mHue);
		
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// Redrawing bmp onto its own canvas through the paint applies the color filter to the
		// pixels in place.
		c.drawBitmap(bmp, 0, 0, paint);
		return bmp;
    }
	
    
    
	@Override
	public Mat save(Mat input) throws HDException 
    {
		setParams();
		
    	if(Gray==null)
		   Gray = new Mat();
    	
    	if(high==null)
		   high =  new Mat();
    	
		Imgproc.cvtColor(input, Gray, Imgproc.COLOR_BGR2GRAY);
		
		// The caller's Mat is freed here; only the returned Mat remains valid.
		input.release();
		
		Scalar scalar = new Scalar(255);
   		Mat Sketch = new Mat(mHeight,mWidth,CvType.CV_8UC1,scalar);
   		
   		basic.dodge(Gray, Sketch, 0, mThickness, mGaussianR, (int)mSigma, 244, mQuality);
    		
   		Imgproc.resize(Highgui.imread(this.filter.getHigh(),Highgui.CV_LOAD_IMAGE_COLOR),high,new Size(mWidth,mHeight));
				
		
		basic.slapdash(low, mid, high, Gray, Sketch, mThreshold, mLA, mAlpha);
		Gray.release();
		Sketch.release();
		// Freeing and nulling the textures ends this still session, and any further render needs
		// init first.
		low.release();
		low = null;
		mid.release();
		mid = null;
		Imgproc.cvtColor(high, high, Imgproc.COLOR_BGR2RGBA);
		Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(high, bmp);
		high.release();
		
		Canvas c = new Canvas(bmp);
		
		colorMatrix.reset();
		colorMatrix.setSaturation(mSat);
		adjustHue(colorMatrix, mHue);
		
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		c.drawBitmap(bmp, 0, 0, paint);
		
		// The color-filtered bitmap goes back to a Mat and then to BGR, so save returns the same
		// channel order it received.
		Mat ret = new Mat();
		Utils.bitmapToMat(bmp, ret);
		
		bmp.recycle();
		Imgproc.cvtColor(ret, ret, Imgproc.COLOR_RGBA2BGR);
		return ret;
	}
	
   	@Override
	public boolean release() 
   	{
   		// Frees the texture data but keeps the Mat references. releaseLive instead nulls every
   		// buffer, including the live-only ones.
   		if(low!=null)
   		   low.release();
   		if(mid!=null)
   		   mid.release();
   		
   		basic = null;
   		paint = null;
   		colorMatrix = null;
   		return true;
	}

   	
   	@Override
	public boolean releaseLive() 
   	{
   		if(Gray!=null)
   		{
   		   Gray.release();
   		   Gray = null;
   		}
   		if(high2!=null)
   		{
   		   high2.release();
   		   high2 = null;
   		}
   		if(Sketch!=null)
   		{
   		   Sketch.release();
   		   Sketch = null;
   		}
   		can = null;
   		scalar = null;
   		if(bmp!=null)
   		{
   		   bmp.recycle();
   		   bmp = null;
   		}
   		if(low!=null)
   		{
   		   low.release();
   		   low = null;
   		}
   		if(mid!=null)
   		{
   		   mid.release();
   		   mid = null;
   		}
   		if(high!=null)
   		{
   		   high.release();
   		   high = null;
   		}
   		colorMatrix = null;
   		paint = null;
   		return true;
	}
   	
   	void adjustHue(ColorMatrix cm, float value)
    {
      // The value is clamped to plus or minus 180 degrees and converted to radians, so 90 becomes
      // pi/2 (cos 0, sin 1). A value of 0 leaves the matrix untouched.
      value = cleanValue(value, 180f) / 180f * (float) Math.PI;
      if (value != 0f)
      {
        float cosVal = (float) Math.cos(value);
        float sinVal = (float) Math.sin(value);
        // Each of the first three rows sums to 1 for any angle, because the luminance weights add
        // to 1, so neutral grays keep their value under rotation.
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        float[] mat = new float[]
          {
             (lumR + cosVal * (1 - lumR) + sinVal * (-lumR)), (lumG + cosVal * (-lumG) + sinVal * (-lumG)), (lumB + cosVal * (-lumB) + sinVal * (1 - lumB)), 0f, 0f, 
             (lumR + cosVal * (-lumR) + sinVal * (0.143f)), (lumG + cosVal * (1 - lumG) + sinVal * (0.140f)), (lumB + cosVal * (-lumB) + sinVal * (-0.283f)), 0f, 0f, 
             (lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR))), (lumG + cosVal * (-lumG) + sinVal * (lumG)), (lumB + cosVal * (1 - lumB) + sinVal * (lumB)), 0f, 0f, 
             0f, 0f, 0f, 1f, 0f, 
             0f, 0f, 0f, 0f, 1f
          };
        // postConcat applies the rotation after the saturation already in the matrix.
        cm.postConcat(new ColorMatrix(mat));
      }
    }
   	
    float cleanValue(float p_val, float p_limit)
    {
      // Clamps p_val into the range from -p_limit to p_limit, so 250 with a limit of 180 gives
      // 180, and -200 gives -180.
      return Math.min(p_limit, Math.max(-p_limit, p_val));
    }

    // Maps a -100..100 slider value to a ColorMatrix saturation factor
    public float adjustSaturation(int value)
    {
      float sat = 1.0f;
      // Negative values scale linearly toward gray: -50 gives 0.5 and -100 gives 0. Positive
      // values boost saturation: 100 gives 2.5. Zero stays at 1, meaning no change.
      if (value < 0)
        sat = (value + 100) / 100.0f;
      if (value > 0)
        sat = value * 1.5f / 100.0f + 1.0f;
      return sat;
    }

	@Override
	public Object applyFilterLive(Object mYuv) throws HDException 
	{
		setParams();
		
    	if(Gray==null)
		   Gray = new Mat();
    	
    	if(high2==null)
    	   high2 = new Mat(mHeight,mWidth,CvType.CV_8UC3);
    	   
		// The live frame arrives as a YUV420sp Mat and is converted straight to gray, with no
		// color conversion.
		Imgproc.cvtColor((Mat)mYuv, Gray, Imgproc.COLOR_YUV420sp2GRAY);
		if(Sketch==null)
		   Sketch = new Mat(mHeight,mWidth,CvType.CV_8UC1);
		// The reused sketch is reset to the white scalar from initLive each frame, because dodge
		// draws over whatever it holds.
		Sketch.setTo(scalar);
		basic.dodge(Gray, Sketch, 0, mThickness, mGaussianR, (int)mSigma, 244, mQuality);
		
		// The live blend reads the three textures and writes into high2, leaving high intact for
		// the next frame.
		basic.slapdashLive(low, mid, high, high2, Gray, Sketch, mThreshold, mLA, mAlpha);
		
		Utils.matToBitmap(high2, bmp);
		
		// The color pass is skipped when saturation is neutral (1) and the hue is 0, which saves a
		// redraw per frame.
		if(mSat!=1 || mHue!=0)
		{
			// The canvas is created once and stays bound to the shared bmp.
			if(can==null)
				can = new Canvas(bmp);
			
			colorMatrix.reset();
			colorMatrix.setSaturation(mSat);
			adjustHue(colorMatrix, mHue);
			
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			can.drawBitmap(bmp, 0, 0, paint);
		}
		// Every frame returns the same bitmap instance, so each frame overwrites the one before.
		return bmp;
	}
   	
   	
   	
	@Override
	public boolean initLive(int width, int height,FilterRepresentation filterRep,Context context) 
	{
    	basic = new ImageFilterBasicArtistic();
    	mWidth=width;
    	mHeight=height;
    	this.filter = (FilterRepresentationSlapdash)filterRep;
    	paint= new Paint();
   		paint.setAntiAlias(true);
   		paint.setFilterBitmap(true);
   		colorMatrix = new ColorMatrix();
   		low =  new Mat();
		mid =  new Mat();
		high =  new Mat();
    	// The textures are sized height by width here. The transpose below swaps them back, so
    	// they end with mHeight rows and mWidth columns, matching high2.
    	Imgproc.resize(Highgui.imread(filter.getLow(),Highgui.CV_LOAD_IMAGE_COLOR),low,new Size(mHeight,mWidth));
    	Imgproc.resize(Highgui.imread(filter.getMid(),Highgui.CV_LOAD_IMAGE_COLOR),mid,new Size(mHeight,mWidth));
    	Imgproc.resize(Highgui.imread(filter.getHigh(),Highgui.CV_LOAD_IMAGE_COLOR),high,new Size(mHeight,mWidth));
    	// Live textures are switched to RGB order, unlike the still path, which keeps BGR.
    	Imgproc.cvtColor(low, low, Imgproc.COLOR_BGR2RGB);
    	Imgproc.cvtColor(mid, mid, Imgproc.COLOR_BGR2RGB);
    	Imgproc.cvtColor(high, high, Imgproc.COLOR_BGR2RGB);
		bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		scalar = new Scalar(255);
		
		// Rotate the textures to match the orientation of the selected camera
		SharedPreferences cameraPreferences = context.getSharedPreferences("ArtisticCameraPrefFile", Context.MODE_PRIVATE);
		String defaultCamera = cameraPreferences.getString("Camera_Facing", "");
		// A missing preference reads as an empty string and takes the else branch, as does any
		// value other than "back" in any letter case.
		if(defaultCamera.equalsIgnoreCase("back"))
		{
			// A transpose followed by a flip around the x-axis rotates each texture 90 degrees
			// counter-clockwise.
			Core.flip(low.t(), low, 0);
			Core.flip(mid.t(), mid, 0);
			Core.flip(high.t(), high, 0);
		}
		else
		{
			// For other cameras, each texture is mirrored horizontally, transposed and mirrored
			// horizontally again.
			Core.flip(low, low, 1);
			Core.flip(low.t(), low, 1);
			Core.flip(mid, mid, 1);
			Core.flip(mid.t(), mid, 1);
			Core.flip(high, high, 1);
			Core.flip(high.t(), high, 1);
		}
		return true;
	}
	
}
