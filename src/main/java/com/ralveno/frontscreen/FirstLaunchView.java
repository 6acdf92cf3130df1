/*
 * Decodes the front_1 drawable downsampled to a target size and can then step through the front_1
 * to front_4 images. init reads the image bounds, picks a power-of-two sample size, decodes into
 * the bitmap field without attaching it, and sets the view's scale. On running out of memory it
 * retries with the sample size doubled, then doubled again. setbitmap attaches each next image
 * decoded at the same sample size after recycling the old one, and release detaches and recycles
 * the current bitmap.
 */
package com.ralveno.frontscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Debug;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.ralveno.camera.photoeditor.paid.R;

import java.text.DecimalFormat;

public class FirstLaunchView extends ImageView {
	public Bitmap bitmap = null;
	public Matrix matrix = null;
	/**
	 * Set by init and reused by setbitmap, so every image decodes at the same reduction.
	 */
	public int sampleSize = 1;
	int num_i = 0;
	// View dimensions
	int width = 0;
	int height = 0;

	String LOGHEAP = "first launch activity";

	public FirstLaunchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FirstLaunchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FirstLaunchView(Context context) {
		super(context);

	}

	public void init(int width, int height) {

		matrix = new Matrix();
		this.width = width;
		this.height = height;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this set, decodeResource fills only outWidth and outHeight without allocating
		// pixels.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.front_1, options);

		sampleSize = calculateInSampleSize(options, width, height);

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.front_1, options);
			// Both the matrix and the view scale stretch the decoded bitmap to the target size,
			// e.g. width 1026 over a 513 px bitmap gives 2.0.
			matrix.postScale((float) (width * 1.0 / bitmap.getWidth()),
					(float) (height * 1.0 / bitmap.getHeight()));
			setScaleX((float) (width * 1.0 / bitmap.getWidth()));
			setScaleY(((float) (height * 1.0 / bitmap.getHeight())));
		} catch (OutOfMemoryError e) {
			// Retry with a halved sample size
			try {
				e.printStackTrace();
				// Doubling the sample size halves each decoded dimension, about a quarter of the
				// memory.
				sampleSize *= 2;
				if (bitmap != null) {
					try {
						bitmap.recycle();
					} catch (Exception e2) {
					} catch (Error e2) {
					}
					bitmap = null;
				}
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.front_1, options);
				matrix.reset();
				matrix.postScale((float) (width * 1.0 / bitmap.getWidth()),
						(float) (height * 1.0 / bitmap.getHeight()));
				setScaleX((float) (width * 1.0 / bitmap.getWidth()));
				setScaleY(((float) (height * 1.0 / bitmap.getHeight())));
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
				// Third attempt at four times the first sample size; running out of memory here
				// leaves init with the error.
				sampleSize *= 2;
				if (bitmap != null) {
					try {
						bitmap.recycle();
					} catch (Exception e3) {
					} catch (Error e3) {
					}
					bitmap = null;
				}
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.front_1, options);
				matrix.reset();
				matrix.postScale((float) (width * 1.0 / bitmap.getWidth()),
						(float) (height * 1.0 / bitmap.getHeight()));
				setScaleX((float) (width * 1.0 / bitmap.getWidth()));
				setScaleY(((float) (height * 1.0 / bitmap.getHeight())));
			}
		}

	}

	/**
	 * Does nothing until init has decoded a bitmap. num_i runs 1, 2, 3, 0, so the images go
	 * front_2, front_3, front_4, front_1; a failed decode can leave bitmap null, after which calls
	 * do nothing.
	 */
	public void setbitmap() {
		try {
			if (bitmap != null) {
				num_i++;
				num_i = num_i % 4;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				 // The view lets go of the bitmap before it is recycled.
				 setImageBitmap(null);
				logHeap("FLactivity view ");
				bitmap.recycle();
				bitmap = null;
				if (num_i == 0) {
					bitmap = BitmapFactory.decodeResource(
							getContext().getResources(), R.drawable.front_1, options);
				}
				if (num_i == 1) {
					bitmap = BitmapFactory.decodeResource(
							getContext().getResources(), R.drawable.front_2, options);
				}
				if (num_i == 2) {
					bitmap = BitmapFactory.decodeResource(
							getContext().getResources(), R.drawable.front_3, options);
				}
				if (num_i == 3) {
					bitmap = BitmapFactory.decodeResource(
							getContext().getResources(), R.drawable.front_4, options);
				}
				setImageBitmap(bitmap);
				postInvalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Doubles the sample size while both halved dimensions still exceed the request, so the
	 * decoded image stays at least as large as requested. A 4000x5600 image for 1000x1400 gives 2
	 * (2000x2800), and 2000x2800 for the same request gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while (halfHeight / inSampleSize > reqHeight
					&& halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	
	
	public void logHeap(String menu_selected) {
	    Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
	    Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
	    Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
	    DecimalFormat df = new DecimalFormat();
	    df.setMaximumFractionDigits(2);
	    df.setMinimumFractionDigits(2);

	    Log.d(LOGHEAP,menu_selected +"   debug. =================================");
	    Log.d(LOGHEAP,menu_selected + "   debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
	    Log.d(LOGHEAP,menu_selected + "   debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576))+"MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
	}

	// release the bitmap for GC
	public void release() {
		// The bitmap is detached from the view before recycling, and any exception is ignored.
		try {
			setImageBitmap(null);
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		} catch (Exception ex) {
		}

	}

}
