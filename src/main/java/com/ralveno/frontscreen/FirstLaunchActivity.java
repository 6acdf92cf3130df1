/*
 * Builds the first-run screen in code: a horizontal progress bar, a status text, a preview image
 * and a hidden start button are stacked into the layout's RelativeLayout, each sized from the
 * screen metrics read in onCreate. On a first launch, FirstLaunchAsyncTask runs with the progress
 * bar handed to it, while photosRunnable changes the preview every 3 seconds on a main-looper
 * Handler. Later launches start ShopRefreshService and go straight to StartActivity.
 * InstallFinishedListener either saves the flag and reveals the start button, or reports low
 * memory and shows a dialog whose OK closes the activity. The start button opens RegisterActivity,
 * and a result code of 2 forwards to StartActivity.
 */
package com.ralveno.frontscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralveno.activity.RegisterActivity;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.commons.asynctask.AsyncTaskCompleteListener;
import com.ralveno.commons.asynctask.FirstLaunchAsyncTask;
import com.ralveno.commons.asynctask.NetworkManager;
import com.ralveno.constants.StaticVariables;
import com.ralveno.customview.CustomAlertDialogNew;
import com.ralveno.request.LowMemoryRequest;
import com.ralveno.service.ShopRefreshService;
import com.ralveno.utils.ShopUtils;

import java.text.DecimalFormat;

import org.apache.http.ParseException;

public class FirstLaunchActivity extends Activity {

	DisplayMetrics displayMetrics;
	RelativeLayout papa, mainContainer;
	ImageView startEditing;
	TextView text;
	/**
	 * Preference file holding the "firstTimeLaunch" flag that decides which branch firstTimeLaunch
	 * takes.
	 */
	String PREF_FILE = "StartActivity_launcher";
	SharedPreferences StartActivity_Pref;
	CustomAlertDialogNew customAlertDialog;
	/**
	 * Compared against the result code, not the request code, in onActivityResult.
	 */
	private final int REGISTER = 2;
	SharedPreferences onlinePref;
	int screenHeight;
	int screenWidth;
	private ProgressBar mProgress;
	ImageView photos = null;
	String PHOTO = "photoview";
	int SEwidth;
	int SEheight;
	/**
	 * Bound to the main looper, so photosRunnable and the stopRefreshing checks all run on the UI
	 * thread.
	 */
	Handler handle = new Handler(Looper.getMainLooper());
	FirstLaunchAsyncTask installAsync;
	/**
	 * Index of the preview shown, kept in 0..4 by photosRunnable.
	 */
	int num_i = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this
				.getSystemService(FirstLaunchActivity.this.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		float density = getResources().getDisplayMetrics().density;
		setContentView(R.layout.first_launch_activity);

		papa = (RelativeLayout) findViewById(R.id.first_launch_papa);

		mProgress = new ProgressBar(FirstLaunchActivity.this, null,
				android.R.attr.progressBarStyleHorizontal);
		// The bar is 1/40 of the screen height with a 1/50 top margin, e.g. on a 1920 px tall
		// screen 48 px high and 38 px down.
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight / 40);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams1.setMargins(0, screenHeight / 50, 0, 0);
		mProgress.setLayoutParams(layoutParams1);
		// Fixed ids let the later views attach BELOW and ABOVE rules to this one.
		mProgress.setId(1234098);
		mProgress.setProgressDrawable(getResources().getDrawable(
				R.drawable.dialog_progress));
		papa.addView(mProgress);

		text = new TextView(FirstLaunchActivity.this);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(RelativeLayout.BELOW, mProgress.getId());
		layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams3.setMargins(0, screenHeight / 50, 0, 0);
		text.setLayoutParams(layoutParams3);
		text.setGravity(Gravity.CENTER);
		text.setId(54368456);
		text.setText("Loading... Preparing Application for the first time");

		// Estimates the text's pixel height for the layout sums below; 14 dp at density 2 gives 28
		// px, the same size setTextSize applies in dip.
		float sizePixels = 14 * density;
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		text.setTypeface(tf);
		text.setTextColor(Color.argb(255, 25, 25, 25));
		papa.addView(text);

		startEditing = new ImageView(FirstLaunchActivity.this);
		double ratio = 5.53;
		// Height of the band above the preview: bar, its margin, the text margin, the text and one
		// more margin. On 1920x1080 at density 2 this is 48+38+38+28+38 = 190, so SEwidth starts
		// at 1050 but exceeds 972 (90% of 1080), giving 972 by 175.
		int SEmaxHeight = screenHeight / 40 + screenHeight / 50 + screenHeight
				/ 50 + (int) sizePixels + screenHeight / 50;
		int SEmaxWidth = (int) (0.9 * screenWidth);
		SEwidth = (int) (SEmaxHeight * ratio);
		SEheight = SEmaxHeight;

		if (SEwidth > SEmaxWidth) {
			SEwidth = SEmaxWidth;
			SEheight = (int) (SEwidth / ratio);
		}

		photos = new ImageView(FirstLaunchActivity.this);				
		photos.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
		// Whatever height is left below that band; 1730 px in the example above.
		int maxHeight = screenHeight - screenHeight
				/ 40
				- screenHeight
				/ 50
				- screenHeight
				/ 50
				- (int) sizePixels
				- screenHeight
				/ 50;

		int width = (int) (screenWidth * 0.95);
		// The preview keeps a 1:1.4 aspect; 95% of 1080 is 1026 wide and 1436 high, which fits
		// under 1730 so neither is capped.
		int height = (int) (width * 1.4);

		if (height > maxHeight) {
			height = maxHeight;
			width = (int) (height / 1.4);
		}

		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
				width, height);
		layoutParams4.addRule(RelativeLayout.BELOW, text.getId());
		// Half of the 5% left over goes to the left margin (27 px at 1080), centring the preview
		// horizontally.
		layoutParams4.setMargins((int) (screenWidth * 0.05 / 2), screenHeight
				/ 50, 0, 0);
		photos.setImageResource(R.drawable.front_1);
		photos.setId(1796358);
		photos.setTag(PHOTO);
		photos.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photos.setLayoutParams(layoutParams4);
		papa.addView(photos);

		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
				SEwidth, SEheight);
		// Laid out above the preview image in the space used by the bar and text, which are hidden
		// when the button appears.
		layoutParams5.addRule(RelativeLayout.ABOVE, photos.getId());
		layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams5.setMargins(0, screenHeight / 60, 0, 0);
		startEditing.setImageResource(R.drawable.start_editing);
		startEditing.setLayoutParams(layoutParams5);
		// Stays hidden, unclickable and disabled until a successful install turns all three back
		// on.
		startEditing.setVisibility(View.INVISIBLE);
		startEditing.setClickable(false);
		startEditing.setEnabled(false);
		startEditing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnClickStart();
			}
		});
		papa.addView(startEditing);

		// Must be loaded before firstTimeLaunch, which reads the flag from it.
		StartActivity_Pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		firstTimeLaunch();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// RegisterActivity is expected to finish with result code 2; any other result leaves this
		// screen open.
		if (resultCode == REGISTER) {
			Intent startActivityIntent = new Intent(getApplicationContext(),
					StartActivity.class);
			startActivity(startActivityIntent);
			finish();
		}
	}

	public void OnClickStart() {
		// The runnable checks this flag before each change, so no further slide is shown after
		// leaving.
		stopRefreshing = true;
		try {
			handle.removeCallbacks(photosRunnable);

		} catch (Exception e) {
		}
		Intent registerIntent = new Intent(getApplicationContext(),
				RegisterActivity.class);
		// Request code 1 is not checked in onActivityResult; only the result code matters.
		startActivityForResult(registerIntent, 1);
	}

	@Override
	protected void onDestroy() {
		// The slide changes and the install's answer end with this activity; a recreated one starts
		// its own.
		stopRefreshing = true;
		handle.removeCallbacks(photosRunnable);
		if (installAsync != null)
			installAsync.cancel(false);
		if (photos != null) {
			photos.setImageResource(0);
			photos.setImageDrawable(null);
			photos.setBackgroundResource(0);
			photos = null;
		}
		papa.removeAllViews();
		papa = null;
		Log.i("First Launch Activity destroy", "First Launch Activity destroy");
		super.onDestroy();
	}

	/**
	 * The flag defaults to true when absent, so a fresh install takes the first branch, with the
	 * first slide change 3 seconds later. The returned 0 is ignored by onCreate.
	 */
	public int firstTimeLaunch(){
		if (StartActivity_Pref.getBoolean("firstTimeLaunch", true) == true) {
				handle.postDelayed(photosRunnable, 3000);
				installAsync = new FirstLaunchAsyncTask(
						new InstallFinishedListener(), mProgress, getApplicationContext());
				installAsync.execute();
		} else {
			// On later launches no runnable is posted; the service is started and control moves to
			// StartActivity at once.
			this.startService(new Intent(getApplicationContext(), ShopRefreshService.class));			
			stopRefreshing = true;
			Intent startActivityIntent = new Intent(getApplicationContext(),
					StartActivity.class);
			startActivity(startActivityIntent);
			finish();
		}
		return 0;
	}
	
	/**
	 * A null result counts as success, and any non-null string is treated as a shortage of memory.
	 */
	public class InstallFinishedListener implements
			AsyncTaskCompleteListener<String> {

		@Override
		public void onTaskComplete(String result) {			
			try {
				if(result == null){
					Toast.makeText(getApplicationContext(),
							"Install Finished", Toast.LENGTH_LONG).show();
					SharedPreferences.Editor editor = StartActivity_Pref.edit();
					editor.putBoolean("firstTimeLaunch", false);
					// Saving the flag makes the next launch skip the install and go to
					// StartActivity; apply writes it in the background.
					editor.apply();
					text.setVisibility(View.INVISIBLE);
					mProgress.setVisibility(View.INVISIBLE);
					startEditing.setVisibility(View.VISIBLE);
					startEditing.setClickable(true);
					startEditing.setEnabled(true);
				}else{
					// Posts the device info to the low-memory URL before telling the user.
					LowMemoryRequest request = new LowMemoryRequest(ShopUtils.getDeviceInfo());
					new NetworkManager(request, "post",null,null)
							.execute(StaticVariables.LOW_MEMORY_URL);
					text.setVisibility(View.INVISIBLE);
					mProgress.setVisibility(View.INVISIBLE);
					complain("Need More Memory","Please free up some memory and launch the Application again");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the dialog in customAlertDialog so the OK callback can dismiss it. A zero
	 * alertTitleDrawable means no title icon; otherwise the icon is bounded to 25x25 px.
	 */
	private void showCustomAlertDialog(String positiveButtonStr,
			String negativeButtonStr, String alertTitle, String message,
			CustomAlertDialogNew.AlertInterface mCallback, boolean isCancelButtonVisible,
			int alertTitleDrawable) {
		customAlertDialog = new CustomAlertDialogNew(FirstLaunchActivity.this,
				R.style.Theme_Custom_Dialog);
		customAlertDialog.setCancelable(true);
		customAlertDialog.setCancelButtonVisibility(isCancelButtonVisible);
		customAlertDialog.setCanceledOnTouchOutside(true);
		customAlertDialog.setOkString(positiveButtonStr);
		customAlertDialog.setCancelString(negativeButtonStr);
		customAlertDialog.setBgResource(R.drawable.rate_us_shape);
		// The dialog takes its size from the metrics measured in onCreate.
		customAlertDialog
				.setScreenWidth(screenWidth);
		customAlertDialog
				.setScreenHeight(screenHeight);
		customAlertDialog.setAlertTitle(alertTitle);
		customAlertDialog.setMessage(message);
		customAlertDialog.setmCallback(mCallback);
		if (alertTitleDrawable != 0) {
			Drawable img = getApplicationContext().getResources().getDrawable(
					alertTitleDrawable);
			img.setBounds(0, 0, 25, 25);
			customAlertDialog.setTitleLeftDrawable(img);
		}
		customAlertDialog.show();
	}

	private void complain(String title, String body) {
		CustomAlertDialogNew.AlertInterface mCallback = new CustomAlertDialogNew.AlertInterface() {

			@Override
			public void onOKPressed() {
				if (customAlertDialog != null)
					customAlertDialog.dismiss();
				finish();
			}

			@Override
			public void onCancelPressed() {
				
			}
		};
		// Skips the dialog once the activity is already finishing.
		if (!isFinishing()) {
			showCustomAlertDialog("OK", "Cancel", title, body, mCallback,
					false, 0);
		}
	}

	String LOGHEAP = " *** FLA  ****";
	
	// Cycles the preview image every 3 seconds until stopped
	Runnable photosRunnable = new Runnable() {

		@Override
		public void run() {
			if (stopRefreshing == false) {
				try {
					// Steps 1, 2, 3, 4, 0 and so on, so the first change shows front_2, since
					// onCreate already set front_1.
					num_i++;
					num_i = num_i % 5;
					logHeap("  FLA ");

					if (num_i == 0) {
						// The current image is dropped before the next resource is set.
						photos.setImageResource(0);
						photos.setImageDrawable(null);
						photos.setImageResource(R.drawable.front_1);

					} else if (num_i == 1) {
						photos.setImageResource(0);
						photos.setImageDrawable(null);
						photos.setImageResource(R.drawable.front_2);

					} else if (num_i == 2) {
						photos.setImageResource(0);
						photos.setImageDrawable(null);
						photos.setImageResource(R.drawable.front_3);
						

					} else if (num_i == 3) {
						photos.setImageResource(0);
						photos.setImageDrawable(null);
						photos.setImageResource(R.drawable.front_4);
						

					} else if (num_i == 4) {
						photos.setImageResource(0);
						photos.setImageDrawable(null);
						photos.setImageResource(R.drawable.front_5);
						

					}

					photos.postInvalidate();

					// The runnable re-posts itself only after a change succeeds; any exception or
					// OutOfMemoryError ends the cycle.
					handle.postDelayed(photosRunnable, 3000);

				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					Log.i("OUT of memory FLA", "OUT of memory FLA");
					if (photos != null) {
						photos.setImageResource(0);
						photos.setImageDrawable(null);					
						photos.setBackgroundResource(0);

						papa.removeView(photos);
						photos = null;
						System.gc();
						
						RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
								SEwidth, SEheight);
						layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
						startEditing.setLayoutParams(layoutParams5);
					}
					stopRefreshing = true;

				}
			}

		}

	};
	/**
	 * Shared by firstTimeLaunch, OnClickStart, onDestroy and photosRunnable; once true, the cycle
	 * is not restarted.
	 */
	boolean stopRefreshing = false;
	
	/**
	 * Native heap figures are divided as doubles, but the runtime figures are divided as longs
	 * first, so 12.7 MB logs as 12.00.
	 */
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
	
	
}
