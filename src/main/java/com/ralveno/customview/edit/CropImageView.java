/*
 * Draws a crop rectangle over the editor's lower image and writes the cropped result to the cache.
 * The rectangle's four bounds are view pixels in a workspace whose size the constructor reads from
 * shared preferences. On touch-down a hit test picks a corner, an edge or the interior, and
 * touch-move shifts the chosen bounds. Each onDraw first calls setRatio to hold the chosen aspect
 * ratio, then paints a translucent veil with a clear hole, an outline and corner handles.
 * setModeButton sets the ratio and resets the rectangle, and Apply scales the rectangle onto the
 * full-size image, crops it and stores the new workspace size.
 */
package com.ralveno.customview.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.utils.BitmapUtils;

import java.io.File;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class CropImageView extends CustomViewEdit
{

	/**
	 * Movement since the previous touch event; setRatio also reads these to undo the last step
	 * when the ratio cannot be kept.
	 */
	int deltaX = 0, deltaY = 0;
	int left = 0, right = 0;
	int top = 0, bottom = 0;
	/**
	 * Part of the rectangle being dragged: 0 none, 1 left edge, 2 top edge, 3 right edge, 4 bottom
	 * edge, 5 interior, 6 top-left, 7 top-right, 8 bottom-right, 9 bottom-left corner.
	 */
	int rect_tag = 0;
	/**
	 * Half-width in pixels of the band around each edge that counts as touching it;
	 * init_parameters recomputes it.
	 */
	int tolerance = 25;
	Bitmap bitmap = null;
	Canvas overlayCanvas = null;
	int x = 0, y = 0;
	int prevX = 0, prevY = 0;
	String tag = null;
	Paint paint = null, paintCanvas = null;
	Paint paintCircle;
	/**
	 * radius sets the corner hit circle (1.5 times radius), and radiusB is half the side of the
	 * square handle bitmap.
	 */
	int radius = 1, radiusB = 1;
	Bitmap gola = null;
	/**
	 * Width divided by height of the crop; 0 means free, with no ratio kept.
	 */
	double ratio = 0;
	/**
	 * Size of this view and of its overlay bitmap; all rectangle bounds live in this space and
	 * Apply scales them to the real image.
	 */
	int workspaceImageViewWidth = 0, workspaceImageViewHeight = 0;

	public CropImageView (Context context)
	{
		super(context);
		// These values are the ones Apply stored after an earlier crop; when none are stored, the
		// 480x640 defaults apply.
		SharedPreferences kohliSharedPref = getContext().getSharedPreferences("editorSharedPref",
				Context.MODE_PRIVATE);
		workspaceImageViewWidth = kohliSharedPref.getInt("workspaceImageViewWidth", 480);
		workspaceImageViewHeight = kohliSharedPref.getInt("workspaceImageViewHeight", 640);

		setAlpha(1.0f);

		paintCanvas = new Paint();
		// The CLEAR mode makes drawing the rectangle with this paint punch a transparent hole in
		// the overlay.
		paintCanvas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		paintCircle = new Paint();
		paintCircle.setColor(Color.BLACK);
		paintCircle.setStyle(Paint.Style.FILL);
		paintCircle.setDither(true);
		paintCircle.setStrokeJoin(Paint.Join.ROUND);
		paintCircle.setStrokeCap(Paint.Cap.ROUND);
		paintCircle.setAntiAlias(true);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5);

		// Must run before the first draw, because onDraw draws the handle bitmap that this call
		// creates.
		init_parameters();

		// The overlay matches the view size, so touch coordinates map one to one onto overlay
		// pixels.
		bitmap = Bitmap.createBitmap(workspaceImageViewWidth, workspaceImageViewHeight, Bitmap.Config.ARGB_8888);
		bitmap.setHasAlpha(true);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(workspaceImageViewWidth,
				workspaceImageViewHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);

		overlayCanvas = new Canvas(bitmap);
		setWillNotDraw(false);
		invalidate();
	}

	@Override
	public boolean init (String scriptAddress)
	{
		return true;
	}

	@Override
	public boolean release ()
	{
		// setLowerView must have run first, since lower is used without a check; afterwards onDraw
		// draws nothing because bitmap is null.
		lower.setAlpha(1f);
		lower = null;

		overlayCanvas = null;

		if(bitmap!=null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		
		if(gola!=null)
		{
			gola.recycle();
			gola = null;			
		}

		return true;
	}

	@Override
	public void setLowerView (ImageView v)
	{
		// v must be an EditLowerImageView or the cast throws; unlike the base class, the image
		// stays fully opaque so it shows through the veil.
		lower = (EditLowerImageView) v;
		lower.setAlpha(1f);		
	}

	@Override
	public int[] setModeButton (String modeName)
	{
		// Each known name sets ratio as width over height and resets the rectangle; an unknown
		// name changes nothing, and the result is always null.
		if (modeName.equals("Free"))
		{
			ratio = 0.0;
			INIT();
		}

		else
			if (modeName.equals("1:1"))
			{
				ratio = 1.0;
				INIT();
			}

			else
				if (modeName.equals("1:2"))
				{
					ratio = 1.0 / 2.0;
					INIT();
				}

				else
					if (modeName.equals("2:1"))
					{
						ratio = 2.0 / 1.0;
						INIT();
					}

					else
						if (modeName.equals("3:4"))
						{
							ratio = 3.0 / 4.0;
							INIT();
						}

						else
							if (modeName.equals("4:3"))
							{
								ratio = 4.0 / 3.0;
								INIT();
							}

							else
								if (modeName.equals("16:9"))
								{
									ratio = 16.0 / 9.0;
									INIT();
								}

								else
									if (modeName.equals("9:16"))
									{
										ratio = 9.0 / 16.0;
										INIT();
									}

		return null;
	}

	/**
	 * Resets the rectangle to its ratio-dependent start position, rebuilds the handle bitmap and
	 * requests a redraw.
	 */
	public boolean INIT ()
	{
		init_parameters();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw (Canvas canvas)
	{
		super.onDraw(canvas);

		if (bitmap != null)
		{
			setRatio();												// keep the selected aspect ratio
			Log.i("Crop", " recttaf  " + rect_tag);
			// Order matters: the veil is filled with alpha 127 white, the crop area is cleared,
			// and only then are the outline and handles drawn, so clearing does not erase them.
			bitmap.eraseColor(Color.argb(127, 255, 255, 255));
			overlayCanvas.drawRect(left, top, right, bottom, paintCanvas);
			overlayCanvas.drawRect(left, top, right, bottom, paint);
			// Each handle is 2 * radiusB square, so offsetting by radiusB centres it on a corner.
			overlayCanvas.drawBitmap(gola, left - radiusB, top - radiusB, null);
			overlayCanvas.drawBitmap(gola, right - radiusB, top - radiusB, null);
			overlayCanvas.drawBitmap(gola, right - radiusB, bottom - radiusB, null);
			overlayCanvas.drawBitmap(gola, left - radiusB, bottom - radiusB, null);

			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	public void init_parameters ()
	{
		// With the 480x640 defaults, shortSide is 480. Free mode gives left = top = 160 and right =
		// bottom = 400. For 9:16, right is 280 and bottom is 160 + (int)(120 / 0.5625) = 373. For
		// 16:9, right is 400 and bottom is 160 + 135 = 295.
		int shortSide = Math.min(workspaceImageViewWidth, workspaceImageViewHeight);

		if (ratio == 0.0)
		{
			left = shortSide / 3;
			top = shortSide / 3;
			right = left + shortSide / 2;
			bottom = top + shortSide / 2;
		}

		else if (ratio < 1.0)
		{
			// Portrait ratios start a quarter of the short side wide so the derived height stays
			// small; for 1:2 at 480 that is 120 wide and 240 tall.
			left = shortSide / 3;
			top = shortSide / 3;
			right = left + shortSide / 4;
			bottom = top + (int) ((right - left) / ratio);
		}

		else
		{
			left = shortSide / 3;
			top = shortSide / 3;
			right = left + shortSide / 2;
			bottom = top + (int) ((right - left) / ratio);
		}

		// Both values are capped at 25; a 300 px wide workspace gives 20, and radiusB becomes
		// (int)(20 * 2 / 3) = 13.
		tolerance = Math.min(workspaceImageViewWidth / 15, 25);
		radius = Math.min(workspaceImageViewWidth / 15, 25);
		radiusB = (int) (radius * 2.0 / 3.0);
		gola = BitmapFactory.decodeResource(getResources(), R.drawable.gola);
		// The handle is scaled to a square of side 2 * radiusB, for example 26x26 when radiusB is
		// 13.
		gola = Bitmap.createScaledBitmap(gola, radiusB * 2, radiusB * 2, true);
	}

	

	@Override
	public boolean Apply() throws HDException 
	{
		// An empty source image stops the crop with HDException code 1005 before any file is
		// written.
		Mat input = BitmapUtils.getCalibratedHDMat(1, getContext());

		if(input.empty())
		{
			HDException hde = new HDException();
			hde.setCode(1005);
			hde.setMessage("Restart the Application as one or more Cache Files are missing");
			throw hde;
		}

		double width = input.width();
		double height = input.height();

		// View bounds scale by image size over workspace size; with a 480 px workspace and a 1920
		// px image, left 160 becomes x_ 640 and width 240 becomes 960.
		int x_ = (int) (left * width / workspaceImageViewWidth);
		int y_ = (int) (top * height / workspaceImageViewHeight);
		int width_ = (int) ((right - left) * width / workspaceImageViewWidth);
		int height_ = (int) ((bottom - top) * height / workspaceImageViewHeight);

		// The region is trimmed so it starts and ends inside the image before submat is called. An
		// edge dragged past the view's left or top and then swapped leaves a negative origin.
		if (x_ < 0)
		{
			width_ += x_;
			x_ = 0;
		}

		if (y_ < 0)
		{
			height_ += y_;
			y_ = 0;
		}

		// The region stops one pixel short of the edge; with width 1920, x_ 1000 and width_ 920
		// the sum is 1920, so width_ becomes 919.
		if (x_ + width_ >= input.width())
		{
			width_ = input.width() - 1 - x_;
		}

		if (y_ + height_ >= input.height())
		{
			height_ = input.height() - 1 - y_;
		}

		Rect roi = new Rect((x_), (y_), (width_), (height_));			
		// submat shares pixel data with input, so it is saved before input is released.
		Mat ROI = input.submat(roi);

		BitmapUtils.saveHDMat(ROI, getContext());

		input.release();
		
		String pathName = getContext().getCacheDir() 
				+ File.separator 
				+ "input_hd.png";
		// input_hd.png from the cache directory is read back as the new full-size image that the
		// preview is built from.
		Mat hd = Highgui.imread(pathName,
				Highgui.CV_LOAD_IMAGE_COLOR);
		int reqWidth = StaticVariables.screenWidth;
		// Screen height less this width-derived band and the ad view height is the room for the
		// image; with a 1080x1920 screen and an ad height of 150, the band is 372 and reqHeight is
		// 1398.
		double iconHeight =
				StaticVariables.screenWidth * 0.226 +
				StaticVariables.screenWidth / 12 +
				StaticVariables.screenWidth / 28;
		int reqHeight =
				StaticVariables.screenHeight -
						(int) iconHeight -
						StaticVariables.adViewHeight;
		// This local ratio is height over width and hides the field, which is width over height.
		double ratio = (double) hd.height() / (double) hd.width();
		Size s = new Size();

		s.width = reqWidth;
		// The image is fitted to the screen width first, then to the height; a 1000x2000 image
		// gives 1080x2160, which exceeds 1398 and so becomes 699x1398.
		s.height = (int) (reqWidth * ratio);

		if(s.height > reqHeight)
		{
			s.height = reqHeight;
			s.width = (int) (reqHeight / ratio);
		}

		SharedPreferences.Editor editor = 
				getContext().getSharedPreferences("editorSharedPref",
				Context.MODE_PRIVATE).edit();

		// The next crop view's constructor reads these values as its workspace size;
		// EditLowerImageView reaches the same size by dividing the preview's size by
		// scaleDownFactor.
		editor.putInt("workspaceImageViewWidth", (int) (s.width));
		editor.putInt("workspaceImageViewHeight", (int) (s.height));
		editor.apply();

		// The preview is written at scaleDownFactor times the display size; s holds doubles, so
		// nothing is truncated before the resize.
		s.width *= StaticVariables.scaleDownFactor;
		s.height *= StaticVariables.scaleDownFactor;

		Imgproc.resize(hd, hd, s);
		Highgui.imwrite(getContext().getCacheDir()
				+ File.separator
				+ "input.png", hd);
		hd.release();

		return true;
	}

	@Override
	public boolean onTouchEvent (MotionEvent event)
	{

		// Corners are tested first with a circle of 1.5 * radius, then the edge bands, then the
		// interior inset by tolerance; the first match wins, and a touch elsewhere leaves rect_tag
		// at 0, so later moves do nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			rect_tag = 0;
			x = (int) event.getX();
			y = (int) event.getY();

			if (Math.sqrt((x - left) * (x - left) + (y - top) * (y - top)) < radius * 1.5)
			{
				rect_tag = 6;
				prevX = x;
				prevY = y;
			}

			else if (Math.sqrt((x - right) * (x - right) + (y - top) * (y - top)) < radius * 1.5)
			{
				rect_tag = 7;
				prevX = x;
				prevY = y;
			}

			else if (Math.sqrt((x - right) * (x - right) + (y - bottom) * (y - bottom)) < radius * 1.5)
			{
				rect_tag = 8;
				prevX = x;
				prevY = y;
			}

			else if (Math.sqrt((x - left) * (x - left) + (y - bottom) * (y - bottom)) < radius * 1.5)
			{
				rect_tag = 9;
				prevX = x;
				prevY = y;
			}

			else if (x < (left + tolerance) && x > (left - tolerance) && y < (bottom + tolerance)
					&& y > (top - tolerance))
			{
				rect_tag = 1;
				prevX = x;
				prevY = y;
			}

			else if (x < (right + tolerance) && x > (left - tolerance) && y < (top + tolerance) && y > (top - tolerance))
			{
				rect_tag = 2;
				prevX = x;
				prevY = y;
			}

			else if (x < (right + tolerance) && x > (right - tolerance) && y < (bottom + tolerance)
					&& y > (top - tolerance))
			{
				rect_tag = 3;
				prevX = x;
				prevY = y;
			}

			else if (x < (right + tolerance) && x > (left - tolerance) && y < (bottom + tolerance)
					&& y > (bottom - tolerance))
			{
				rect_tag = 4;
				prevX = x;
				prevY = y;
			}

			else if (x <= (right - tolerance) && x >= (left + tolerance) && y <= (bottom - tolerance) && y >= (top + tolerance))
			{
				rect_tag = 5;
				prevX = x;
				prevY = y;
			}
		}

		// prevX and prevY are updated on every handled move, so each delta covers only the last
		// step.
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			x = (int) event.getX();
			y = (int) event.getY();

			deltaX = x - prevX;
			deltaY = y - prevY;

			if (rect_tag == 1)
			{
				// Each edge is clamped to the view, and if it crosses its opposite edge the two
				// swap, so left <= right and top <= bottom always hold.
				left += deltaX;

				if (left < 0)
					left = 0;

				prevX = x;
				prevY = y;

				if (left > right)
				{
					int temp = left;
					left = right;
					right = temp;
				}

				invalidate();
			}

			else if (rect_tag == 2)
			{
				top += deltaY;

				if (top < 0)
					top = 0;

				prevX = x;
				prevY = y;

				if (top > bottom)
				{
					int temp = top;
					top = bottom;
					bottom = temp;
				}

				invalidate();
			}

			else if (rect_tag == 3)
			{
				right += deltaX;

				if (right >= workspaceImageViewWidth)
					right = workspaceImageViewWidth - 1;

				prevX = x;
				prevY = y;

				if (left > right)
				{
					int temp = left;
					left = right;
					right = temp;
				}

				invalidate();
			}

			else if (rect_tag == 4)
			{
				bottom += deltaY;

				if (bottom >= workspaceImageViewHeight)
					bottom = workspaceImageViewHeight - 1;

				prevX = x;
				prevY = y;

				if (top > bottom)
				{
					int temp = top;
					top = bottom;
					bottom = temp;
				}

				invalidate();
			}

			else if (rect_tag == 5)
			{
				prevX = x;
				prevY = y;

				// The whole rectangle moves; each axis that would leave the view is undone on its
				// own, so the box slides along a wall with its size unchanged.
				left += deltaX;
				top += deltaY;
				right += deltaX;
				bottom += deltaY;

				if (top < 0 || bottom >= workspaceImageViewHeight)
				{
					top -= deltaY;
					bottom -= deltaY;
				}

				if (left < 0 || right >= workspaceImageViewWidth)
				{
					left -= deltaX;
					right -= deltaX;
				}

				invalidate();
			}

			else if (rect_tag == 6)
			{
				// Corners combine the two matching edge rules, each with its own clamp and swap.
				left += deltaX;

				if (left < 0)
					left = 0;

				top += deltaY;

				if (top < 0)
					top = 0;

				prevX = x;
				prevY = y;

				if (left > right)
				{
					int temp = left;
					left = right;
					right = temp;
				}

				if (top > bottom)
				{
					int temp = top;
					top = bottom;
					bottom = temp;
				}

				invalidate();
			}

			else if (rect_tag == 7)
			{
				right += deltaX;

				if (right >= workspaceImageViewWidth)
					right = workspaceImageViewWidth - 1;

				top += deltaY;

				if (top < 0)
					top = 0;

				prevX = x;
				prevY = y;

				if (left > right)
				{
					int temp = left;
					left = right;
					right = temp;
				}

				if (top > bottom)
				{
					int temp = top;
					top = bottom;
					bottom = temp;
				}

				invalidate();
			}

			else if (rect_tag == 8)
			{
				right += deltaX;

				if (right >= workspaceImageViewWidth)
					right = workspaceImageViewWidth - 1;

				bottom += deltaY;

				if (bottom >= workspaceImageViewHeight)
					bottom = workspaceImageViewHeight - 1;

				prevX = x;
				prevY = y;

				if (left > right)
				{
					int temp = left;
					left = right;
					right = temp;
				}

				if (top > bottom)
				{
					int temp = top;
					top = bottom;
					bottom = temp;
				}

				invalidate();
			}

			else if (rect_tag == 9)
			{
				left += deltaX;

				if (left < 0)
					left = 0;

				bottom += deltaY;

				if (bottom >= workspaceImageViewHeight)
					bottom = workspaceImageViewHeight - 1;

				prevX = x;
				prevY = y;

				if (left > right)
				{
					int temp = left;
					left = right;
					right = temp;
				}

				if (top > bottom)
				{
					int temp = top;
					top = bottom;
					bottom = temp;
				}

				invalidate();
			}
		}

		// Every event is consumed, so touches never reach views behind this overlay.
		return true;
	}

	/**
	 * Runs at the start of each onDraw, after the touch handler has moved a bound, and changes
	 * only the bound opposite the dragged one; drags of the interior or of nothing leave the
	 * rectangle as it is.
	 */
	void setRatio(){
		if (ratio != 0.0)
		{

			if (rect_tag == 1 || rect_tag == 6)
			{
				// The size counts both edges as inclusive; at 4:3 with left 160 and right 400, the
				// width is 241, the height is 180, and with bottom 295 the top becomes 115.
				double width = right - left + 1;
				double height = width / ratio;
				int temp = bottom - (int) height;

				if (temp < 0)
				{
					// If the needed height would push top above 0, the last left move is undone
					// instead, which keeps the current shape.
					left -= deltaX;
				}

				else
				{
					top = temp;
				}
			}

			else
				if (rect_tag == 2)
				{
					// A dragged top edge fixes the height, and left is moved so the right edge
					// stays put.
					double height = bottom - top + 1;
					double width = height * ratio;
					int temp = right - (int) width;

					if (temp < 0)
					{
						top -= deltaY;
					}

					else
					{
						left = temp;
					}
				}

				else
					if (rect_tag == 3 || rect_tag == 8)
					{
						double width = right - left + 1;
						double height = width / ratio;
						int temp = top + (int) height;

						// If the needed bottom would leave the view, the last right move is undone
						// instead.
						if (temp >= workspaceImageViewHeight)
						{
							right -= deltaX;
						}

						else
						{
							bottom = temp;
						}
					}

					else
						if (rect_tag == 4)
						{
							double height = bottom - top + 1;
							double width = height * ratio;
							// A dragged bottom edge fixes the height, and right follows from left;
							// if it would leave the view, the bottom move is undone.
							int temp = left + (int) width;

							if (temp >= workspaceImageViewWidth)
							{
								bottom -= deltaY;
							}

							else
							{
								right = temp;
							}
						}

						else
							if (rect_tag == 7)
							{
								double width = right - left + 1;
								double height = width / ratio;
								// The top-right corner keeps bottom fixed and moves top; if that
								// would go above 0, the right move is undone.
								int temp = bottom - (int) height;

								if (temp < 0)
								{
									right -= deltaX;
								}

								else
								{
									top = temp;
								}
							}

							else
								if (rect_tag == 9)
								{
									double width = right - left + 1;
									double height = width / ratio;
									// The bottom-left corner keeps top fixed and moves bottom; if
									// that would leave the view, the left move is undone.
									int temp = top + (int) height;

									if (temp >= workspaceImageViewHeight)
									{
										left -= deltaX;
									}

									else
									{
										bottom = temp;
									}
								}
		}	
	}

}
