/*
 * An eraser overlay view that draws a foreground bitmap over a LowerImageViewWorkspace, lets the
 * user erase parts of it with a soft radial brush or pan and pinch-zoom, and merges the result
 * into cached image files. initialize decodes input.png into the lower view's bitmap and builds
 * matrix m, which is also stored in lower.mat so both views move together. setBitmap then supplies
 * the foreground and a white mask. Erase-mode touch moves reach callInvalidate, which maps the
 * touch into bitmap space and punches soft DST_OUT circles into both the foreground and the mask.
 * apply blends the foreground onto the lower bitmap and rewrites input.png, then multiplies the
 * scaled-up mask into result_hd.png, draws that onto input_hd.png and rewrites it.
 */
package com.ralveno.finalworkspace;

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
import android.os.Debug;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;

import java.io.File;
import java.text.DecimalFormat;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ResultImageView extends ImageView {

	int height;
	int width;
	public Bitmap bitmap = null;
	/**
	 * Touch position minus the image offset x_/y_; the start value lies far outside the bitmap.
	 */
	int x = -1000, y = -1000;
	// use mask for eraser
	Bitmap mask = null;
	RadialGradient gradient = null;

	/**
	 * Brush radius in view pixels; callInvalidate divides it by the current zoom.
	 */
	int radius = 50;
	/**
	 * Foreground opacity from 0 to 255, used both for the view's alpha and as the paint alpha in
	 * apply.
	 */
	public int alpha = 255;
	String LOGHEAP = "logheap";

	int alphaGradient = 255;
	int hardness = 50;

	Canvas maskCanvas = null; // used for mask
	Canvas bitmapCanvas = null; // used for foreground
	PorterDuffXfermode porter = null;

	/**
	 * White stops fading from opaque at the centre to transparent at the rim; with DST_OUT the
	 * centre erases fully and the rim leaves pixels untouched. setHardness rewrites index 1.
	 */
	int[] radial_color = { Color.argb(255, 255, 255, 255),
			Color.argb(190, 255, 255, 255), Color.argb(127, 255, 255, 255),
			Color.argb(0, 255, 255, 255), };
	/**
	 * Gradient stop positions along the radius, matching radial_color; setHardness rewrites
	 * indexes 1 and 2.
	 */
	float[] positions = { 0.000f, 0.5f, 0.75f, 1f };

	LowerImageViewWorkspace lower = null;
	public int x_ = 0; // horizontal offset of the image within this view
	public int y_ = 0; // vertical offset of the image within this view
	/**
	 * Fractions of the screen width reserved above and below the image when it is centred
	 * vertically.
	 */
	double TOP_MARGIN = 0.119;
	double BOTTOM_MARGIN = 0.1;
	/**
	 * Untouched copy of the foreground that refresh restores from.
	 */
	Bitmap copy = null;

	/**
	 * Each constructor builds the same state: a DST_OUT paint that erases alpha, a MULTIPLY paint
	 * for applying the mask, and the pinch detector.
	 */
	public ResultImageView(Context context) {
		super(context);
		// Needed so onDraw runs and the bitmap is painted through m.
		setWillNotDraw(false);
		porter = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		paint = new Paint();
		paint.setAlpha(alphaGradient);
		paint.setXfermode(porter);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paintMultiply = new Paint();
		paintMultiply.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		detector = new ScaleGestureDetector(getContext(),
				new ScaleListener());
		
		setBackgroundColor(Color.TRANSPARENT);
	}

	public ResultImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		porter = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		paint = new Paint();
		paint.setAlpha(alphaGradient);
		paint.setXfermode(porter);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paintMultiply = new Paint();
		paintMultiply.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		detector = new ScaleGestureDetector(getContext(),
				new ScaleListener());
		
		setBackgroundColor(Color.TRANSPARENT);
	}

	public ResultImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		porter = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		paint = new Paint();
		paint.setAlpha(alphaGradient);
		paint.setXfermode(porter);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paintMultiply = new Paint();
		paintMultiply.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		detector = new ScaleGestureDetector(getContext(),
				new ScaleListener());
		
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Decodes mutable and unscaled so apply can draw into the lower bitmap at file size; a failed
	 * decode throws HDException code 1005.
	 */
	public void initialize(LowerImageViewWorkspace lower) throws HDException {

		this.lower = lower;

		if (m == null) {
			m = new Matrix();
			invert = new Matrix();
		}
		m.reset();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inScaled = false;

		lower.bitmap = BitmapFactory.decodeFile(getContext().getCacheDir()
				+ java.io.File.separator + "input.png", options);
		if (lower.bitmap == null) {
			HDException hde = new HDException();
			hde.setCode(1005);
			throw hde;
		}
		lower.bitmap.setHasAlpha(true);

		// Example: a 1200x900 bitmap with scaleDownFactor 2 on a 720-wide screen gives wid 600, ht
		// 450 and x_ = (720 - 600) / 2 = 60.
		int wid = (int) (lower.bitmap.getWidth() / StaticVariables.scaleDownFactor);
		int ht = (int) (lower.bitmap.getHeight() / StaticVariables.scaleDownFactor);

		// Example: screenHeight 1280, screenWidth 720, adViewHeight 100 gives 1280 - 72 - 85.68 -
		// 100 = 1022; with ht 450, y_ = (1022 - 450) / 2 + 85.68 = 371.
		int reqHeight = (int) (StaticVariables.screenHeight
				- (StaticVariables.screenWidth * (BOTTOM_MARGIN)) 
				- (StaticVariables.screenWidth * (TOP_MARGIN))
				- (StaticVariables.adViewHeight));

		x_ = (StaticVariables.screenWidth - wid)/ 2; 
		y_ = (int) ( ((reqHeight - ht )/ 2 + (StaticVariables.screenWidth * TOP_MARGIN))  );

		// The lower view holds this same Matrix object, so every later pan or zoom applied to m
		// moves both views.
		this.lower.mat = m;

		m.postTranslate(x_, y_);
		// Applied before the translate, so the offset is kept as computed: p maps to p /
		// scaleDownFactor + offset.
		m.preScale(1f / (StaticVariables.scaleDownFactor),
				1f / (StaticVariables.scaleDownFactor));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				StaticVariables.screenWidth, StaticVariables.screenHeight);

		this.lower.setLayoutParams(params);
		this.setLayoutParams(params);
		lower.invalidate();

	}

	
	/**
	 * Takes ownership of the new bitmap and recycles the previous one and its copy; a null
	 * argument changes nothing.
	 */
	void setBitmap(Bitmap bitmap) {

		if (bitmap != null) {

			bitmapCanvas = null;

			if (this.bitmap != null) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
			if(copy!=null){
				copy.recycle();
				copy = null;
			}

			this.bitmap = bitmap;
			this.bitmap.setHasAlpha(true);
			copy = this.bitmap.copy(this.bitmap.getConfig(), true);
			copy.setHasAlpha(true);
			bitmapCanvas = new Canvas(bitmap);

			try {

				if (mask != null) {

					// MULTIPLY multiplies alpha by the mask's alpha, so areas erased in an earlier
					// session stay transparent on the new bitmap.
					bitmapCanvas.drawBitmap(mask, 0, 0, paintMultiply);

					Runnable r = new Runnable() {

						@Override
						public void run() {
							postInvalidate();
						}
					};
					r.run();

				} else {
					maskCanvas = null;
					// A fresh opaque white mask, matching the bitmap, means nothing is erased yet.
					mask = Bitmap.createBitmap(bitmap.getWidth(),
							bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					mask.setHasAlpha(true);

					maskCanvas = null;
					maskCanvas = new Canvas(mask);
					maskCanvas.drawColor(Color.WHITE);

					Runnable r = new Runnable() {

						@Override
						public void run() {
							postInvalidate();
						}
					};
					r.run();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Recycles all three bitmaps and drops the lower view; setBitmap must supply a new bitmap
	 * before drawing or erasing again.
	 */
	public void release() {

		bitmapCanvas = null;
		maskCanvas = null;

		lower = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		if (mask != null) {
			mask.recycle();
			mask = null;
		}
		if(copy!=null){
			copy.recycle();
			copy = null;
		}

	}

	/**
	 * Dividing by the pinch zoom keeps the brush the same size on screen, because m scales the
	 * bitmap by that zoom again. Example: radius 50 at scale 2 gives 25 bitmap pixels.
	 */
	public void callInvalidate() {

		if (bitmap != null) {

			bitmapRadius = radius / scale;

			// Back to view coordinates, which the inverse of m maps into the bitmap.
			touchPoint[0] = x + x_;
			// Example: a touch at (300, 400) with offsets (60, 371) was stored as (240, 29) and
			// becomes (300, 400) again; with no pan or zoom and scaleDownFactor 2 the inverse maps
			// it to bitmap point (480, 58).
			touchPoint[1] = y + y_;

			boolean inverted = false;

			if (m != null && invert != null){
				inverted = m.invert(invert);
			}

			if (inverted) {
				if (bitmap != null && mask != null && paint != null) {

					// map the touch point back into bitmap coordinates
					invert.mapPoints(touchPoint);

					final float pt_x = touchPoint[0];
					final float pt_y = touchPoint[1];

					gradient = new RadialGradient(pt_x, pt_y, bitmapRadius, radial_color,
							positions, Shader.TileMode.CLAMP);

					paint.setShader(gradient);

					// The circle is drawn on the visible foreground at once, and the same circle
					// goes into the mask, which setBitmap and apply later multiply into other
					// bitmaps.
					bitmapCanvas.drawCircle(pt_x, pt_y, bitmapRadius, paint);
					invalidate();

					maskCanvas.drawCircle(pt_x, pt_y, bitmapRadius, paint);
				}
			}
		}
	}

	/**
	 * Rebuilds m and its inverse from scratch, recomputes the centring offsets from the lower
	 * view's bitmap, clears pan and zoom state, and shares the new m with the lower view. Without
	 * a lower bitmap the previous offsets are reused.
	 */
	public void reload(LowerImageViewWorkspace lower) {

		bitmapRadius=1f;
		m = new Matrix();
		invert = new Matrix();

		m.reset();
		invert.reset();

		if (lower != null && lower.bitmap != null) {

			int wid = (int) (lower.bitmap.getWidth() / StaticVariables.scaleDownFactor);
			int ht = (int) (lower.bitmap.getHeight() / StaticVariables.scaleDownFactor);

			int reqHeight = (int) (StaticVariables.screenHeight
					- (StaticVariables.screenWidth * (BOTTOM_MARGIN)) 
					- (StaticVariables.screenWidth * (TOP_MARGIN))
					- (StaticVariables.adViewHeight));

			x_ = (StaticVariables.screenWidth - wid)
					/ 2;
			y_ = (int) ( ((reqHeight - ht )/ 2 + (StaticVariables.screenWidth * TOP_MARGIN)) );

		}
		m.postTranslate(x_, y_);
		m.preScale(1f / (StaticVariables.scaleDownFactor),
				1f / (StaticVariables.scaleDownFactor));
		scale = 1f;
		transX=0;
		transY=0;
		zoom=true;
		pointerDown=false;
		this.lower = lower;
		lower.mat = m;

		this.setWillNotDraw(false);

	}

	/**
	 * Maps bitmap pixels to view pixels: scale down by scaleDownFactor, offset by x_/y_, then any
	 * pans and pinch zooms.
	 */
	Matrix m = null;
	Paint paint;
	Paint paintMultiply;
	Matrix invert;
	float bitmapRadius = 1f;
	float[] touchPoint = new float[2];

	/**
	 * Cumulative pinch zoom, kept within MIN_ZOOM and MAX_ZOOM.
	 */
	float scale = 1f;
	/**
	 * Running totals of pan deltas; the pan itself is applied to m directly in onTouchEvent.
	 */
	int transX = 0;
	int transY = 0;
	int prevX = 0;
	int prevY = 0;

	/**
	 * In erase mode, moves of this many pixels or fewer on both axes are dropped.
	 */
	int tolerance = 3;
	/**
	 * True means pan and zoom mode, false means erase mode; changeZoom flips it.
	 */
	public boolean zoom = true;
	/**
	 * Set when a second finger lands and cleared on ACTION_UP, so a pinch does not also pan.
	 */
	boolean pointerDown = false;

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (bitmap != null) {
			// Drawn with no paint, so only the view alpha set by setOpacity fades it.
			canvas.drawBitmap(bitmap, m, null);
		}
	}

	public void changeZoom() {
		zoom = !zoom;
	}

	/**
	 * Per-event pan offset, reset at the start of each event so events other than a one-finger
	 * move translate by zero.
	 */
	int deltaX = 0, deltaY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		deltaX = 0;
		deltaY = 0;

		// Coordinates are relative to the image offset; callInvalidate adds it back.
		x = (int) event.getX() - x_;
		y = (int) event.getY() - y_;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// The previous point is reset unless a pinch is in progress in zoom mode, so the first
		// move does not jump.
		case MotionEvent.ACTION_DOWN:

			if (!zoom) {
				prevX = x;
				prevY = y;
			} else if (zoom && !pointerDown) {
				prevX = x;
				prevY = y;
			}

			break;

		case MotionEvent.ACTION_UP:
			pointerDown = false;
			// Parks the touch far away until the next ACTION_DOWN sets the start point.
			x = y = -10000;
			prevX = x;
			prevY = y;
			break;

		case MotionEvent.ACTION_MOVE:

			// In erase mode, moves of tolerance pixels or less on both axes are dropped.
			if (!zoom
					&& (Math.abs(x - prevX) > tolerance || Math.abs(y - prevY) > tolerance)) {

				prevX = x;
				prevY = y;
				callInvalidate();

			} else if (zoom && !pointerDown) {

				deltaX = x - prevX;
				deltaY = y - prevY;

				transX = transX + deltaX;
				transY = transY + deltaY;

				prevX = x;
				prevY = y;

			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			pointerDown = true;
			break;

		default:
			break;
		}

		// In zoom mode the detector sees every event and may post-scale m around the focus point;
		// the pan is then post-translated in view pixels and both views redraw.
		if (zoom) {

			if (detector != null) {
				detector.onTouchEvent(event);
			}
			if (zoom && !pointerDown && m != null) {
				m.postTranslate(deltaX, deltaY);
			}
			scaleFactor = 1f;
			invalidate();
			if (lower != null) {
				lower.invalidate();
			}
		}

		// Returning true claims the whole gesture, so later move and up events arrive here.
		return true;
	}

	/**
	 * Maps 0 to 255 onto the view alpha from 0 to 1; apply reuses the same value when blending.
	 */
	public void setOpacity(int alpha) {
		this.alpha = alpha;
		this.setAlpha(alpha / 255f);
	}

	/**
	 * Expects 0 to 100 and takes effect on the next erase, because callInvalidate rebuilds the
	 * gradient. Example: 50 gives stops 0.5 and 0.75 and alpha 127 + 63.5 = 190, the defaults; 100
	 * gives stops 1 and 1 and alpha 254.
	 */
	public void setHardness(int hardness) {
		this.hardness = hardness;
		positions[1] = hardness / 100f;
		positions[2] = Math.min(1f, (hardness * 1.5f / 100f));

		radial_color[1] = Color.argb((int) (127f + ((hardness * 127) / 100f)),
				255, 255, 255);
	}

	public void setBrushOpacity(int alphaGradient) {
		this.alphaGradient = alphaGradient;
		paint.setAlpha(this.alphaGradient);
	}

	/**
	 * Undoes every erase: the foreground is copied again from copy, and the mask is reset to
	 * opaque white.
	 */
	public void refresh() {
		if (bitmap != null) {

			bitmapCanvas = null;
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			bitmap = copy.copy(copy.getConfig(), true);
			bitmap.setHasAlpha(true);

			bitmapCanvas = new Canvas(bitmap);

			if (mask != null) {

				maskCanvas.drawColor(Color.WHITE);
				invalidate();

			} else {

				mask = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				mask.setHasAlpha(true);

				maskCanvas = null;
				maskCanvas = new Canvas(mask);
				maskCanvas.drawColor(Color.WHITE);
				invalidate();

			}

		}

	}

	/**
	 * The order matters: the foreground is blended into the lower bitmap and saved before it is
	 * recycled. The mask is then applied to the HD result, which is drawn onto the HD input. A
	 * missing HD file throws HDException code 1005.
	 */
	public void apply() throws HDException {

		if (bitmap != null) {

			Paint p = new Paint();
			{
				Canvas lowerCanvas = new Canvas(lower.bitmap);
				p.setAlpha(alpha);
				lowerCanvas.drawBitmap(bitmap, 0, 0, p);

				Mat lower_mat = new Mat();
				Utils.bitmapToMat(lower.bitmap, lower_mat);
				// OpenCV's imwrite expects BGRA channel order, while bitmapToMat produces RGBA.
				Imgproc.cvtColor(lower_mat, lower_mat, Imgproc.COLOR_RGBA2BGRA);
				Highgui.imwrite(getContext().getCacheDir()
						+ java.io.File.separator + "input.png", lower_mat);

				lower_mat.release();
			}

			// FREE MEMORY
			bitmapCanvas = null;
			maskCanvas = null;

			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			if(copy!=null){
				copy.recycle();
				copy = null;
			}

			{

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				options.inScaled = false;

				Bitmap result_hd = BitmapFactory.decodeFile(getContext()
						.getCacheDir()
						+ java.io.File.separator + "result_hd.png", options);
				if (result_hd == null) {

					HDException hde = new HDException();
					hde.setCode(1005);
					throw hde;

				}
				result_hd.setHasAlpha(true);

				Canvas c = new Canvas(result_hd);

				if (mask != null) {
					// The mask was made at the preview size; stretching it to the HD size lines up
					// the erased areas with the HD result.
					mask = Bitmap.createScaledBitmap(mask, result_hd.getWidth(),
							result_hd.getHeight(), true);
					c.drawBitmap(mask, 0, 0, paintMultiply);
					mask.recycle();
					mask = null;
				}

				Bitmap input_hd = BitmapFactory.decodeFile(getContext()
						.getCacheDir()
						+ java.io.File.separator + "input_hd.png", options);
				if (input_hd == null) {

					HDException hde = new HDException();
					hde.setCode(1005);
					throw hde;

				}
				input_hd.setHasAlpha(true);

				Canvas inputCanvas = new Canvas(input_hd);
				inputCanvas.drawBitmap(result_hd, 0, 0, p);
				result_hd.recycle();
				File res_hd = new File(getContext().getCacheDir()
						+ java.io.File.separator + "result_hd.png");
				// The HD result is deleted once it has been merged into input_hd.png.
				res_hd.delete();

				Mat hd_mat = new Mat();
				Utils.bitmapToMat(input_hd, hd_mat);
				input_hd.recycle();
				Imgproc.cvtColor(hd_mat, hd_mat, Imgproc.COLOR_RGBA2BGRA);
				Highgui.imwrite(getContext().getCacheDir()
						+ java.io.File.separator + "input_hd.png", hd_mat);
				hd_mat.release();
			}

		}
	}

	float scaleFactor = 1.f;
	private ScaleGestureDetector detector;
	float MIN_ZOOM = 0.5f;
	float MAX_ZOOM = 5.f;

	/**
	 * Clamps the running scale and applies only the part of the step that stays in range. Example:
	 * scale 4.5 and step 1.2 give 5.4, clamped to 5, so m is scaled by 5 / 4.5 ≈ 1.11 around the
	 * focus point.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleFactor = detector.getScaleFactor();
			float previousScale = scale;
			scale *= scaleFactor;
			scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
			scaleFactor = scale / previousScale;
			if (m != null)
				m.postScale(scaleFactor, scaleFactor, detector.getFocusX(),
						detector.getFocusY());
			return true;
		}
	}

	/**
	 * Stored only; the next callInvalidate divides it by the zoom.
	 */
	public void setBrushSize(int radius) {
		this.radius = radius;
	}

	/**
	 * Logs native heap and Java runtime memory in MB with two decimals under the LOGHEAP tag. The
	 * runtime values are divided as integers first, so their decimals are always zero.
	 */
	public void logHeap(String tag){
		
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
		Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		Log.d(LOGHEAP, tag+"   debug. =================================");
		Log.d(LOGHEAP, tag+"   debug.heap native: allocated "+df.format(allocated)+"MB of "+df.format(available)+"MB (" + df.format(free)+ "MB free)");
		Log.d(LOGHEAP, tag+"   debug.memory: allocated: "+df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) +"MB of "+df.format(new Double(Runtime.getRuntime().maxMemory()/1048576))+"MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
	}

}
