/*
 * Shows a photo saved at a file path passed in the launching intent, decoded at reduced resolution
 * and centered at a requested size, with two bars along the bottom: one sends the file to a share
 * chooser and the other deletes it and closes the screen. Tapping the background or pressing back
 * adds the file to the gallery if it still exists, then closes the screen. The decoded bitmap
 * field is shared by onCreate, the background click handler and onDestroy. Whichever of the two
 * handlers runs first recycles it and nulls the field, so the other skips it.
 */
package com.ralveno.artisticCamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.utils.FileUtils;

import java.io.File;

public class ImageShareActivity extends Activity {
	ImageView clickedImage,share,delete;
	int clickedImageWidth;
	int clickedImageHeight;
	String address;
	int screenWidth;
	int screenHeight;
	Bitmap bmp;
	DisplayMetrics displayMetrics;
	boolean canshare=true;
	RelativeLayout mainShareContainer;
	
	LinearLayout shareContainer;
	LinearLayout deleteContainer;
	LinearLayout.LayoutParams shareParams;
	LinearLayout.LayoutParams deleteParams;

	RelativeLayout.LayoutParams shareContainerParams;
	RelativeLayout.LayoutParams deleteContainerParams;
	RelativeLayout.LayoutParams clickedImageParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		    
		    
            setContentView(R.layout.camera_image_share);
		    
		    
			// The extras give the target view size and a filesystem path. The path is used for
			// decoding, the share URI, deletion and gallery registration. If anything in this
			// setup throws, the outer catch ends onCreate, and any steps after the failing one are
			// not done.
			clickedImageWidth = getIntent().getExtras().getInt("imageWidth");
			clickedImageHeight = getIntent().getExtras().getInt("imageHeight");
			address = getIntent().getExtras().getString("imageAddress");
		
			// Reading device width and height
			displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;

			mainShareContainer = (RelativeLayout) findViewById(R.id.mainShareContainer);
			shareContainer = (LinearLayout) findViewById(R.id.shareClickedImageContainer);
			shareContainer.setBackgroundResource(R.drawable.camera_bg);

			deleteContainer = (LinearLayout) findViewById(R.id.deleteClickedImageContainer);
			deleteContainer.setBackgroundResource(R.drawable.camera_bg);

			// Each bar is half the screen wide and a ninth of it tall. With screenWidth 1080 that
			// is 540 by 120, and the margin is 540 + 1080/250 = 544. The delete bar's left margin
			// moves it past the middle of the screen.
			shareContainerParams = new RelativeLayout.LayoutParams(
					screenWidth / 2,screenWidth/9);
			shareContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			shareContainerParams.rightMargin = screenWidth / 2
					+ (screenWidth / 250);

			deleteContainerParams = new RelativeLayout.LayoutParams(
					screenWidth / 2,screenWidth/9);
			deleteContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			deleteContainerParams.leftMargin = screenWidth / 2
					+ (screenWidth / 250);

			deleteContainer.setLayoutParams(deleteContainerParams);
			shareContainer.setLayoutParams(shareContainerParams);
			
			clickedImage = (ImageView) findViewById(R.id.clickedImage);
			// The first decode reads only outWidth and outHeight without allocating pixels, so
			// calculateInSampleSize can pick a reduction. The second decode then allocates at that
			// reduced size. inScaled false stops density scaling.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(address, options);			
			options.inSampleSize = calculateInSampleSize(options, clickedImageWidth,clickedImageHeight);
			options.inJustDecodeBounds = false;
			options.inScaled = false;
			options.inMutable = true;
			bmp = BitmapFactory.decodeFile(address, options);
			clickedImage.setImageBitmap(bmp);
			// The view takes exactly the requested size, whatever size the decoded bitmap has.
			clickedImageParams = new RelativeLayout.LayoutParams(
					clickedImageWidth, clickedImageHeight);
			clickedImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			clickedImage.setLayoutParams(clickedImageParams);

			// With screenWidth 1080 the share icon is 90 pixels square and the delete icon 93
			// (1080/11.5 truncated). Both get a left margin of 202, and top margins of 15 and 13.
			shareParams = new LinearLayout.LayoutParams(screenWidth/12, screenWidth/12);
			shareParams.setMargins(3*screenWidth / 16,screenWidth/72,0,0);

			deleteParams = new LinearLayout.LayoutParams(
					(int) (screenWidth /11.5), (int) (screenWidth/ 11.5));
			deleteParams.setMargins(3*screenWidth / 16, (int)(2.5*screenWidth/207), 0, 0);

			share = (ImageView) findViewById(R.id.shareClickedImage);
			share.setLayoutParams(shareParams);
			share.setTag("shareImage");
            shareContainer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try{
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        share.setColorFilter(Color.argb(255, 66, 134, 245));
                    }
                    
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        share.setColorFilter(getResources().getColor(R.color.cameraIconColor));

                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + address));
                            startActivity(Intent.createChooser(shareIntent,"RalveNo"));
                    }}catch(Exception e){
                        
                    }
                    return true;
                }
	        });
            share.setColorFilter(getResources().getColor(R.color.cameraIconColor));
            share.setImageResource(R.drawable.share);
 
			delete = (ImageView) findViewById(R.id.deleteClickedImage);
			delete.setColorFilter(getResources().getColor(R.color.cameraIconColor));
			delete.setLayoutParams(deleteParams);
			delete.setTag("deleteImage");
			delete.setImageResource(R.drawable.delete);

			deleteContainer.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
				    try{

				    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        delete.setColorFilter(Color.argb(255, 66, 134, 245));

				    }
				    // The screen closes only when the file existed and delete() returned true.
				    // Otherwise it stays open showing the image.
				    if (event.getAction() == MotionEvent.ACTION_UP) {
				            delete.setColorFilter(getResources().getColor(R.color.cameraIconColor));

                        File file = new File(address);
						
							if (file.exists()) {
								if (file.delete()) {
									finish();									
								}								
							}						

					}}catch(Exception e){
					    
					}
					return true;
				}
			});
			
			// The bitmap is released here before finish(), so onDestroy later finds bmp null and
			// skips recycling.
			mainShareContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					File file = new File(address);
					if (file.exists()) {
						FileUtils.addImageToGallery(address, getApplicationContext()); 
					}
					if(clickedImage != null )
					{
						clickedImage.setImageBitmap(null);
						if(bmp!=null){
							bmp.recycle();
							bmp = null;
						}
					}
					finish();					
				}
			});
		} catch (Exception e) {

		}
	}
	/**
	 * Returns the largest power of two that still leaves both dimensions above the request after
	 * halving. For example, with height 3000, width 4000 and a request of 750 by 1000, the halves
	 * are 1500 and 2000. The first pass gives 2, then 1500/2 = 750 is not above 750, so it returns
	 * 2 and decodes 1500 by 2000. An image already within the request gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	@Override
	protected void onDestroy() {
		if(clickedImage != null)
		{
			// The view is cleared before recycle() so it never draws a recycled bitmap.
			clickedImage.setImageBitmap(null);
			if(bmp!=null){
				bmp.recycle();
				bmp = null;
			}
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Unlike the background tap, this does not recycle the bitmap; onDestroy does that.
		File file = new File(address);
		if (file.exists()) {
			FileUtils.addImageToGallery(address, getApplicationContext());			
		}
		finish();

		super.onBackPressed();
	}
}
