/*
 * A custom ImageView that keeps an ordered list of stickers, draws them over its own content and
 * lets touch gestures select, drag, rotate and scale them. onTouchEvent updates the shared fields
 * selectedIndex, handleTouched, prevX/prevY and onMove, and onDraw reads those fields. onDraw
 * draws each sticker through its own matrix combined with the view matrix m, and puts a handle
 * bitmap at a corner of the selected sticker. Touches that hit no sticker go to the
 * CameraWorkspace given to setActivity as taps or horizontal flings, and pinches change a clamped
 * zoom scale. apply redraws the same stickers at output resolution onto a captured bitmap.
 */
package com.ralveno.artisticCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class CameraStickerView extends ImageView {

	int MAX_STICKER_LIMIT = 2;
	/**
	 * Index into stickerList of the selected sticker, or -1 for none; after a tap selects one it
	 * always equals size-1, because the selected sticker is moved to the end.
	 */
	int selectedIndex = -1;
	Boolean handleTouched = false;
	/**
	 * The handle starts far off-screen and is only moved into view by onDraw while a sticker is
	 * selected.
	 */
	CameraSticker handle = null;
	Matrix matrix = null;
	boolean onMove = false;
	LinkedList<CameraSticker> stickerList;
	float prevR = 0.0f, currentR = 0.0f;

	Paint paintHSA = null;

	/**
	 * Both drawing and touch handling are skipped until init sets this to true.
	 */
	boolean firstTime = false;
	/**
	 * Applied after every sticker's own matrix in onDraw, and also to the handle corner points, so
	 * both use the same view transform.
	 */
	Matrix m = null;
	/**
	 * Holds two points, the selected sticker's local (0,0) and (defaultWidth, defaultHeight),
	 * which onDraw maps into view coordinates.
	 */
	float handlePts[] = new float[4];
	int deltaX = 0, deltaY = 0;
	float transX = 0, transY = 0;

	CameraWorkspace activity = null;

	public CameraStickerView(Context context) {
		super(context);
		firstTime = false;
		selectedIndex = -1;
		m = new Matrix();
		setWillNotDraw(false);
		detector = new ScaleGestureDetector(getContext(), new ScaleListener());
		init();
	}

	public CameraStickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		firstTime = false;
		selectedIndex = -1;
		m = new Matrix();
		setWillNotDraw(false);
		detector = new ScaleGestureDetector(getContext(), new ScaleListener());
		init();
	}

	public CameraStickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		firstTime = false;
		m = new Matrix();
		selectedIndex = -1;
		setWillNotDraw(false);
		detector = new ScaleGestureDetector(getContext(), new ScaleListener());
		init();
	}

	/**
	 * Default pixel values, replaced by screen-based values in setActivity.
	 */
	int handleTolerance = 10;
	float x = 0.0f, y = 0.0f, prevX = 0.0f, prevY = 0.0f, prevX_camera = 0, prevY_camera = 0;
	int tolerance = 5;
	float scaleFactor = 1.0f;
	ScaleGestureDetector detector;
	public float scale = 1.0f;
	boolean pointerDown = false;

	public float MIN_ZOOM = 1, MAX_ZOOM = 2.75f;

	/**
	 * Sorts by ascending order value, so the list runs from back to front and later entries are
	 * drawn on top.
	 */
	class Compare implements Comparator<CameraSticker> {

		@Override
		public int compare(CameraSticker o1, CameraSticker o2) {
			return (o1.getOrder() >= o2.getOrder() ? 1 : -1);
		}

	}

	Compare compare = null;

	/**
	 * Also called from onDraw's recovery path, which rebuilds the list, handle and paint from
	 * scratch.
	 */
	public void init() {
		firstTime = true;
		compare = new Compare();
		matrix = new Matrix();
		stickerList = new LinkedList<CameraSticker>();
		handle = new CameraSticker(getContext(), "arrow...png", -1000.0f, -1000.0f, -10);
		paintHSA = new Paint();
	}

	/**
	 * The new sticker gets order equal to the current count, so it lands on top; for example, with
	 * two stickers present it gets order 2. A null address is ignored.
	 */
	public void addSticker(String address, int X, int Y) {
		if (address != null) {
			int order = stickerList.size();
			stickerList.add(new CameraSticker(getContext(), address, X, Y, order));
			drawStickers();
		}
	}

	public void drawStickers() {
		invalidate();
	}

	public void resume() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int i;

		if (firstTime) {
			try {
				// A color of 0 means no tint; otherwise LightingColorFilter multiplies each RGB
				// channel by the sticker color and adds nothing.
				for (i = 0; i < stickerList.size(); i++) { // applying matrices on each sticker
					matrix.reset();
					matrix.set(stickerList.get(i).matrix);
					matrix.postConcat(m);
					paintHSA.reset();
					paintHSA.setAntiAlias(true);
					paintHSA.setDither(true);
					paintHSA.setFilterBitmap(true);
					if (stickerList.get(i).getColor() != 0) {
						LightingColorFilter tint = new LightingColorFilter(stickerList.get(i).getColor(), 0x000000);
						paintHSA.setColorFilter(tint);
					}
					paintHSA.setAlpha(stickerList.get(i).getAlpha());
					canvas.drawBitmap(stickerList.get(i).getBitmap(), matrix, paintHSA); // Draw
				}

				// The handle is hidden while a drag is in progress and comes back on the redraw
				// that ACTION_UP triggers.
				if (selectedIndex >= 0) {
					if (!onMove) {
						handlePts[0] = 0;
						handlePts[1] = 0;
						handlePts[2] = stickerList.get(selectedIndex).getDefaultWidth();
						handlePts[3] = stickerList.get(selectedIndex).getDefaultHeight();

						matrix.reset();
						matrix.set(stickerList.get(selectedIndex).matrix);
						matrix.mapPoints(handlePts);
						m.mapPoints(handlePts);

						// Takes the first corner that lies on screen; for example, a mapped
						// top-left of (-20, 50) fails the first test and passes the second, so the
						// handle goes to (handlePts[2], 50).
						if (handlePts[0] > 0 && handlePts[1] > 0) {
							handle.setPosX(handlePts[0]);
							handle.setPosY(handlePts[1]);
						} else if (handlePts[1] > 0) {
							handle.setPosX(handlePts[2]);
							handle.setPosY(handlePts[1]);
						} else if (handlePts[2] < canvas.getWidth()) {
							handle.setPosX(handlePts[2]);
							handle.setPosY(handlePts[3]);
						} else if (handlePts[3] < canvas.getHeight()) {
							handle.setPosX(handlePts[0]);
							handle.setPosY(handlePts[3]);
						}

						canvas.drawBitmap(handle.getBitmap(), handle.getPosX() - handle.getCurrentWidth() / 2.0f,
								handle.getPosY() - handle.getCurrentHeight() / 2.0f, null);
					}
				}

				else {
					// With nothing selected, the handle is moved far off-screen so the ACTION_DOWN
					// hit test cannot match it.
					handle.setPosX(-10000.0f);
					handle.setPosY(-10000.0f);
				}

			} catch (Exception e) {
				canvas.drawColor(0);
				if (stickerList != null) {
					if (stickerList.size() > 0) {
						for (int i1 = 0; i1 < stickerList.size(); i1++) {
							try {
								stickerList.get(i1).release();
							} catch (Exception e2) {
							}
						}

					}
					stickerList.clear();
				}
				stickerList = null;
				if (handle != null)
					handle.release();
				handle = null;
				paintHSA = null;
				matrix = null;
				compare = null;
				init();
				selectedIndex = -1;
				m = null;
				m = new Matrix();
			}
		}
	}

	public void setActivity(CameraWorkspace activity) {
		this.activity = activity;
		// For a 1080x1920 screen: 1080/28 + 1920/28 = 107.14, which is above 20, and halved and
		// truncated gives 53; tolerance = 1080/40 = 27.
		handleTolerance = (int) (Math.max(activity.screenWidth / 28.0f + activity.screenHeight / 28.0f, 20.0f) / 2.0);
		tolerance = activity.screenWidth / 40;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (firstTime) {
			deltaX = 0;
			deltaY = 0;
			x = event.getX();
			y = event.getY();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					onMove = false;
					// Hit box is the handle's size grown by handleTolerance on each side.
					if (x < handle.getPosX() + handle.getCurrentWidth() / 2.0f + handleTolerance
							&& x > handle.getPosX() - handle.getCurrentWidth() / 2.0f - handleTolerance
							&& y < handle.getPosY() + handle.getCurrentHeight() / 2.0f + handleTolerance
							&& y > handle.getPosY() - handle.getCurrentHeight() / 2.0f - handleTolerance) {
						handleTouched = true;
						prevX = x;
						prevY = y;
						drawStickers();
					} else {
						selectedIndex = -1;
						handleTouched = false;
						// Searches from the end so the topmost sticker under the finger wins.
						for (int i = stickerList.size() - 1; i >= 0; i--) {
							if (stickerList.get(i).getRegion().contains((int) x, (int) y)) {
								selectedIndex = i;
								prevX = x;
								prevY = y;
								break;
							}

						}
						if (selectedIndex != -1) {

							// Brings the hit sticker to the front. With orders 0,1,2 and index 0
							// hit, it gets order 2, the others drop to 0 and 1, and sorting puts
							// it last.
							stickerList.get(selectedIndex).setOrder(stickerList.size() - 1);
							for (int i = selectedIndex + 1; i < stickerList.size(); i++) {
								stickerList.get(i).setOrder(stickerList.get(i).getOrder() - 1);
							}
							Collections.sort(stickerList, compare);

							selectedIndex = stickerList.size() - 1;

							drawStickers();
						} else {
							// Start point of a touch that hit nothing, kept for tap and fling
							// detection on ACTION_UP.
							prevX_camera = x;
							prevY_camera = y;
						}
					}
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					pointerDown = true;
					break;

				case MotionEvent.ACTION_UP:
					// Only a one-finger gesture that touched neither the handle nor a sticker
					// reaches the camera actions.
					if (!pointerDown && activity != null) {

						if (!handleTouched && selectedIndex < 0) {

							// A tap moves less than tolerance on both axes. If touch focus is off
							// for the current camera facing, a capture is posted 500 ms later when
							// the preview state allows it; otherwise touch focus is applied.
							if (Math.abs(x - prevX_camera) < tolerance && Math.abs(y - prevY_camera) < tolerance) {
								// Tap
								boolean touch_focus = activity.preferenceFile.getBoolean(activity.TOUCH_FOCUS_TAG
										+ activity.Camera_Facing, false);
								if (!touch_focus) {
									if (activity != null && activity.mPreview != null && activity.mPreview.inPreview
											&& activity.CWinPreview) {
										activity.flash.setClickable(false);
										activity.capture.setClickable(false);
										activity.canTakePicture = true;
										activity.orientation_listener.enable();
										activity.CapturePicHandler.postDelayed(activity.CapturePic, 500);
									}
								} else
									activity.applyTouchFocus();
							} else if (Math.abs(x - prevX_camera) > activity.tolerance_flingX && Math.abs(y - prevY_camera) < activity.tolerance_flingY) {
								// Horizontal fling
								if (x - prevX_camera > 0) {
									activity.shuffle("minus");
								} else {
									activity.shuffle("plus");
								}
							}
						}

					}
					// Redraws only if a drag happened, so the hidden handle reappears.
					boolean temp = onMove;
					onMove = false;
					if (temp)
						drawStickers();
					pointerDown = false;
					break;

				case MotionEvent.ACTION_MOVE:
					// These locals shadow the int fields deltaX and deltaY.
					float deltaX = x - prevX;
					float deltaY = y - prevY;

					if (!handleTouched) { // translate
						if (selectedIndex >= 0) {
							onMove = true;
							stickerList.get(selectedIndex).setPosX(stickerList.get(selectedIndex).getPosX() + deltaX);
							stickerList.get(selectedIndex).setPosY(stickerList.get(selectedIndex).getPosY() + deltaY);
							// Recomputes the sticker's hit region so later taps test against its
							// new position.
							stickerList.get(selectedIndex).setRegion();
							drawStickers();
						}
					} else {

						if (selectedIndex >= 0) {// Rotate+Scale
							onMove = true;
							dragHandle();
						}
						drawStickers();
					}

					// Moving the reference point each event keeps the deltas incremental.
					prevX = x;
					prevY = y;
					break;
			}
		}
		detector.onTouchEvent(event);
		return true;
	}

	public void dragHandle() {
		// Finger positions, previous and current, are taken relative to the sticker's position,
		// which serves as the pivot for scaling and rotation.
		float px = prevX - stickerList.get(selectedIndex).getPosX();
		float py = prevY - stickerList.get(selectedIndex).getPosY();
		float cx = x - stickerList.get(selectedIndex).getPosX();
		float cy = y - stickerList.get(selectedIndex).getPosY();
		prevR = (float) Math.sqrt(px * px + py * py);
		currentR = (float) Math.sqrt(cx * cx + cy * cy);

		float delta = currentR - prevR;
		float theta = 0;

		// Both radii must exceed 5 px so the cosines are not divided by near-zero lengths. acos
		// only covers 0 to 180 degrees, so the sign comes from whether the previous point lies
		// above the pivot.
		if (currentR > 5 && prevR > 5) {

			// begin: theta calculation
			float prevMod = 0, curMod = 0;
			prevMod = (float) Math.sqrt(px * px + py * py);
			curMod = (float) Math.sqrt(cx * cx + cy * cy);


			if ((px > 0 && py < 0) || (px < 0 && py < 0))
				theta = (float) Math.toDegrees(Math.acos(cx / curMod) - Math.acos(px / prevMod));
			else
				theta = -(float) Math.toDegrees(Math.acos(cx / curMod) - Math.acos(px / prevMod));
		}

		// Scale grows by the relative change in distance; for example, prevR 100 and currentR 110
		// add 0.1 to scaleX.
		if (prevR > 5) {
			stickerList.get(selectedIndex).setScaleX(stickerList.get(selectedIndex).getScaleX() + delta / prevR);
		}
		// Copying X into Y keeps scaling uniform.
		stickerList.get(selectedIndex).setScaleY(stickerList.get(selectedIndex).getScaleX());

		stickerList.get(selectedIndex).setAngle(stickerList.get(selectedIndex).getAngle() - theta);

		stickerList.get(selectedIndex).setRegion();
	}

	/**
	 * Orders above the removed sticker shift down by one, keeping them 0..n-1. Afterwards the new
	 * topmost sticker is selected, or -1 when the list is empty.
	 */
	public void deleteSticker() {
		if (selectedIndex != -1) {
			for (int i = selectedIndex + 1; i < stickerList.size(); i++) {
				stickerList.get(i).setOrder(stickerList.get(i).getOrder() - 1);
			}

			stickerList.get(selectedIndex).release();

			stickerList.remove(selectedIndex);

			selectedIndex = stickerList.size() - 1;
			if (selectedIndex >= 0)
				Collections.sort(stickerList, compare);
			drawStickers();
		}
	}

	/**
	 * Releases every sticker and the handle and clears all references; any exception during
	 * release is swallowed.
	 */
	public void deleteAll() {
		activity = null;
		try {
			if (stickerList != null) {
				if (stickerList.size() > 0) {
					for (int i1 = 0; i1 < stickerList.size(); i1++) {
						stickerList.get(i1).release();
					}
				}
				stickerList.clear();
			}

			stickerList = null;
			if (handle != null)
				handle.release();
			handle = null;
			paintHSA = null;
			matrix = null;
			compare = null;
			m = null;
		} catch (Exception e) {
		}
	}

	public void adjustHue(ColorMatrix cm, float value) {
		// Clamps to ±180 degrees and converts to radians; 90 gives π/2, so cos is 0 and sin is 1.
		// A value of 0 leaves cm unchanged.
		value = cleanValue(value, 180f) / 180f * (float) Math.PI;

		if (value != 0) {
			float cosVal = (float) Math.cos(value);
			float sinVal = (float) Math.sin(value);

			float lumR = 0.213f;
			float lumG = 0.715f;
			float lumB = 0.072f;

			// A 5x4 hue-rotation color matrix that uses luminance weights, so grey pixels keep
			// their brightness.
			float mat[] = new float[] { lumR + cosVal * (1 - lumR) + sinVal * (-lumR),
					lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
					lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f),
					lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
					lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG),
					lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1 };

			cm.postConcat(new ColorMatrix(mat));
		}
	}

	float cleanValue(float p_val, float p_limit) {
		// Clamps to [-limit, limit]; 200 with limit 180 returns 180.
		return Math.min(p_limit, Math.max(-p_limit, p_val));
	}

	public void changeAlpha(int val) {
		// Sets the alpha on the selected sticker, or on the topmost one when nothing is selected.
		if (selectedIndex < stickerList.size() && selectedIndex >= 0) {
			stickerList.get(selectedIndex).setAlpha(val);
			drawStickers();
		}
		if (selectedIndex == -1 && stickerList.size() > 0) {
			stickerList.get(stickerList.size() - 1).setAlpha(val);
			drawStickers();
		}
	}

	public void getAlphaAlive() {
		if (selectedIndex >= 0)
			stickerList.get(selectedIndex).getAlpha();
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Scale accumulates each step's factor and is clamped to [MIN_ZOOM, MAX_ZOOM]; 2.5 ×
			// 1.2 = 3.0 becomes 2.75.
			scaleFactor = detector.getScaleFactor();
			scale *= scaleFactor;
			// don't let the object get too small or too large.
			scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
			if (activity != null)
				activity.setZoom();
			return true;
		}
	}

	public void apply(Bitmap bmp) throws Exception {
		Canvas canvas = new Canvas(bmp);
		for (int i = 0; i < stickerList.size(); i++) { // applying matrices on each sticker

			paintHSA.reset();
			paintHSA.setAntiAlias(true);
			paintHSA.setDither(true);
			paintHSA.setFilterBitmap(true);

			if (stickerList.get(i).getColor() != 0) {
				LightingColorFilter tint = new LightingColorFilter(stickerList.get(i).getColor(), 0x000000);
				paintHSA.setColorFilter(tint);
			}
			paintHSA.setAlpha(stickerList.get(i).getAlpha());

			// The preview height is capped at screenHeight - screenWidth*2/9, and x_ and y_ are
			// the offsets of the centered preview area, which are removed before scaling.
			int maxHeight = activity.screenHeight - (int) (activity.screenWidth * 2.0 / 9.0);
			int ht = activity.surfaceHeight;
			if (activity.surfaceHeight > maxHeight)
				ht = maxHeight;
			float x_ = (activity.screenWidth - activity.surfaceWidth) / 2;
			float y_ = (activity.screenHeight - ht) / 2;

			// Converts on-screen size to bitmap pixels; with surfaceWidth 1080 and a 2160-wide
			// bitmap, a 200 px sticker becomes 400 px.
			int defaultWidth = (int) (stickerList.get(i).getCurrentWidth() * (bmp.getWidth() * 1.0 / activity.surfaceWidth));
			int defaultHeight = (int) (stickerList.get(i).getCurrentHeight() * (bmp.getHeight() * 1.0 / ht));

			matrix.reset();
			// Rotates about the scaled sticker's center, then translates so that center lands at
			// the sticker's mapped position.
			matrix.postRotate(stickerList.get(i).getAngle(), defaultWidth / 2, defaultHeight / 2);
			matrix.postTranslate((stickerList.get(i).getPosX() - x_) * (bmp.getWidth() * 1.0f / activity.surfaceWidth) - defaultWidth / 2,
					(stickerList.get(i).getPosY() - y_) * (bmp.getHeight() * 1.0f / ht) - defaultHeight / 2);

			// Resize the bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the bounds, to pick a power-of-two sample size before
			// the full decode and exact resize.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(stickerList.get(i).getAddress(), options);
			options.inSampleSize = calculateInSampleSize(options, defaultWidth, defaultHeight);
			options.inJustDecodeBounds = false;
			options.inPreferQualityOverSpeed = true;
			options.inDither = false;
			options.inScaled = false;

			options.inMutable = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Bitmap t = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(stickerList.get(i).getAddress(), options),
					defaultWidth, defaultHeight, true);
			t.setHasAlpha(true);
			canvas.drawBitmap(t, matrix, paintHSA); // Draw

			// The temporary bitmap is recycled right after drawing, so only one decoded sticker
			// exists at a time.
			t.recycle();

		}
	}

	/**
	 * Doubles the sample size while both halved dimensions stay above the target. For a 4000x3000
	 * image and a 400x300 target, 2000/4 = 500 > 400 and 1500/4 = 375 > 300 give 8, but 2000/8 =
	 * 250 stops the loop, so the result is 8.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
}
