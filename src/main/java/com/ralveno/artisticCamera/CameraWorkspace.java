/*
 * Runs a live-filter camera screen. Each preview frame from the open camera is copied into a YUV
 * matrix and handed, on the main looper, to a Master object that applies the selected effect
 * script. The returned bitmap is drawn over a 1x1 camera preview, together with an optional
 * overlay picture, a focus marker and a sticker layer. The capture button takes a full picture
 * once the device orientation is known, and SavePhotoTask re-runs the script on it, crops it,
 * blends the overlay and stickers, rotates it and writes a JPEG before opening the share screen.
 * On first use the device is timed with a sketch filter, and that time picks preview, picture and
 * surface sizes for each camera facing, kept in the SharedPreferences file that the lifecycle and
 * click handlers read and write. Choosing a script or switching camera swaps in a new Master and
 * releases the old one on a later frame through CallingObjRelease; shuffling and effect taps are
 * blocked until then and while the pack scan runs.
 */
package com.ralveno.artisticCamera;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralveno.artisticCamera.ArtisticPacks.OnEffectsIconSelectedListener;
import com.ralveno.artisticCamera.ArtisticSeekBarFragment.onProgressChangedSeekBarType1Listener;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;
import com.ralveno.customview.AlertDialogCustomView;
import com.ralveno.customview.AlertDialogCustomView.AlertInterface;
import com.ralveno.customview.CustomDialog;
import com.ralveno.exceptions.HDException;
import com.ralveno.filters.artistic.ImageFilterBasicArtistic;
import com.ralveno.finalworkspace.FilePathIcons;
import com.ralveno.frontscreen.StartActivity;
import com.ralveno.middlelayer.Master;
import com.ralveno.response.ShopEntity;
import com.ralveno.service.ReturningUserService;
import com.ralveno.shop.activity.DetailPackActivity;
import com.ralveno.shop.activity.DynamicOverlayActivity;
import com.ralveno.shop.activity.DynamicPackActivity;
import com.ralveno.shop.activity.ShopTabSwipeActivity;
import com.ralveno.shop.db.ShopDbPersister;
import com.ralveno.utils.BitmapUtils;
import com.ralveno.xmlParser.Pack;
import com.ralveno.xmlParser.Seekbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Acts as its own listener for camera autofocus and preview frames, view clicks, the exposure seek
 * bar, the effect fragments and the exit dialog, so every callback below works on the fields of
 * this one activity.
 */
public class CameraWorkspace extends Activity implements AutoFocusCallback, PreviewCallback, OnClickListener, OnSeekBarChangeListener, OnEffectsIconSelectedListener, onProgressChangedSeekBarType1Listener, AlertInterface
{

    private final String FRAME_TAG = "Camera Frame";
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    public ArtisticCameraPreview mPreview;
    Handler focusHandler;
    Camera mCamera;
    int screenWidth, screenHeight;
    ImageView focusView = null;
    FrameLayout.LayoutParams focusViewParams;
    VerticalSeekBar verticalSeekbar;
    SharedPreferences preferenceFile;
    Editor editPreference;
    RelativeLayout.LayoutParams seekIconParams;
    ImageView flash, capture, effects, switchCamera, shuffleIcon, sticker, exposure, seekbarIcon, delete, frame, touchFocus;
    RelativeLayout.LayoutParams captureParams, effectsParams, flashParams, switchCameraParams, shuffleParams, expParams, touchFocusParams, frameParams;
    LinearLayout effectsContainer, seekbarContainer;
    RelativeLayout mainContainer, upperContainer, lowerContainer;
    DisplayMetrics displayMetrics;
    /**
     * onClick compares a clicked view's tag with these strings to decide what to do, so each
     * button must carry its tag. TOUCH_FOCUS_TAG is also the prefix of the per-camera tap-to-focus
     * preference key, followed by "back" or "front", and SWITCH_CAMERA_CALL_RELEASE is used as a
     * preference key.
     */
    String FLASH_TAG = "flash", EXP_TAG = "exp", SWITCH_CAM_TAG = "switchCam", AD_TAG = "extras", CAPTURE_TAG = "capture", EFFECTS_TAG = "effects", SEEK_TAG = "seekIcon",
            SHUFFLE_TAG = "shuffle", TOUCH_FOCUS_TAG = "tocuhFocus", SWITCH_CAMERA_CALL_RELEASE = "SWITCH_CAMERA_CALL_RElease", STICKER_TAG = "Stickercamerra",
            DELETE_TAG = "camera delete";
    /**
     * True while the current selection has applied a script through callChotu. In that state
     * onBackPressed climbs two folder levels, and onPostResume reads it together with myLevel.
     */
    boolean callChotu = false;
    /**
     * Level of the pack folder being shown, read from its XML by getWhereToPlace. onBackPressed
     * treats 2 and 1 as nested pack views and 0 as nothing open, which is where it offers the exit
     * dialog.
     */
    int myLevel = 0;
    TextView effectName;
    ObjectAnimator fadeOut, fadeIn;
    boolean onBackPress = false;
    DemoLayout demoLayout = null;
    ArtisticBackCameraVariables backCameraVariables;
    ArtisticFrontCameraVariables frontCameraVariables;

    /**
     * Points at backCameraVariables or frontCameraVariables, as chosen in getCameraInstance, so
     * the flash mode and exposure are remembered separately for each facing while the activity
     * lives.
     */
    ArtisticCameraVariables cameraVariables;

    /**
     * Set true when a different effect is chosen, when a type-2 seek bar item is tapped again, or
     * when callChotu runs. Set false when the same effect is tapped again or a seek value arrives
     * through onProgressChangedType1.
     */
    boolean firstTimeLaunchMain = true;
    boolean is_settingsClicked;
    /**
     * A value of -1000 together with a null seekbarName and progressTag means no seek change is
     * pending. onProgressChangedType1 fills all three, and DoImageProcessing passes them to one
     * frame before resetting them.
     */
    int seekbarVal = -1000;
    int seekValuesMain[] = {-10000, -10000, -10000, -10000, -10000, -10000};
    String seekbarName, progressTag;

    /**
     * True from the start of a camera switch until onResume has rebuilt the views, so
     * DoImageProcessing neither writes a frame into mYuv nor sets a bitmap in between.
     */
    boolean switchCameraBool;


    public FrameLayout preview = null, surfaceContainer = null;
    ImageView imageProcessing;
    CameraStickerView upperView = null;
    ImageView blendPic;
    /**
     * Armed by the capture button. Whichever of the orientation listener and CapturePic runs first
     * clears it and takes the picture, so each press leads to a single takePicture call.
     */
    boolean canTakePicture;

    /**
     * Master that filters live frames. callingObj_prev holds the replaced one until
     * CallingObjRelease releases it on a later main-loop turn.
     */
    Master callingObj = null;
    Master callingObj_prev = null;

    /**
     * Values of what_to_do from the pack XML, compared in onArticleSelectedinEffects: apply the
     * script, only open the folder, apply and open, or only mark the packs closed.
     */
    int CALL_CHOTU = 1;
    int ONLY_DISPLAY = 2;
    int DISPLAY_CALL = 3;  // Call Chotu first, then display.
    int CALL_ANOTHER_ACTIVITY = 4;
    String scriptAddress = null;

    /**
     * current_Orientation is 0, 90, 180 or 270, taken from the latest capture-time reading, and
     * SavePhotoTask uses it to turn the saved image. prev_Orientation keeps the last value passed
     * through rotateIcons.
     */
    boolean isOrientationChanged = false;
    int current_Orientation = 0;
    int prev_Orientation = 0;
    int rotation = 0, prev_Rotation = 1000;
    boolean firstTimeLaunch = true;
    int iconColor = Color.argb(255, 245, 245, 245);
    /**
     * Multipliers of the measured per-frame time. calibrateTheOtherHalf finds the pair whose
     * products bracket TimeCompareConstant and turns that position into a maximum preview side.
     * The float literals widen to double, so 1.61f is about 1.6100000143.
     */
    double[] timeRatios = {0.62f, 1.0, 1.61f, 2.33f, 3.23f, 4.15f, 5.45f, 6.7f, 8.35f, 10};
    double TimeCompareConstant = 46;

    /**
     * Counts of effect entries under the fx and artistic packs, summed by
     * ShuffleCalibrateAsyncTask to weight ProbArray.
     */
    int numFx = 0, numArtistic = 0;
    ArrayList<File> Fx_list = null, Artistic_list = null;

    public boolean is_SeekClicked = false;
    boolean is_ShuffleClicked = false;
    boolean isexposureClicked = false;

    int REQUEST_CODE_RESULT = 1;
    int REQUEST_CODE_OVERLAY = 2;

    /**
     * Runs CapturePic 500 ms after a capture press as the fallback when no orientation reading
     * arrives. The orientation listener removes this pending post when it takes the picture
     * itself.
     */
    public Handler CapturePicHandler = new Handler();
    public Runnable CapturePic = new Runnable()
    {

        @Override
        public void run()
        {
            // Takes the picture if the orientation listener has not already done so.
            orientation_listener.disable();
            Log.i("capture pic handler", "capture pic handler");

            if (canTakePicture)
            {
                // No orientation reading came, so the photo is saved as if the device were
                // upright.
                current_Orientation = 0;
                canTakePicture = false;
                if (mPreview != null)
                {
                    // inPreview and CWinPreview are both cleared before takePicture. Neither the
                    // orientation listener nor a second press can then start another capture until
                    // SavePhotoTask finishes and a new preview frame arrives.
                    if (mPreview.inPreview && CWinPreview)
                    {
                        mPreview.inPreview = false;
                        CWinPreview = false;
                        if (mCamera != null)
                            mCamera.takePicture(shutterCallback, null, photoCallback);

                    }
                }
            }

        }
    };


    OrientationEventListener orientation_listener;

    /**
     * Formats the capture path assumes; SavePhotoTask reads the real picture format from the
     * camera instead.
     */
    public int pictureFormat = ImageFormat.JPEG;
    public int previewFormat = ImageFormat.NV21;
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
        @Override
        public void onShutter()
        {
        }
    };
    /**
     * Picture Callback for handling a picture capture and saving it out to a
     * file.
     */
    Camera.PictureCallback photoCallback = new Camera.PictureCallback()
    {
        // Saving runs on SavePhotoTask off the main thread while the preview is restarted at once.
        // inPreview stays false until the task finishes, so live filtering and capture stay off
        // until then.
        public void onPictureTaken(byte[] data, Camera camera)
        {
            new SavePhotoTask().execute(data);
            camera.startPreview();
        }
    };

    /**
     * Ten slots filled with "fx" or "artistic" by ShuffleCalibrateAsyncTask. shuffle draws one
     * slot uniformly, so the share of "fx" slots is the chance of picking an fx pack.
     */
    String ProbArray[] = new String[10];
    /**
     * Ring of the last ten shuffled XML files, indexed by i_shuffle. max_Value counts forward
     * shuffles minus one and caps how far back a "minus" step can reach before the ring has
     * filled.
     */
    File[] circularQueue = new File[ProbArray.length];
    int i_shuffle = -1, max_Value = -1;
    public boolean jyotiShuffle = true;
    public String packTag = null, tagBeforePause = null;
    /**
     * Set whenever callingObj has just been replaced. The next DoImageProcessing run clears it and
     * posts CallingObjRelease, and canShuffle stays false until that release has run.
     */
    boolean releasing = false;
    AlertDialogCustomView alertDialog = null;
    /**
     * Becomes true on each preview frame and false whenever the preview is stopped or a capture
     * starts. Capture, tap-to-focus and the orientation listener act only while it and
     * mPreview.inPreview are both true.
     */
    boolean CWinPreview = false;
    String Camera_Facing = null;
    /**
     * Index of the camera opened last, left by the search loops in openBackFacingCamera and
     * openFrontFacingCamera. The orientation listener and SavePhotoTask read it again to get
     * CameraInfo.
     */
    public int camIdx;
    int numberOfCameras = 1;
    String TAG = "cameraWorkspace";
    /**
     * Path of the chosen overlay picture, its decoded copy scaled to the surface, and its strength
     * as a percentage taken from the file name (255 until a name has been parsed).
     */
    String blendPicAddress = null;
    Bitmap blendPicBitmap = null;
    int blendPicAlpha = 255;

    /**
     * Starting values only. calibrateSizes and calibrateTheOtherHalf overwrite them, from
     * preferences or from the camera's supported sizes, before mYuv and the views are sized.
     */
    public int previewWidth = 640, previewHeight = 480, pictureWidth = 800, pictureHeight = 600;
    public int surfaceWidth = 720, surfaceHeight = 960;


    //True if Touch Focus is Supported else False.........
    boolean touchFocusSupported = false;
    /**
     * Exposure slider position for each facing, where 50 is the middle of the 0 to 100 range;
     * setExposure restores it when the camera reopens.
     */
    int currentProgress_back = 50, currentProgress_front = 50;
    /**
     * Supported flash modes of the camera that is open now, refreshed by hasFlash and
     * CalibrateDefaultFlash; the flash button cycles through this list.
     */
    List<String> FLASH_MODES = null;
    /**
     * True while DoImageProcessing runs; onPreviewFrame skips frames while it is set.
     */
    boolean bProcessing;
    /**
     * Last preview buffer handed from onPreviewFrame to DoImageProcessing; only the reference is
     * stored.
     */
    private byte[] FrameData;
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Single-channel matrix with previewHeight * 3 / 2 rows and previewWidth columns, which holds
     * one NV21 frame, e.g. 720 rows by 720 columns for a 720x480 preview. onResume recreates it
     * whenever the camera reopens.
     */
    Mat mYuv = null;
    int I = 0;
    float avg = 0;

    /**
     * Average milliseconds per run of the sketch test in calibration(). A value of 0 means the
     * device has not been timed, which makes onPreviewFrame start the test.
     */
    float CameraSpeedValue = 0;
    /**
     * False while the pack scan runs or a replaced Master awaits release; shuffle and
     * onArticleSelectedinEffects do nothing while it is false.
     */
    boolean canShuffle = true;
    /**
     * Releases the Master replaced by callChotu, a camera switch or an OpenCV error. It clears the
     * field first, so a second post finds nothing to release, and it reopens shuffling even when
     * releaseLive throws.
     */
    Runnable CallingObjRelease = new Runnable()
    {
        @Override
        public void run()
        {
            if (callingObj_prev != null)
            {
                try
                {
                    Master callingObj_temp = callingObj_prev;
                    callingObj_prev = null;
                    canShuffle = true;
                    callingObj_temp.releaseLive();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    canShuffle = true;
                }
            }
        }
    };
    /**
     * Filters the latest preview frame on the main looper. It copies the frame into mYuv, asks
     * callingObj to run the current script with any pending seek change, and shows the result. On
     * the first frame after an overlay is chosen, it also decodes that overlay and reads its alpha
     * from the file name.
     */
    private Runnable DoImageProcessing = new Runnable()
    {

        @Override
        public void run()
        {
            bProcessing = true;
            try
            {
                if (!switchCameraBool)
                {

                    // mYuv has the NV21 size for the current preview dimensions, so FrameData must
                    // come from a camera opened with the same previewWidth and previewHeight.
                    mYuv.put(0, 0, FrameData);


                    // The script path is resolved under the app files folder, e.g. getFilesDir()
                    // followed by "/Resources/fx_live_default.txt" before any effect is chosen. A
                    // seekbarVal of -1000 with null names means no change for this frame.
                    Bitmap bitmap = callingObj.executeLive(mYuv, seekbarVal, seekbarName, getFilesDir() + scriptAddress, getApplicationContext(), progressTag, "execute", previewWidth, previewHeight);
                    if (bitmap != null && imageProcessing != null)
                        if (!switchCameraBool)
                            imageProcessing.setImageBitmap(bitmap);
                    // Runs only while the overlay view exists and no bitmap has been decoded.
                    // onPause and the camera switch clear blendPicBitmap but keep the path, so the
                    // overlay is decoded again at the new surface size on the first frame after
                    // the camera reopens.
                    if (blendPicAddress != null && blendPic != null && blendPicBitmap == null)
                    {
                        blendPicBitmap = BitmapFactory.decodeFile(blendPicAddress);
                        blendPicBitmap = Bitmap.createScaledBitmap(blendPicBitmap, surfaceWidth, surfaceHeight, true);
                        blendPic.setImageBitmap(blendPicBitmap);

                        // The overlay alpha is encoded after the last '_' of the file name.
                        File f = new File(blendPicAddress);
                        String name = f.getName();
                        if (name != null && !name.equals(""))
                        {
                            // For a name such as "overlay_60.png", the part after the last '_' is
                            // "60.png". The loop copies characters up to the '.', giving "60" and
                            // an alpha of 60; a last part without a dot is parsed whole.
                            String splits_name[] = name.split("_");
                            String s = splits_name[splits_name.length - 1];
                            String temp = new String(s);

                            if (temp.contains("."))
                            {
                                Log.i("name", "name  ==  " + temp);
                                char[] data = new char[temp.length()];
                                int i;
                                for (i = 0; i < temp.length(); i++)
                                {
                                    if (temp.charAt(i) == '.')
                                        break;
                                    else
                                        data[i] = temp.charAt(i);
                                }

                                String digits = new String(data, 0, i);
                                blendPicAlpha = Integer.parseInt(digits);
                            } else
                                blendPicAlpha = Integer.parseInt(temp);
                        } else
                            blendPicAlpha = 255;
                        Log.i("blendPicAlpha ", " blendPicAlpha ==   " + blendPicAlpha);
                        // Stored as a percentage: 60 gives a view alpha of 0.6 here and a paint
                        // alpha of 153 when SavePhotoTask blends the overlay.
                        blendPic.setAlpha((float) (blendPicAlpha / 100.0));
                    }
                }
            } catch (CvException e)
            {
                // An OpenCV error swaps in a fresh Master and queues the failed one for release,
                // which blocks shuffles until that release has run.
                e.printStackTrace();
                releasing = true;
                canShuffle = false;
                callingObj_prev = callingObj;
                callingObj = new Master();
            } catch (HDException e)
            {
                e.printStackTrace();
            }
            // The release is posted rather than run here, so the old Master is freed on a later
            // main-loop turn, after this frame has finished with the new one.
            if (releasing)
            {
                releasing = false;
                Handler h = new Handler();
                h.post(CallingObjRelease);
            }

            // Seek values apply to one frame only. Resetting them here means the next frame runs
            // with no change unless the slider moves again.
            seekbarName = null;
            seekbarVal = -1000;
            progressTag = null;
            bProcessing = false;
        }
    };
    public CameraWorkspace()
    {
        super();
    }

    /**
     * Size of the tap-to-focus rectangle in the camera's -1000 to 1000 area space, that is 100
     * units or 5% of either axis.
     */
    int Focus_width = 100, Focus_height = 100;
    /**
     * Hides the focus marker. onAutoFocus posts this 1250 ms after focusing, and applyTouchFocus
     * cancels a pending post when a new tap arrives.
     */
    Runnable focusInvisible = new Runnable()
    {
        @Override
        public void run()
        {
            if (focusView != null)
                focusView.setVisibility(View.INVISIBLE);
        }

    };

    int tolerance_flingY = 10, tolerance_flingX = 20;


    /**
     * Builds the toolbar icons and the exposure slider in code, sized as fractions of the screen
     * width, and prepares the sticker layer and the orientation listener. It then starts the pack
     * scan; the camera itself is opened later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.artistic_camera);

        // Creating a Mat fails with UnsatisfiedLinkError while the OpenCV native library is not
        // loaded, which triggers the loading below; onResume repeats the same probe.
        try
        {
            Mat m = new Mat();
        } catch (UnsatisfiedLinkError e)
        {
            Log.i("Library udd gyi", "Library udd gyi");
            if (OpenCVLoader.initDebug())
            {
                try
                {
                    // Load OpenCV first, then the filter library.
                    System.loadLibrary("EditFilters");
                    Log.i("", "Successfully Loaded Libraries");
                } catch (Exception e1)
                {
                    Log.i("load bhi nai hui library", "load bhi nai hui library");
                    e1.printStackTrace();
                    e.printStackTrace();
                }
            }

        }

        // Sticker layer that onResume places over the preview; its touch point and scale also
        // drive tap-to-focus and zoom.
        upperView = new CameraStickerView(this);
        focusHandler = new Handler(Looper.getMainLooper());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Private preference file named by SHARED_PREF_NAME. That field is already set here,
        // because instance field initializers run before onCreate.
        preferenceFile = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        /* Initialising Back Camera Variable */
        backCameraVariables = new ArtisticBackCameraVariables();

        /* Initialising Front Camera Variable */
        frontCameraVariables = new ArtisticFrontCameraVariables();

        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        StaticVariables.screenWidth = displayMetrics.widthPixels;
        StaticVariables.screenHeight = displayMetrics.heightPixels;
        editPreference = preferenceFile.edit();

        // onResume reads the screen size back from these keys instead of measuring again.
        // effectsFragmentVisible starts false so that onPostResume does not reopen the packs on a
        // fresh launch.
        editPreference.putInt("screenWidth", screenWidth);
        editPreference.putInt("screenHeight", screenHeight);
        editPreference.putBoolean("effectsFragmentVisible", false);
        editPreference.apply();


        // Fling tolerances scale with the screen, e.g. 72 and 384 pixels on a 1080x1920 display.
        tolerance_flingX = (screenWidth / 15);
        tolerance_flingY = (screenHeight / 5);

        // First Master. A new one replaces it whenever a script or the camera changes, or OpenCV
        // fails.
        callingObj = new Master();

        mainContainer = (RelativeLayout) findViewById(R.id.parentArtistic);
        effectsContainer = (LinearLayout) findViewById(R.id.effectsContainerArtistic);
        upperContainer = (RelativeLayout) findViewById(R.id.topContainerArtistic);
        lowerContainer = (RelativeLayout) findViewById(R.id.bottomContainerArtistic);
        seekbarContainer = (LinearLayout) findViewById(R.id.seekFragmentArtistic);


        effectName = (TextView) findViewById(R.id.effectName);  //alert effect name
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        effectName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32.0f);
        effectName.setTypeface(tf);

        /** Flash Button **/
        flashParams = new RelativeLayout.LayoutParams((int) (screenWidth / 9.0), (int) (screenWidth / 9.0));
        // Top-bar icons are squares one ninth or one eleventh of the screen width, e.g. 120 or 98
        // pixels on a 1080-wide screen.
        flashParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flash = new ImageView(this);
        flash.setColorFilter(iconColor);
        flash.setId(9999);
        flash.setTag(FLASH_TAG);
        flash.setImageResource(R.drawable.flash_off);
        flash.setLayoutParams(flashParams);
        flash.setOnClickListener(this);
        upperContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // dummy..so that click cant be done on this view
            }
        });
        upperContainer.addView(flash);


        /** Switch Camera Button **/
        switchCameraParams = new RelativeLayout.LayoutParams((int) (screenWidth / 11.0), (int) (screenWidth / 11.0));
        // Left margin is one ninth plus 7/33 of the width, e.g. 120 + 229 = 349 pixels on a
        // 1080-wide screen.
        switchCameraParams.setMargins((int) (screenWidth / 9 + (screenWidth * 7.0 / 33.0)), 0, 0, 0);
        switchCamera = new ImageView(this);
        switchCamera.setId(11111);
        switchCamera.setColorFilter(iconColor);
        switchCamera.setTag(SWITCH_CAM_TAG);
        switchCamera.setImageResource(R.drawable.switch_camera);
        switchCamera.setLayoutParams(switchCameraParams);
        // Stays disabled until openBackFacingCamera or openFrontFacingCamera finds more than one
        // camera.
        switchCamera.setClickable(false);
        switchCamera.setEnabled(false);
        switchCamera.setOnClickListener(this);
        upperContainer.addView(switchCamera);


        /** Touch Focus   Button **/
        touchFocusParams = new RelativeLayout.LayoutParams((int) (screenWidth / 11.0), (int) (screenWidth / 11.0));
        // Left margin is 2/9 plus 14/33 of the width, e.g. 240 + 458 = 698 pixels on a 1080-wide
        // screen; setupCamera sets the icon image later.
        touchFocusParams.setMargins((int) ((screenWidth * 2.0 / 9.0) + (screenWidth * 14.0 / 33.0)), 0, 0, 0);
        touchFocus = new ImageView(this);
        touchFocus.setId(11123);
        touchFocus.setColorFilter(iconColor);
        touchFocus.setTag(TOUCH_FOCUS_TAG);
        touchFocus.setLayoutParams(touchFocusParams);
        touchFocus.setClickable(true);
        touchFocus.setOnClickListener(this);
        upperContainer.addView(touchFocus);

        /** Exposure Button **/
        expParams = new RelativeLayout.LayoutParams((int) (screenWidth / 11.0), (int) (screenWidth / 11.0));
        expParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        exposure = new ImageView(this);
        exposure.setColorFilter(iconColor);
        exposure.setId(555555);
        exposure.setTag(EXP_TAG);
        exposure.setImageResource(R.drawable.exposure);
        exposure.setLayoutParams(expParams);
        exposure.setOnClickListener(this);
        upperContainer.addView(exposure);


        /** Vertical Exposure Seek bar **/
        verticalSeekbar = new VerticalSeekBar(this);
        // Range is 0 to 100, with 50 meaning zero compensation; changeExposure maps positions to
        // the camera's compensation steps.
        verticalSeekbar.setMax(100);
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams((int) (screenWidth / 20), (screenHeight / 3));
        vParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Placed in the middle third of the screen height at the right edge, and hidden until the
        // exposure button is pressed.
        vParams.setMargins(0, (screenHeight / 3), ((int) (screenWidth / 35)), 0);
        verticalSeekbar.setLayoutParams(vParams);
        verticalSeekbar.setProgressDrawable(getResources().getDrawable(R.drawable.dialog_progress));
        verticalSeekbar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_khaali));
        verticalSeekbar.setProgress(0);
        verticalSeekbar.setVisibility(View.INVISIBLE);
        verticalSeekbar.setEnabled(false);
        mainContainer.addView(verticalSeekbar);


        /** Capture Button **/
        captureParams = new RelativeLayout.LayoutParams((int) (screenWidth / 9.0), (int) (screenWidth / 9.0));
        captureParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        capture = new ImageView(this);
        capture.setId(666666);
        capture.setImageResource(R.drawable.capture);
        capture.setTag(CAPTURE_TAG);
        capture.setLayoutParams(captureParams);
        capture.setOnClickListener(this);
        lowerContainer.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // dummy..so that onClick cant be done on this lowerContainer layout
            }
        });
        lowerContainer.addView(capture);


        shuffleParams = new RelativeLayout.LayoutParams((int) (screenWidth / 11.0), (int) (screenWidth / 11.0));
        shuffleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Top margin of about 2% of the width, e.g. 21 pixels on a 1080-wide screen, shared by the
        // bottom-bar icons.
        shuffleParams.setMargins(0, (int) (screenWidth * 0.0202020202020202d), (int) (screenWidth * 0.01), 0);
        shuffleIcon = new ImageView(this);
        shuffleIcon.setColorFilter(iconColor);
        shuffleIcon.setId(179458);
        shuffleIcon.setImageResource(R.drawable.shuffle);
        shuffleIcon.setTag(SHUFFLE_TAG);
        shuffleIcon.setLayoutParams(shuffleParams);
        shuffleIcon.setOnClickListener(this);
        lowerContainer.addView(shuffleIcon);


        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams((int) (screenWidth / 10.0), (int) (screenWidth / 10.0));
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Top margin puts the icon just above the bottom bar: the screen height minus one ninth
        // and one tenth of the width, e.g. 1920 - 120 - 108 = 1692 on a 1080x1920 screen.
        deleteParams.setMargins(0, (int) (screenHeight - (screenWidth / 9.0) - (screenWidth / 10.0)), (int) (screenWidth * 0.01), 0);
        delete = new ImageView(this);
        delete.setColorFilter(iconColor);
        delete.setId(1791231);
        delete.setImageResource(R.drawable.camera_delete);
        delete.setTag(DELETE_TAG);
        // Shown only while stickers exist; onResume, onActivityResult and the delete button update
        // it from stickerList.
        delete.setVisibility(View.INVISIBLE);
        delete.setLayoutParams(deleteParams);
        delete.setOnClickListener(this);
        mainContainer.addView(delete);


        // EFFECTS/FX icon
        effectsParams = new RelativeLayout.LayoutParams((int) (screenWidth / 11.0), (int) (screenWidth / 11.0));
        effectsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        effectsParams.setMargins((int) (screenWidth * 0.01), (int) (screenWidth * 0.0202020202020202d), 0, 0);
        effects = new ImageView(this);
        effects.setColorFilter(iconColor);
        effects.setId(444444);
        effects.setImageResource(R.drawable.fx);
        effects.setTag(EFFECTS_TAG);
        effects.setLayoutParams(effectsParams);
        effects.setOnClickListener(this);
        lowerContainer.addView(effects);

        // Sticker Icon

        RelativeLayout.LayoutParams StickerParams = new RelativeLayout.LayoutParams((int) (screenWidth / 11.0), (int) (screenWidth / 11.0));
        StickerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Left margin of about 17.7% of the width, e.g. 191 pixels on a 1080-wide screen.
        StickerParams.setMargins((int) (0.17687 * screenWidth), (int) (screenWidth * 0.0202020202020202d), 0, 0);
        sticker = new ImageView(this);
        sticker.setColorFilter(iconColor);
        sticker.setId(414438);
        sticker.setImageResource(R.drawable.sticker);
        sticker.setTag(STICKER_TAG);
        sticker.setLayoutParams(StickerParams);
        sticker.setOnClickListener(this);
        lowerContainer.addView(sticker);


        //Add Frames
        frameParams = new RelativeLayout.LayoutParams((int) (screenWidth / 11.0), (int) (screenWidth / 11.0));
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Left margin is three quarters of the width minus half a percent, e.g. 270 - 5.4 + 540 =
        // 804 pixels on a 1080-wide screen.
        frameParams.setMargins((int) ((screenWidth / 4.0) - (screenWidth * 0.005) + (screenWidth / 2)), (int) (screenWidth * 0.0202020202020202d), 0, 0);
        frame = new ImageView(this);
        frame.setColorFilter(iconColor);
        frame.setId(404438);
        frame.setImageResource(R.drawable.frames);
        frame.setLayoutParams(frameParams);
        frame.setTag(FRAME_TAG);
        frame.setOnClickListener(this);
        lowerContainer.addView(frame);


        // seek Bar Icon
        seekIconParams = new RelativeLayout.LayoutParams(screenWidth / 9, screenWidth / 9);
        seekIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Sits above the effects bar until the seek bar fragment opens; onClick then moves it
        // above seekbarContainer.
        seekIconParams.addRule(RelativeLayout.ABOVE, effectsContainer.getId());

        seekbarIcon = new ImageView(this);
        seekbarIcon.setId(323232);
        seekbarIcon.setImageResource(R.drawable.settings);
        seekbarIcon.setLayoutParams(seekIconParams);
        seekbarIcon.setTag(SEEK_TAG);
        seekbarIcon.setOnClickListener(this);
        // onArticleSelectedinEffects makes it visible only for effects with at least one seek bar.
        seekbarIcon.setVisibility(View.INVISIBLE);
        mainContainer.addView(seekbarIcon);

        surfaceContainer = (FrameLayout) findViewById(R.id.surfaceContainerArtistic);


        // Sized to the full screen from the top, so its touch coordinates are in the screen space
        // that applyTouchFocus converts to surface coordinates.
        upperView.setActivity(this);
        upperView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight, Gravity.TOP));


        /******************* for live processing.............................
         * ***************************************************************/
        setDefaultscript();
        // Enabled only by a capture press. Its first usable reading records the device
        // orientation, cancels the CapturePic fallback, takes the picture and disables the
        // listener.
        orientation_listener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_FASTEST)
        {

            @Override
            public void onOrientationChanged(int orientation)
            {
                if (mPreview != null)
                    if (mPreview.inPreview && CWinPreview && orientation != ORIENTATION_UNKNOWN)
                    {
                        // This reading arrived before the 500 ms fallback, so the fallback is
                        // cancelled.
                        CapturePicHandler.removeCallbacks(CapturePic);

                        if (orientation >= 0)
                        {
                            // Readings are degrees clockwise from upright. 0 to 45 and 315 to 360
                            // count as upright (0), 46 to 135 as 270, 225 to 314 as 90, and 136 to
                            // 224 as 180; e.g. a reading of 100 stores 270.
                            if ((orientation >= 0 && orientation <= 45) || (orientation >= 315 && orientation <= 360))
                            {        //Portrait
                                current_Orientation = 0;
                                isOrientationChanged = true;
                            } else if (orientation > 45 && orientation <= 135)
                            {   // Reverse Landscape
                                current_Orientation = 270;
                                isOrientationChanged = true;

                            } else if (orientation >= 225 && orientation < 315)
                            {    // Landscape
                                current_Orientation = 90;
                                isOrientationChanged = true;

                            } else
                            {    // Reverse Portrait
                                current_Orientation = 180;
                                isOrientationChanged = true;
                            }
                        }

                        // Compared with the orientation seen at the last rotateIcons call; a
                        // change makes the code below call rotateIcons again.
                        if (prev_Orientation != current_Orientation)
                        {
                            isOrientationChanged = true;
                        } else
                        {
                            isOrientationChanged = false;
                        }


                        CameraInfo info = new CameraInfo();
                        android.hardware.Camera.getCameraInfo(camIdx, info);
                        // Rounds the reading to the nearest quarter turn, e.g. 100 becomes (145 /
                        // 90) * 90 = 90. A back camera mounted at 90 then gives a rotation of 180,
                        // and a front camera mounted at 270 gives (270 - 90 + 360) % 360 = 180.
                        int i = (orientation + 45) / 90 * 90;
                        rotation = 0;
                        if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
                        {
                            rotation = (info.orientation - i + 360) % 360;
                        } else
                        {  // back-facing camera
                            rotation = (info.orientation + i) % 360;
                        }

                        Log.i("orientation", rotation + "     " + mPreview.displayRotation + "cur  " + current_Orientation);
                        // Disabled at once, so later readings cannot trigger another capture.
                        orientation_listener.disable();
                        if (canTakePicture)
                        {
                            canTakePicture = false;
                            if (mPreview != null)
                            {
                                if (mPreview.inPreview && CWinPreview)
                                {
                                    mPreview.inPreview = false;
                                    CWinPreview = false;
                                    if (mCamera != null)
                                    {
                                        Log.i("before take picture ", previewWidth + "   " + previewHeight + "  " + pictureWidth + "   " + pictureHeight);
                                        mCamera.takePicture(shutterCallback, null, photoCallback);
                                    }
                                }
                            }
                        }

                        // rotateIcons records the new orientation as the previous one.
                        if (isOrientationChanged)
                        {
                            isOrientationChanged = false;
                            rotateIcons();
                        }
                    }
            }

        };

        // Initializes the app-wide ImageLoader with a default configuration and prepares display
        // options that cache on disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
        // Scans the packs in the background; shuffling stays blocked until the scan finishes.
        ShuffleCalibrateAsyncTask calibrate = new ShuffleCalibrateAsyncTask();
        calibrate.execute();
    }


    /**
     * Only records the orientation as seen; it returns 0 in every case.
     */
    public int rotateIcons()
    {
        prev_Orientation = current_Orientation;

        return 0;
    }


    /**
     * Dispatches on the view's tag. The capture and shuffle checks sit in a second chain after the
     * first one, so each tag is tested against both chains.
     */
    @Override
    public void onClick(View v)
    {
        // Stores the artistic root folder so later back presses can climb from it, marks the packs
        // as open for onPostResume, and opens the pack list there.
        if (v.getTag().toString().equals(EFFECTS_TAG))
        {
            editPreference.putString("folderAddress", StaticVariables.ARTISTIC_ADDRESS);
            editPreference.putBoolean("effectsFragmentVisible", true);
            editPreference.apply();
            getWhereToPlace(StaticVariables.ARTISTIC_ADDRESS);
        } else if (v.getTag().toString().equals(STICKER_TAG))
        {
            // New stickers come from DynamicPackActivity and are added in onActivityResult. Adding
            // is allowed while at most four exist, so five is the most.
            if (upperView != null && upperView.stickerList != null)
            {
                if (upperView.stickerList.size() <= 4)
                {
                    Intent i = new Intent(this, DynamicPackActivity.class);
                    i.putExtra("DynamicItem", "Camera");
                    startActivityForResult(i, REQUEST_CODE_RESULT);
                    overridePendingTransition(R.anim.fade_in_sticker, R.anim.fade_out_sticker);
                } else
                {
                    Toast.makeText(getApplicationContext(), "Please delete a clipart to add more", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getTag().toString().equals(DELETE_TAG))
        {
            // Deletes through upperView, then shows the delete icon only if stickers remain.
            if ((upperView != null && upperView.stickerList != null))
            {
                if (upperView.stickerList.size() > 0)
                    upperView.deleteSticker();
            }
            if ((upperView != null && upperView.stickerList != null))
            {
                if (upperView.stickerList.size() > 0)
                    delete.setVisibility(View.VISIBLE);
                else
                    delete.setVisibility(View.INVISIBLE);
            }
        } else if (v.getTag().toString().equals(FRAME_TAG))
        {
            // The chosen overlay path comes back in onActivityResult under REQUEST_CODE_OVERLAY.
            Intent i = new Intent(this, DynamicOverlayActivity.class);
            startActivityForResult(i, REQUEST_CODE_OVERLAY);
        } else if (v.getTag().toString().equals(TOUCH_FOCUS_TAG))
        {
            if (mCamera != null)
            {
                // Checked again on every press, because a camera switch can change the open
                // camera.
                touchFocusSupported = hasTouchFocus();
                if (touchFocusSupported)
                {
                    // The stored value is toggled first, and the branches below act on the old
                    // value, so true here means tap-to-focus is being turned off.
                    boolean tapToFocus = preferenceFile.getBoolean(TOUCH_FOCUS_TAG + Camera_Facing, false);

                    editPreference.putBoolean(TOUCH_FOCUS_TAG + Camera_Facing, !tapToFocus);
                    editPreference.apply();

                    if (tapToFocus)
                    {
                        if (touchFocus != null)
                            touchFocus.setImageResource(R.drawable.touch_capture);

                        if (focusView != null)
                            focusView.setVisibility(View.INVISIBLE);
                    } else if (touchFocusSupported && focusView != null)
                    {
                        if (touchFocus != null)
                            touchFocus.setImageResource(R.drawable.touch_focus);

                        // Turning tap-to-focus on puts the camera into auto focus mode, which the
                        // autoFocus call in applyTouchFocus relies on.
                        Parameters params = mCamera.getParameters();
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        mCamera.setParameters(params);
                        if (focusView != null)
                            focusView.setVisibility(View.VISIBLE);
                    } else
                    {
                        touchFocus.setImageResource(R.drawable.touch_capture);
                        if (focusView != null)
                            focusView.setVisibility(View.INVISIBLE);
                    }
                } else
                {
                    if (Camera_Facing != null)
                        Toast.makeText(getApplicationContext(), " Tap to FOCUS Not Supported in " + Camera_Facing + " camera", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), "Error in Tap to FOCUS... Please try again..!!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getTag().toString().equals(EXP_TAG))
        {

            if (mCamera != null)
            {
                if (isExposureSupported())
                {
                    // Toggles the exposure slider; its position is applied through
                    // onProgressChanged or verticalSeekbarUP.
                    isexposureClicked = !isexposureClicked;

                    if (isexposureClicked)
                    {
                        verticalSeekbar.setVisibility(View.VISIBLE);
                        verticalSeekbar.setEnabled(true);
                        verticalSeekbar.setClickable(true);
                    } else
                    {
                        verticalSeekbar.setVisibility(View.INVISIBLE);
                        verticalSeekbar.setEnabled(false);
                        verticalSeekbar.setClickable(false);
                    }
                } else
                {
                    if (Camera_Facing != null)
                        Toast.makeText(getApplicationContext(), " Exposure Not Supported in " + Camera_Facing + " camera", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), "Error in Exposure... Please try again..!!", Toast.LENGTH_SHORT).show();

                    verticalSeekbar.setVisibility(View.INVISIBLE);
                    verticalSeekbar.setEnabled(false);
                    verticalSeekbar.setClickable(false);
                }
            }
        } else if (v.getTag().toString().equals(SEEK_TAG))
        {
            is_SeekClicked = !is_SeekClicked;

            // To show slide up... from bottom..
            if (is_SeekClicked)
            {
                // Adds the seek fragment only if it is not there already, and moves the settings
                // icon, with its flipped image, above the slider panel.
                if (getFragmentManager().findFragmentByTag("ArtisticSeekBarFragment") == null)
                {

                    seekbarContainer.setOnClickListener(new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // dummy..so that onclick cant be done on this layout
                        }
                    });

                    seekbarIcon.setImageResource(R.drawable.settings_ulta);
                    seekIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    seekIconParams.addRule(RelativeLayout.ABOVE, seekbarContainer.getId());
                    seekbarIcon.setLayoutParams(seekIconParams);

                    getFragmentManager().beginTransaction().replace(R.id.seekFragmentArtistic, new ArtisticSeekBarFragment(), "ArtisticSeekBarFragment").commit();

                }
            } else
            {
                // Closing is animated; the fragment is removed when the animation ends.
                seekBarClosingAnimation("ArtisticSeekBarFragment");
            }
        } else if (v.getTag().toString().equals(SWITCH_CAM_TAG))
        {
            // Tears the preview down the same way onPause does, then flips Camera_Facing and calls
            // onResume to open the other camera with its own stored sizes.
            CWinPreview = false;
            if (mCamera != null)
            {
                // Set first, so a DoImageProcessing run that is already queued skips its frame
                // instead of writing into mYuv while it is being replaced.
                switchCameraBool = true;
                // The preview callback is cleared before release, so no frame reaches a released
                // camera.
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);


                if (mPreview != null)
                {
                    // Detaches the preview view from this activity and from the camera before the
                    // camera is released.
                    mPreview.workspace = null;
                    mPreview.mCamera = null;
                }

                if (blendPic != null)
                    blendPic.setImageBitmap(null);
                if (blendPicBitmap != null)
                {

                    // The overlay bitmap is dropped here. blendPicAddress is kept, so the overlay
                    // is decoded again on the first frame after reopening.
                    blendPicBitmap.recycle();
                    blendPicBitmap = null;
                }

                mPreview = null;
                blendPic = null;
                if (imageProcessing != null)
                {
                    imageProcessing.setAlpha(0.0f);
                    imageProcessing.setImageBitmap(null);
                    imageProcessing = null;
                }

                focusView = null;

                if (preview != null)
                {
                    preview.removeAllViews();
                }
                if (surfaceContainer != null)
                    surfaceContainer.removeAllViews();
                preview = null;


                mCamera.release();
                mCamera = null;

                if (Camera_Facing.equals("front"))
                {
                    Camera_Facing = "back";
                } else
                {
                    Camera_Facing = "front";
                }

                boolean callRelease = preferenceFile.getBoolean(SWITCH_CAMERA_CALL_RELEASE, true);
                callRelease = true;
                if (callRelease)
                {
                    // Swaps in a new Master for the other camera and queues the old one for
                    // release on the next processed frame.
                    releasing = true;
                    canShuffle = false;
                    callingObj_prev = callingObj;
                    callingObj = new Master();
                }
                // onResume is called directly, outside the lifecycle, to reopen the camera and
                // rebuild the views.
                onResume();
            }
        } else if (v.getTag().toString().equals(FLASH_TAG))
        {


            if (hasFlash())
            {
                if (cameraVariables != null)
                {
                    if (cameraVariables.getCurrentFlashMode() != null)
                    {
                        // FLASH_MODES holds the open camera's modes; hasFlash fills it.
                        if (FLASH_MODES != null)
                        {
                            // Steps to the next supported mode and wraps at the end: with modes
                            // [off, auto, on, torch], auto goes to on and torch goes to off. A
                            // mode missing from the list gives index -1, which selects the first
                            // mode.
                            int i = FLASH_MODES.indexOf(cameraVariables.getCurrentFlashMode());
                            i = (i + 1) % (FLASH_MODES.size());
                            cameraVariables.setCurrentFlashMode(FLASH_MODES.get(i));

                            if (cameraVariables.getCurrentFlashMode() != null)
                            {
                                Parameters params = mCamera.getParameters();
                                params.setFlashMode(cameraVariables.getCurrentFlashMode());
                                mCamera.setParameters(params);
                                enableFlash();
                            }
                        }
                    }
                }
            }
        }


        /**
         *  when v is capture button*/
        if (v.getTag().toString().equals(CAPTURE_TAG))
        {
            if (mPreview != null)
                if (mPreview.inPreview && CWinPreview)
                {
                    // Capture and flash stay unclickable until the onPostExecute of SavePhotoTask
                    // re-enables them.
                    flash.setClickable(false);

                    capture.setClickable(false);
                    // Arms the capture: the orientation listener takes the picture on its first
                    // reading, or CapturePic takes it after 500 ms.
                    canTakePicture = true;
                    orientation_listener.enable();
                    CapturePicHandler.postDelayed(CapturePic, 500);

                }

        } else if (v.getTag().toString().equals(SHUFFLE_TAG))
        {
            if (mCamera != null)
            {
                shuffle("plus");
            }
        }
    }

    /**
     * Slides the seek panel out over 200 ms and removes the fragment with the given tag when the
     * animation ends. is_SeekClicked is held true during the slide and becomes false once the
     * fragment is gone.
     */
    void seekBarClosingAnimation(final String fragmentTag)
    {
        final String tag_of_fragment = fragmentTag;
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_seek_bottom);
        anim.setDuration(200);
        anim.setInterpolator(new AnticipateInterpolator());
        if (seekbarContainer != null)
            seekbarContainer.startAnimation(anim);
        anim.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                is_SeekClicked = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag(tag_of_fragment)).commit();
                if (seekbarContainer != null)
                {
                    seekbarContainer.removeAllViews();
                }

                is_SeekClicked = false;

                // If the pack list is still open, the settings icon returns above the effects bar
                // with its normal image.
                if (getFragmentManager().findFragmentByTag("ArtisticPacks") != null)
                {


                    if (seekbarIcon != null)
                    {
                        seekbarIcon.setImageResource(R.drawable.settings);

                        seekIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        seekIconParams.addRule(RelativeLayout.ABOVE, effectsContainer.getId());

                        seekbarIcon.setLayoutParams(seekIconParams);

                    }

                }
            }
        });
    }

    /**
     * Picks a random effect, or with "minus" steps back through the last ten picks, and applies it
     * as if it were tapped in the packs. It reads the effect's XML, calls
     * onArticleSelectedinEffects, closes any open seek and pack fragments, and resets the pack
     * navigation state. Does nothing while canShuffle is false, and logs any error.
     */
    public void shuffle(String choice)
    {
        if (canShuffle)
        {
            // Copied once, so the whole call uses a single value even if the field changes.
            boolean jyotiShuffle = this.jyotiShuffle;


            try
            {
                if (jyotiShuffle)
                {
                    File xml = null;
                    // Stepping back needs at least one earlier pick. E.g. after picks stored at
                    // slots 0, 1 and 2 (i_shuffle 2, max_Value 2), "minus" loads slot 1; from slot
                    // 0 it wraps to 9 and is capped back to 2.
                    if (choice.equals("minus") && max_Value >= 0)
                    {
                        // Back arrow .....Load from Backlogs.....
                        i_shuffle--;
                        if (i_shuffle < 0)
                            i_shuffle += ProbArray.length;
                        i_shuffle %= ProbArray.length;
                        if (i_shuffle > max_Value)
                            i_shuffle = max_Value;
                        xml = circularQueue[i_shuffle];
                        Log.i("i_shufflle", "i_shuffle  " + i_shuffle);

                    } else
                    {
                        //Normal Shuffle......
                        Random r = new Random();
                        // Chooses the kind from ProbArray, so with 5 of 10 slots set to "fx" each
                        // kind has a 50% chance. An empty fx list falls through to artistic, and
                        // an empty artistic list falls back to fx.
                        int num = r.nextInt(ProbArray.length);
                        String kind = ProbArray[num];


                        File child, last;
                        if (kind.equals("fx") && Fx_list.size() > 0)
                        {
                            num = r.nextInt(Fx_list.size());
                            child = Fx_list.get(num);
                        } else
                        {

                            if (Artistic_list.size() > 0)
                            {
                                num = r.nextInt(Artistic_list.size());
                                child = Artistic_list.get(num);
                            } else
                            {
                                num = r.nextInt(Fx_list.size());
                                child = Fx_list.get(num);
                            }
                        }

                        // Picks a random effect folder inside the chosen pack, then takes the
                        // first file in it whose name contains "xml".
                        ArrayList<File> child_list = new ArrayList<File>();
                        for (File f : child.listFiles())
                        {
                            if (f.isDirectory())
                            {
                                child_list.add(f);
                            }
                        }
                        num = r.nextInt(child_list.size());
                        last = child_list.get(num);
                        for (File f : last.listFiles())
                        {
                            if (f.getName().contains("xml"))
                            {
                                xml = f;
                                break;
                            }
                        }


                        // not backpress...
                        i_shuffle++;
                        // Forward picks overwrite the ring in order, e.g. the eleventh pick lands
                        // in slot 0, while max_Value keeps counting past 9.
                        i_shuffle %= ProbArray.length;
                        max_Value++;


                        circularQueue[i_shuffle] = xml;
                        child_list.clear();
                    }


                    Pack readXml = null;
                    Serializer serial = new Persister();
                    try
                    {
                        // A file that fails to parse leaves readXml null; the call below then
                        // throws, and the outer catch ends the shuffle.
                        readXml = serial.read(Pack.class, xml);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Applies the effect with no seek bars and level 0, so the settings icon is
                    // not shown and packTag is cleared.
                    onArticleSelectedinEffects(readXml.getIcon_name_default(), readXml.getOnclick().getWhat_to_do(), readXml.getScript_path(),
                            0, null, readXml.getMy_address(), readXml.getFolder_address(), 0, 0);

                    // An open seek panel is removed without animation, because its values belong
                    // to the previous effect.
                    if (getFragmentManager().findFragmentByTag("ArtisticSeekBarFragment") != null)
                    {

                        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("ArtisticSeekBarFragment")).commit();
                        if (seekbarContainer != null)
                            seekbarContainer.removeAllViews();

                        if (seekbarIcon != null)
                            seekbarIcon.setImageResource(R.drawable.settings);

                        is_SeekClicked = false;
                    }
                    // The pack list slides out over 150 ms, and the bottom bar fades back in once
                    // it has gone.
                    if (getFragmentManager().findFragmentByTag("ArtisticPacks") != null)
                    {
                        android.view.animation.AnimationUtils animUtilClose = new android.view.animation.AnimationUtils();
                        Animation anim2 = animUtilClose.loadAnimation(getApplicationContext(), R.anim.slide_out_child_bottom);

                        anim2.setDuration(150);

                        anim2.setAnimationListener(new AnimationListener()
                        {

                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                try
                                {
                                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("ArtisticPacks")).commit();
                                    if (effectsContainer != null)
                                        effectsContainer.removeAllViews();


                                    if (lowerContainer != null)
                                    {
                                        ObjectAnimator opp = ObjectAnimator.ofFloat(lowerContainer, "alpha", 0.0f, 1.0f);
                                        opp.setDuration(150);
                                        opp.start();
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                        if (effectsContainer != null)
                            effectsContainer.startAnimation(anim2);
                    }
                    // Resets navigation, so the back button goes straight to overlay removal or
                    // the exit dialog instead of into pack levels.
                    myLevel = 0;
                    packTag = null;
                    tagBeforePause = null;
                    callChotu = false;


                    onBackPress = false;
                    if (seekbarIcon != null)
                    {
                        seekbarIcon.setVisibility(View.INVISIBLE);
                        seekbarIcon.setEnabled(false);
                        seekbarIcon.setClickable(false);
                    }

                    editPreference.putBoolean("effectsFragmentVisible", false);
                    editPreference.apply();

                    seekbarName = null;
                    seekbarVal = -1000;
                    progressTag = null;

                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles a pack tile tapped in ArtisticPacks, or a shuffle. It stores the folder and XML
     * paths, tracks the tag to decide firstTimeLaunchMain, and shows the settings icon for effects
     * with seek bars. It then applies the script, opens a folder, or both, according to
     * what_to_do. Ignored while canShuffle is false.
     */
    @Override
    @SuppressWarnings("static-access")
    public void onArticleSelectedinEffects(String tag, int what_to_do, String scriptPath, int no_of_seekbars, List<Seekbar> seekbarList, String address, String folderAddress, int seekbar_type, int my_level)
    {
        try
        {
            if (canShuffle)
            {
                // folderAddress is where onBackPressed starts climbing from.
                editPreference.putString("folderAddress", folderAddress);
                editPreference.putString("xmlFileAddress", address);
                editPreference.putBoolean("effectsFragmentVisible", true);
                editPreference.apply();
                // Only a tap that applies its script replaces the running one; a folder tap keeps it.
                if (what_to_do == CALL_CHOTU || what_to_do == DISPLAY_CALL)
                    scriptAddress = scriptPath;
                callChotu = false;
                onBackPress = false;
                // packTag is kept only for level-2 items.
                if (my_level == 2)
                    packTag = tag;
                else
                    packTag = null;

                // Tapping the same tag again keeps firstTimeLaunchMain false unless the seek bar
                // type is 2. A different tag sets it true and becomes the new remembered tag.
                if (tagBeforePause == null)
                {
                    tagBeforePause = tag;
                } else if (!tagBeforePause.equals(tag))
                {
                    firstTimeLaunchMain = true;
                    tagBeforePause = tag;
                } else if (seekbar_type == 2)
                {
                    firstTimeLaunchMain = true;
                } else
                {
                    firstTimeLaunchMain = false;
                }

                if (no_of_seekbars > 0)
                {
                    seekIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    seekIconParams.addRule(RelativeLayout.ABOVE, effectsContainer.getId());

                    if (seekbarIcon != null)
                    {
                        seekbarIcon.setLayoutParams(seekIconParams);
                        seekbarIcon.setEnabled(true);
                        seekbarIcon.setClickable(true);
                        seekbarIcon.setVisibility(View.VISIBLE);
                    }
                }

                // CALL_CHOTU applies the script and leaves the pack list as it is, ONLY_DISPLAY
                // opens the folder, DISPLAY_CALL does both, and CALL_ANOTHER_ACTIVITY only marks
                // the packs as closed.
                if (what_to_do == CALL_CHOTU)
                {
                    editPreference.putBoolean("effectsFragmentVisible", true);
                    editPreference.apply();
                    callChotu = true;
                    callChotu(scriptPath, tag);

                } else if (what_to_do == ONLY_DISPLAY)
                {
                    getWhereToPlace(folderAddress);
                } else if (what_to_do == DISPLAY_CALL)
                {
                    callChotu = true;
                    callChotu(scriptPath, tag);
                    editPreference.putBoolean("effectsFragmentVisible", true);
                    editPreference.apply();
                    getWhereToPlace(folderAddress);
                } else if (what_to_do == CALL_ANOTHER_ACTIVITY)
                {
                    editPreference.putBoolean("effectsFragmentVisible", false);
                    editPreference.apply();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the pack list for a folder under the app files directory. The first XML found there
     * gives the level stored in myLevel; when one exists, the bottom bar is hidden and a fresh
     * ArtisticPacks fragment replaces the effects container. An empty folder changes nothing, and
     * errors are logged.
     */
    void getWhereToPlace(String folderAddress)
    {

        Serializer serializer = new Persister();
        // folderAddress is relative, e.g. "/Live/FXLive" resolves under getFilesDir().
        FilePathIcons icons = new FilePathIcons(this, getFilesDir() + folderAddress);
        try
        {
            ArrayList<File> xmlFiles = icons.fetchFileforWorkspaceIcons();
            Pack readPack;
            if (xmlFiles.size() != 0 || !xmlFiles.isEmpty())
            {
                readPack = serializer.read(Pack.class, xmlFiles.get(0));
                myLevel = readPack.getMy_level();

                if (readPack != null)
                {

                    // Hides the bottom bar while the pack list covers it; closing the list fades
                    // it back to full alpha.
                    lowerContainer.setAlpha(0.0f);

                    effectsContainer.setOnClickListener(new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // dummy..so that onclick cant be done in
                            // lowerContainer
                        }
                    });

                    getFragmentManager().beginTransaction().replace(R.id.effectsContainerArtistic, new ArtisticPacks(), "ArtisticPacks").commit();

                }

            }
            xmlFiles.clear();
        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Shows the effect name with a 650 ms fade-in followed by a 150 ms fade-out, and replaces
     * callingObj with a new Master, so the next frame runs the script at the scriptAddress field,
     * which onArticleSelectedinEffects set before calling this. The previous Master is released
     * through DoImageProcessing and CallingObjRelease, and canShuffle is false until then.
     */
    void callChotu(String scriptAddress, final String effectNameTag)
    {
        if (callingObj != null)
        {

            try
            {
                firstTimeLaunchMain = true;
                onBackPress = false;
                myLevel = 0;
                onBackPress = false;
                fadeOut = ObjectAnimator.ofFloat(effectName, "alpha", 1.0f, 0.0f);
                fadeIn = ObjectAnimator.ofFloat(effectName, "alpha", 0.0f, 1.0f);
                fadeIn.setDuration(650);
                fadeIn.addListener(new AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // The fade-out starts when the fade-in ends, leaving the name hidden at
                        // alpha 0.
                        fadeOut.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        if (effectName != null)
                            effectName.setAlpha(1.0f);
                    }
                });

                if (effectName != null)
                    effectName.setText(effectNameTag);
                fadeIn.start();

                // Setting the duration after fadeIn.start() is still in time, because fadeOut
                // starts only when the 650 ms fade-in ends.
                fadeOut.setDuration(150);

                fadeOut.addListener(new AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (effectName != null)
                            effectName.setAlpha(0.0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }
                });

                // to release the previous effect if any running...
                releasing = true;
                canShuffle = false;
                callingObj_prev = callingObj;
                callingObj = new Master();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Undoes the most recent layer, checked in this order: the demo overlay, an open seek panel,
     * an applied effect (two folder levels back), a level-2 pack view (one level back), a level-1
     * pack view (close the list), an overlay picture (remove it and delete its file), and finally
     * an exit dialog at level 0. Only the first matching case runs.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            boolean showDemolayout = preferenceFile.getBoolean("showDemolayout", true);
            if (showDemolayout)
            {
                if (mainContainer != null)
                    mainContainer.removeView(demoLayout);
                editPreference.putBoolean("showDemolayout", false);
                editPreference.apply();
            } else if (getFragmentManager().findFragmentByTag("ArtisticSeekBarFragment") != null)
            {
                seekBarClosingAnimation("ArtisticSeekBarFragment");
            } else if (callChotu)
            {
                onBackPress = true;

                if (seekbarIcon != null)
                {
                    seekbarIcon.setVisibility(View.INVISIBLE);
                    seekbarIcon.setEnabled(false);
                    seekbarIcon.setClickable(false);
                }


                tagBeforePause = null;


                // With folderAddress "/Live/FXLive/Pack/Effect", the stored address becomes
                // "/Live/FXLive/Pack" and the list reopens at "/Live/FXLive", two levels up.
                File f = new File(preferenceFile.getString("folderAddress", StaticVariables.ARTISTIC_ADDRESS));
                File f1 = new File(f.getParent().toString());

                editPreference.putString("folderAddress", f.getParent().toString());
                editPreference.apply();
                getWhereToPlace(f1.getParent().toString());

                callChotu = false;
            } else if (myLevel == 2)
            {
                onBackPress = true;
                packTag = null;
                tagBeforePause = null;

                if (seekbarIcon != null)
                {
                    seekbarIcon.setVisibility(View.INVISIBLE);
                    seekbarIcon.setEnabled(false);
                    seekbarIcon.setClickable(false);
                }

                callChotu = false;

                // Shows the parent of the stored folder; folderAddress itself is not updated here.
                File f = new File(preferenceFile.getString("folderAddress", "/Live"));

                getWhereToPlace(f.getParent().toString());

            } else if (myLevel == 1)
            {
                onBackPress = false;
                packTag = null;
                tagBeforePause = null;
                editPreference.putBoolean("effectsFragmentVisible", false);
                // commit writes synchronously, unlike the apply calls elsewhere, which write in
                // the background.
                editPreference.commit();
                callChotu = false;


                if (getFragmentManager().findFragmentByTag("ArtisticPacks") != null)
                {
                    android.view.animation.AnimationUtils animUtilClose = new android.view.animation.AnimationUtils();
                    Animation anim2 = animUtilClose.loadAnimation(getApplicationContext(), R.anim.slide_out_child_bottom);

                    anim2.setDuration(200);

                    anim2.setAnimationListener(new AnimationListener()
                    {

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("ArtisticPacks")).commit();
                            effectsContainer.removeAllViews();


                            ObjectAnimator opp = ObjectAnimator.ofFloat(lowerContainer, "alpha", 0.0f, 1.0f);
                            opp.setDuration(150);
                            opp.start();
                        }
                    });
                    if (effectsContainer != null)
                        effectsContainer.startAnimation(anim2);
                }
                myLevel = 0;

                if (seekbarIcon != null)
                {
                    seekbarIcon.setVisibility(View.INVISIBLE);
                    seekbarIcon.setEnabled(false);
                    seekbarIcon.setClickable(false);
                }
            } else if (blendPicBitmap != null && blendPicAddress != null)
            {
                // Removes the overlay and deletes its file; this case is reached only once no pack
                // list or applied effect is left.
                if (blendPicAddress != null)
                {
                    File f = new File(blendPicAddress);
                    f.delete();
                }
                blendPic.setImageBitmap(null);
                blendPicBitmap.recycle();
                blendPicBitmap = null;
                blendPicAddress = null;
            } else if (myLevel == 0)
            {
                try
                {
                    // onOKPressed and onCancelPressed below are this activity's AlertInterface
                    // callbacks for this dialog.
                    alertDialog = new AlertDialogCustomView(this, R.style.Theme_Custom_Dialog);
                    alertDialog.setCancelable(true);
                    alertDialog.setBgResource(R.drawable.alertdialog_shape);
                    alertDialog.setCancelButtonVisibility(true);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setScreenWidth(screenWidth);
                    alertDialog.setScreenHeight(screenHeight);
                    alertDialog.setAlertTitle("Exit");
                    alertDialog.setMessage("Go back to the main page?");
                    alertDialog.show();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles a locked pack tile. It clears pack navigation, hides the settings icon and opens the
     * shop on that pack: the detail screen when ShopDbPersister has an entity for packID, the tab
     * screen with the id otherwise. The packs fragment is left in place; onPause removes it when
     * the shop screen covers this one.
     */
    @Override
    public void onLockedIconSelectedinEffects(String packID)
    {
        try
        {
            if (getFragmentManager().findFragmentByTag("ArtisticPacks") != null)
            {
                onBackPress = false;
                packTag = null;
                tagBeforePause = null;
                editPreference.putBoolean("effectsFragmentVisible", false);
                editPreference.commit();
                lowerContainer.setAlpha(1.0f);
                callChotu = false;
            }
            if (seekbarIcon != null)
            {
                seekbarIcon.setVisibility(View.INVISIBLE);
                seekbarIcon.setEnabled(false);
                seekbarIcon.setClickable(false);
            }


            myLevel = 0;
            callChotu = false;
            is_SeekClicked = false;
            onBackPress = false;
            packTag = null;
            tagBeforePause = null;

            ShopDbPersister persister = new ShopDbPersister(getApplicationContext());
            ShopEntity entity = persister.getShopEntity(packID);
            Intent i;
            if (entity != null)
            {
                i = new Intent(getApplicationContext(), DetailPackActivity.class);
                i.putExtra("entity", entity);
            } else
            {
                i = new Intent(getApplicationContext(), ShopTabSwipeActivity.class);
                i.putExtra("packIdIntent", packID);
            }
            // Request code 1 equals REQUEST_CODE_RESULT, so onActivityResult handles this result
            // in its sticker branch.
            startActivityForResult(i, 1);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Reopens the pack list after a pause if it was open before. onPause removed the fragment, but
     * the effectsFragmentVisible flag in preferences survived. Both branches add a new
     * ArtisticPacks in the same way.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        try
        {

            if ((getFragmentManager().findFragmentByTag("ArtisticPacks") == null) && (preferenceFile.getBoolean("effectsFragmentVisible", false)))
            {
                if (myLevel == 2 && callChotu)
                {
                    File folder = new File(preferenceFile.getString("folderAddress", "/Live/FXLive"));

                    ArtisticPacks effectsFragment = new ArtisticPacks();
                    getFragmentManager().beginTransaction().replace(R.id.effectsContainerArtistic, effectsFragment, "ArtisticPacks").commit();

                } else
                {

                    ArtisticPacks effectsFragment = new ArtisticPacks();

                    getFragmentManager().beginTransaction().replace(R.id.effectsContainerArtistic, effectsFragment, "ArtisticPacks").commit();
                }

                if (seekbarIcon != null)
                {
                    seekbarIcon.setImageResource(R.drawable.settings);
                    seekIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    seekIconParams.addRule(RelativeLayout.ABOVE, effectsContainer.getId());

                    seekbarIcon.setLayoutParams(seekIconParams);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reloads OpenCV if needed, opens the camera for Camera_Facing and sets sizes through
     * calibrateSizes. It then rebuilds the view stack over a 1x1 camera preview: filtered image,
     * overlay, focus marker and, on top, the sticker layer. It starts ReturningUserService when
     * more than 15 minutes (900000 ms) have passed since the stored first-open time. The camera
     * switch and calibrateFirstTime also call it directly.
     */
    @Override
    protected void onResume()
    {
        super.onResume();


        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        StaticVariables.screenWidth = displayMetrics.widthPixels;
        StaticVariables.screenHeight = displayMetrics.heightPixels;
        try
        {
            //This throw UnsatisfiedLinkError coz library is not loaded................
            Mat m = new Mat();

        } catch (UnsatisfiedLinkError e)
        {
            Log.i("Library udd gyi", "Library udd gyi");
            if (OpenCVLoader.initDebug())
            {
                try
                {
                    // Load OpenCV first, then the filter library.
                    System.loadLibrary("EditFilters");
                    Log.i("", "Successfully Loaded Libraries");
                } catch (Exception e1)
                {
                    Log.i("load bhi nai hui library", "load bhi nai hui library");
                    e1.printStackTrace();
                    e.printStackTrace();
                }
            }

        }
        seekbarName = null;
        seekbarVal = -1000;
        progressTag = null;

        // The screen size comes from the values stored in onCreate; the fresh metrics above only
        // update StaticVariables.
        screenWidth = preferenceFile.getInt("screenWidth", 0);
        screenHeight = preferenceFile.getInt("screenHeight", 0);

        try
        {
            // Returns null if no camera of the wanted facing exists. When opening fails it shows a
            // dialog and rethrows as RuntimeException; the outer catch logs either outcome.
            mCamera = getCameraInstance();


            // calibrateSizes returns true in every case, so the views are rebuilt whenever it
            // completes without throwing.
            boolean calibrated = calibrateSizes();
            Log.i("calibrated  sizes onresume ", Camera_Facing + "  " + previewWidth + "  " + previewHeight + "  " + pictureWidth + "  " + pictureHeight + "  " + surfaceWidth
                    + "  " + surfaceHeight + "  " + screenWidth + "  " + screenHeight);
            if (calibrated )
            {
                // Variable for  Focus(Triangle) View.........
                focusViewParams = new FrameLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
                // The focus marker starts at the middle of the surface and stays hidden until
                // tap-to-focus is on.
                focusViewParams.setMargins((surfaceWidth / 2), (surfaceHeight / 2), 0, 0);
                focusView = new ImageView(this);
                focusView.setImageResource(R.drawable.focus);
                focusView.setLayoutParams(focusViewParams);
                focusView.setColorFilter(Color.WHITE);
                focusView.setVisibility(View.INVISIBLE);

                // Needs focusView and cameraVariables to be set, which happens just above and in
                // getCameraInstance.
                setupCamera();

                if (mYuv != null)
                    mYuv.release();
                // Recreated at the current preview size, because calibrateSizes may have changed
                // it; the old native buffer is released first.
                mYuv = new Mat(previewHeight + previewHeight / 2, previewWidth, CvType.CV_8UC1);


                imageProcessing = new ImageView(this);

                imageProcessing.setLayoutParams(new FrameLayout.LayoutParams(surfaceHeight, surfaceWidth, Gravity.CENTER));
                imageProcessing.setScaleType(ScaleType.FIT_CENTER);

                blendPic = new ImageView(this);

                blendPic.setLayoutParams(new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight, Gravity.CENTER));
                blendPic.setScaleType(ScaleType.FIT_CENTER);


                mPreview = new ArtisticCameraPreview(this, mCamera, this);
                // The camera preview view is only 1x1 pixel, so the visible image is the filtered
                // bitmap in imageProcessing drawn over it.
                mPreview.setLayoutParams(new FrameLayout.LayoutParams(1, 1, Gravity.CENTER));


                preview = new FrameLayout(getApplicationContext());

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight, Gravity.TOP);
                params.setMargins(0, 0, 0, 0);
                preview.setLayoutParams(params);


                // preview covers the whole screen from the top inside surfaceContainer.
                surfaceContainer.addView(preview);

                // Add mPreview first so imageProcessing (display) is drawn on top of it.
                preview.addView(mPreview);
                preview.addView(imageProcessing);
                preview.addView(blendPic);
                preview.addView(focusView);

                // upperView may still be attached from before. It is removed and added again after
                // preview, so it lies on top and receives touches.
                try
                {
                    surfaceContainer.removeView(upperView);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                surfaceContainer.addView(upperView);

                // Frames may be filtered again now that mYuv and imageProcessing exist.
                switchCameraBool = false;

                if (upperView != null && delete != null && (upperView != null && upperView.stickerList != null))
                {

                    if (upperView.stickerList.size() > 0)
                        delete.setVisibility(View.VISIBLE);
                    else
                        delete.setVisibility(View.INVISIBLE);
                }
            }

            SharedPreferences preference = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
            preference.getBoolean("addRemoved", false);

            SharedPreferences onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
            long lastOpenedTime = onlinePref.getLong("lastOpenedTime", 0);

            // The time is recorded only on the first open, and later opens compare against it;
            // e.g. 20 minutes after it, the service is started unless it is already running.
            if (lastOpenedTime == 0)
            {
                Editor edit = onlinePref.edit();
                edit.putLong("lastOpenedTime", System.currentTimeMillis());
                edit.apply();
            } else if (System.currentTimeMillis() - lastOpenedTime > (15 * 60 * 1000))
            {
                if (!isMyServiceRunning(ReturningUserService.class))
                {
                    Intent intent = new Intent(getApplicationContext(), ReturningUserService.class);
                    intent.putExtra("returnedTo", "CameraWorkspace");
                    startService(intent);
                }
            }
        } catch (Exception e)
        {
            Log.i("onresume crash", "onresume crash");
            e.printStackTrace();
        }

    }

    /**
     * Scans the running services for one whose class name equals the name of serviceClass.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the remembered flash mode, the sticker layer's zoom and the stored exposure to the
     * newly opened camera. It then sets the touch-focus icon and marker from the per-facing
     * preference. Called from onResume after focusView exists.
     */
    void setupCamera()
    {
        setFlash();
        setZoom();
        setExposure();

        touchFocusSupported = hasTouchFocus();

        boolean tapToFocus = preferenceFile.getBoolean(TOUCH_FOCUS_TAG + Camera_Facing, false);

        if (!tapToFocus)
        {
            touchFocus.setImageResource(R.drawable.touch_capture);
            focusView.setVisibility(View.INVISIBLE);
        } else if (touchFocusSupported)
        {
            touchFocus.setImageResource(R.drawable.touch_focus);
            Parameters params = mCamera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(params);
            focusView.setVisibility(View.VISIBLE);
        } else
        {
            touchFocus.setImageResource(R.drawable.touch_capture);
            focusView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Reapplies the stored compensation for the current facing and moves the slider to its saved
     * position; a stored 0 puts the slider at 50. Without exposure support the slider is hidden.
     * Returns 0 in every case.
     */
    public int setExposure()
    {
        if (isExposureSupported())
        {
            if (cameraVariables.getCurrentExposure() != 0)
            {
                Parameters params = mCamera.getParameters();
                params.setExposureCompensation(cameraVariables.getCurrentExposure());
                mCamera.setParameters(params);
                if (Camera_Facing == "front")
                    verticalSeekbar.setProgress(currentProgress_front);
                else
                    verticalSeekbar.setProgress(currentProgress_back);
            } else
            {
                verticalSeekbar.setProgress(50);
            }
        } else
        {
            verticalSeekbar.setVisibility(View.INVISIBLE);
            verticalSeekbar.setEnabled(false);
            verticalSeekbar.setClickable(false);
        }
        return 0;
    }

    /**
     * Also stores the camera's compensation range in minExposure and maxExposure, which
     * changeExposure needs, so it must run after each camera open. A range of 0 to 0 means no
     * support.
     */
    public boolean isExposureSupported()
    {
        boolean isSupported = false;
        if (mCamera != null)
        {
            Parameters params = mCamera.getParameters();
            minExposure = params.getMinExposureCompensation();
            maxExposure = params.getMaxExposureCompensation();

            if (minExposure != 0 || maxExposure != 0)
                isSupported = true;
            else
                isSupported = false;
        } else
            isSupported = false;
        return isSupported;
    }

    /**
     * Shows the flash button and applies the remembered mode, choosing a default through
     * CalibrateDefaultFlash the first time a facing is used. Without flash, the icon shows off.
     * Returns 0.
     */
    public int setFlash()
    {
        if (hasFlash())
        {
            flash.setVisibility(View.VISIBLE);

            if (cameraVariables.getCurrentFlashMode() == null)
            {
                CalibrateDefaultFlash();
            }
            if (cameraVariables.getCurrentFlashMode() != null)
            {
                Parameters params = mCamera.getParameters();
                params.setFlashMode(cameraVariables.getCurrentFlashMode());
                mCamera.setParameters(params);
                enableFlash();
            }
        } else
        {
            flash.setImageResource(R.drawable.flash_off);
        }
        return 0;
    }

    /**
     * Shows the icon for the current mode; a mode outside the five listed leaves the icon
     * unchanged.
     */
    void enableFlash()
    {

        if (cameraVariables.getCurrentFlashMode() != null)
        {
            String flash_mode = cameraVariables.getCurrentFlashMode();
            if (flash_mode.equals(Parameters.FLASH_MODE_AUTO))
                flash.setImageResource(R.drawable.flash_auto);
            else if (flash_mode.equals(Parameters.FLASH_MODE_RED_EYE))
                flash.setImageResource(R.drawable.flash_redeye);
            else if (flash_mode.equals(Parameters.FLASH_MODE_OFF))
                flash.setImageResource(R.drawable.flash_off);
            else if (flash_mode.equals(Parameters.FLASH_MODE_ON))
                flash.setImageResource(R.drawable.flash_on);
            else if (flash_mode.equals(Parameters.FLASH_MODE_TORCH))
                flash.setImageResource(R.drawable.flash_torch);
        }
    }

    /**
     * Counts a camera as having flash when it reports at least one mode and not only "off". Also
     * refreshes FLASH_MODES, which the flash button cycles through.
     */
    public boolean hasFlash()
    {
        boolean isSupported = false;
        if (mCamera != null)
        {
            Parameters params = mCamera.getParameters();
            FLASH_MODES = params.getSupportedFlashModes();
            // Check if camera flash exists
            if (FLASH_MODES == null)
            {

                isSupported = false;
            } else if (FLASH_MODES.isEmpty())
            {

                isSupported = false;
            } else
            {
                if (FLASH_MODES.size() == 1 && FLASH_MODES.get(0).equals(Parameters.FLASH_MODE_OFF))
                {

                    isSupported = false;
                } else
                    isSupported = true;
            }
        } else
            isSupported = false;
        return isSupported;
    }

    /**
     * Picks the first supported mode in the order auto, red-eye, off, on, torch; if none of these
     * is supported, the current mode stays null. Returns 0.
     */
    public int CalibrateDefaultFlash()
    {
        Parameters params = mCamera.getParameters();
        FLASH_MODES = params.getSupportedFlashModes();
        if (FLASH_MODES.contains(Parameters.FLASH_MODE_AUTO))
            cameraVariables.setCurrentFlashMode(Parameters.FLASH_MODE_AUTO);
        else if (FLASH_MODES.contains(Parameters.FLASH_MODE_RED_EYE))
            cameraVariables.setCurrentFlashMode(Parameters.FLASH_MODE_RED_EYE);
        else if (FLASH_MODES.contains(Parameters.FLASH_MODE_OFF))
            cameraVariables.setCurrentFlashMode(Parameters.FLASH_MODE_OFF);
        else if (FLASH_MODES.contains(Parameters.FLASH_MODE_ON))
            cameraVariables.setCurrentFlashMode(Parameters.FLASH_MODE_ON);
        else if (FLASH_MODES.contains(Parameters.FLASH_MODE_TORCH))
            cameraVariables.setCurrentFlashMode(Parameters.FLASH_MODE_TORCH);
        return 0;
    }

    /**
     * Releases the camera and every view tied to it, closes the seek and pack fragments and the
     * exit dialog, and clears pending seek values. The fragment and dialog steps each have their
     * own catch. The overlay path, stickers and pack state are kept for onResume and onPostResume.
     */
    @Override
    protected void onPause()
    {

        super.onPause();

        // Cleared first, so capture and touch focus are refused from here on.
        CWinPreview = false;

        try
        {
            // Stops an armed capture from firing after the camera is gone.
            orientation_listener.disable();

            if (verticalSeekbar != null)
            {
                verticalSeekbar.setVisibility(View.INVISIBLE);
                verticalSeekbar.setEnabled(false);
                verticalSeekbar.setClickable(false);
            }
            if (mCamera != null)
            {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);

                if (mPreview != null)
                {
                    mPreview.workspace = null;
                    mPreview.mCamera = null;
                }


                blendPic.setImageBitmap(null);
                if (blendPicBitmap != null)
                {

                    blendPicBitmap.recycle();
                    blendPicBitmap = null;
                }
                mPreview = null;

                if (imageProcessing != null)
                {
                    imageProcessing.setImageBitmap(null);
                    imageProcessing = null;
                }
                blendPic = null;
                if (preview != null)
                    preview.removeAllViews();

                focusView = null;
                if (surfaceContainer != null)
                {
                    surfaceContainer.removeView(upperView);
                    surfaceContainer.removeAllViews();
                }

                preview = null;
                // Releasing frees the camera for other apps and for the next onResume, which opens
                // it again.
                mCamera.release();
                mCamera = null;
                if (mPreview != null)
                    mPreview.mCamera = null;
            }

            try
            {
                if (getFragmentManager().findFragmentByTag("ArtisticSeekBarFragment") != null)
                {
                    // Removes the seek panel at once, without the closing animation.
                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("ArtisticSeekBarFragment")).commit();
                    if (seekbarContainer != null)
                        seekbarContainer.removeAllViews();
                    is_SeekClicked = false;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // remove effects fragment too.................
                if (getFragmentManager().findFragmentByTag("ArtisticPacks") != null)
                {
                    // The pack list is removed here; onPostResume adds it back if
                    // effectsFragmentVisible is still true.
                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("ArtisticPacks")).commit();
                    if (effectsContainer != null)
                        effectsContainer.removeAllViews();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if (alertDialog != null)
                    alertDialog.release();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            seekbarName = null;
            seekbarVal = -1000;
            progressTag = null;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }


    /**
     * Clears all stickers and deletes the current overlay file, as onBackPressed and
     * onActivityResult do when an overlay is removed or replaced.
     */
    @Override
    protected void onDestroy()
    {
        if (upperView != null)
        {
            upperView.deleteAll();
            upperView = null;
        }
        if (blendPicAddress != null)
        {
            File f = new File(blendPicAddress);
            f.delete();
        }
        Log.i("ondestroy CW", "ondestroy CW");
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    /**
     * Opens the camera named by Camera_Facing and selects the matching variables object; with no
     * facing yet, it tries the back camera and then the front. The open methods set Camera_Facing,
     * so later calls reopen the same side. A failure to open shows a dialog and rethrows as
     * RuntimeException; a facing with no camera returns null.
     */
    public Camera getCameraInstance()
    {
        Camera c = null;
        try
        {
            if (Camera_Facing == null)
            {
                c = openBackFacingCamera();
                cameraVariables = backCameraVariables;
                if (c == null)
                {
                    c = openFrontFacingCamera();
                    cameraVariables = frontCameraVariables;
                }
            } else if (Camera_Facing.equals("back"))
            {
                c = openBackFacingCamera();
                cameraVariables = backCameraVariables;
            } else if (Camera_Facing.equals("front"))
            {
                c = openFrontFacingCamera();
                cameraVariables = frontCameraVariables;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            new AlertDialog.Builder(this)
                    .setTitle("Unable to launch Camera")
                    .setMessage("Camera already in use somewhere. You'll have to comeback later!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            throw new RuntimeException(e);

        }

        return c; // returns null if camera is unavailable
    }

    /**
     * Enables the switch button when the device has more than one camera, then opens the first
     * back-facing camera it finds, keeping its index in camIdx and saving the facing in
     * preferences. Returns null if no camera faces back; Camera.open throws if the camera is busy.
     */
    public Camera openBackFacingCamera() throws RuntimeException
    {
        int cameraCount = 0;
        Camera cam = null;
        CameraInfo cameraInfo = new CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        if (cameraCount > 1)
        {
            switchCamera.setClickable(true);
            switchCamera.setEnabled(true);
            switchCamera.setOnClickListener(this);
            numberOfCameras = 2;
        }
        // camIdx is the field itself, so after a miss it ends at the camera count.
        for (camIdx = 0; camIdx < cameraCount; camIdx++)
        {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK)
            {
                cam = Camera.open(camIdx);
                Camera_Facing = "back";
                editPreference.putString("Camera_Facing", Camera_Facing);
                editPreference.apply();
                break;
            }
        }
        return cam;
    }

    /**
     * Works like openBackFacingCamera, but for the first front-facing camera.
     */
    public Camera openFrontFacingCamera() throws RuntimeException
    {
        int cameraCount = 0;
        Camera cam = null;
        CameraInfo cameraInfo = new CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        if (cameraCount > 1)
        {
            switchCamera.setClickable(true);
            switchCamera.setEnabled(true);
            switchCamera.setOnClickListener(this);
            numberOfCameras = 2;
        }
        for (camIdx = 0; camIdx < cameraCount; camIdx++)
        {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
            {
                cam = Camera.open(camIdx);
                Camera_Facing = "front";
                editPreference.putString("Camera_Facing", Camera_Facing);
                editPreference.apply();
                break;
            }
        }
        return cam;
    }


    /**
     * Receives preview frames from the camera. Before the device has been timed, it stops the
     * preview and posts calibrateFirstTime. After that, it hands each frame to DoImageProcessing
     * unless a frame is being processed or a capture is under way.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        CWinPreview = true;
        if (CameraSpeedValue == 0)
        {
            // Not calibrated yet: stop the camera and run the speed calibration once. The camera
            // stays set, so the onPause of calibrateFirstTime releases it and removes its views.
            if (mCamera != null)
            {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            }
            CWinPreview = false;
            // The calibration is posted, so it starts after this callback has returned.
            // calibrateFirstTime times the device in the background, then runs onPause and
            // onResume to reopen the camera with the measured sizes.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(calibrateFirstTimeThread);

        } else if (!bProcessing && mPreview.inPreview)
        {
            // Only the buffer reference is kept; DoImageProcessing copies it into mYuv when it
            // runs.
            FrameData = data;
            mHandler.post(DoImageProcessing);

        }
    }


    /**
     * Live frames use this script, relative to the app files folder, until an effect is chosen.
     */
    public void setDefaultscript()
    {
        scriptAddress = "/Resources/fx_live_default.txt";
    }

    /**
     * Stores a seek bar change from ArtisticSeekBarFragment; the next DoImageProcessing run passes
     * it to the script once and then resets it.
     */
    @Override
    public void onProgressChangedType1(String seekbarName, int seekbarVal, String scriptPath, String progressTag)
    {
        firstTimeLaunchMain = false;
        this.seekbarName = seekbarName;
        this.seekbarVal = seekbarVal;
        this.progressTag = progressTag;
    }

    /**
     * Needs at least one focus area and auto focus among the supported modes, because
     * applyTouchFocus sets one area and calls autoFocus.
     */
    public boolean hasTouchFocus()
    {

        boolean isSupported = false;
        if (mCamera != null)
        {
            Parameters params = mCamera.getParameters();
            List<String> FOCUS_MODES = params.getSupportedFocusModes();
            if (params.getMaxNumFocusAreas() > 0 && FOCUS_MODES != null && !FOCUS_MODES.isEmpty() && FOCUS_MODES.contains(Parameters.FOCUS_MODE_AUTO))
            {
                isSupported = true;
            } else
                isSupported = false;
        } else
            isSupported = false;
        return isSupported;
    }

    /**
     * When tap-to-focus is on for this facing and the last touch on the sticker layer lies on the
     * surface, it shows the marker there, maps the point into the camera's area space and starts
     * autoFocus. With tap-to-focus off, it only sets a centered low-weight focus area. Requires a
     * running preview.
     */
    public void applyTouchFocus()
    {

        if (mCamera != null && mPreview != null)
        {
            if (mPreview.inPreview && CWinPreview)
            {
                boolean tapToFocus = preferenceFile.getBoolean(TOUCH_FOCUS_TAG + Camera_Facing, false);
                if (tapToFocus && upperView != null)
                {
                    // The surface is centered on the screen, so the touch is shifted by half the
                    // unused width and height, e.g. y 960 on a 1920-high screen with a 1620-high
                    // surface becomes 960 - 150 = 810.
                    float x = upperView.x - (screenWidth - surfaceWidth) / 2;
                    float y = upperView.y - (screenHeight - surfaceHeight) / 2;

                    if (y >= 0 && x >= 0 && y < surfaceHeight && x < surfaceWidth)
                    {
                        if (focusView != null)
                        {
                            // Will show the Focus View...
                            focusViewParams = new FrameLayout.LayoutParams(screenWidth / 6, screenWidth / 6);

                            // The marker is screenWidth/6 wide, so moving it left and up by
                            // screenWidth/12 centers it on the touch.
                            focusViewParams.setMargins((int) upperView.x - (screenWidth / 12), ((int) upperView.y - (screenWidth / 12)), 0, 0);
                            focusView.setVisibility(View.VISIBLE);
                            focusView.setColorFilter(Color.WHITE);
                            focusView.setLayoutParams(focusViewParams);
                            // Cancels a pending hide from the last focus, so the marker stays up
                            // for this one.
                            focusHandler.removeCallbacks(focusInvisible);
                        }
                        // Map the touch point to the camera's -1000..1000 focus area space.
                        double posX = (double) (previewWidth * y) / surfaceHeight;
                        double posY = (double) ((surfaceWidth - x) * previewHeight) / surfaceWidth;
                        // Traced for a 720x480 preview on a 1080x1620 surface: touch x 540, y 810
                        // gives posX 720 * 810 / 1620 = 360 and posY 540 * 480 / 1080 = 240. These
                        // scale to 2000 * 360 / 720 - 1000 = 0 and 0, the center. The touch y
                        // drives the preview width and the reversed x drives its height.
                        posX = 2000 * posX / previewWidth - 1000;
                        posY = 2000 * posY / previewHeight - 1000;

                        // Clamps the center to -950..950, so the 100-unit rectangle stays inside
                        // the -1000..1000 range.
                        if (posX < (Focus_width / 2) - 1000)
                            posX = (Focus_width / 2) - 1000;
                        if (posY < (Focus_height / 2 - 1000))
                            posY = (Focus_height / 2) - 1000;

                        if (posX > (1000 - Focus_width / 2))
                            posX = 1000 - (Focus_width / 2);
                        if (posY > (1000 - Focus_height / 2))
                            posY = 1000 - (Focus_height / 2);

                        final Rect focusRect = new Rect((int) posX - Focus_width / 2, (int) posY - Focus_height / 2, (int) posX + Focus_width / 2, (int) posY + Focus_height / 2);
                        try
                        {
                            // Any focus run still in progress is cancelled before the new area is
                            // set; failures are only logged.
                            mCamera.cancelAutoFocus();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Parameters params = mCamera.getParameters();
                        ArrayList<Camera.Area> mFocusArea = new ArrayList<Camera.Area>();
                        mFocusArea.clear();
                        mFocusArea.add(new Camera.Area(focusRect, 1000));
                        params.setFocusAreas(mFocusArea);
                        mCamera.setParameters(params);
                        // onAutoFocus colours the marker and hides it later.
                        mCamera.autoFocus(this);
                    }
                } else
                {
                    Parameters params = mCamera.getParameters();

                    if (params.getMaxNumFocusAreas() > 0)
                    {
                        ArrayList<Camera.Area> mFocusArea = new ArrayList<Camera.Area>();
                        mFocusArea.clear();
                        // A 100-unit area at the center with weight 250, set without starting a
                        // focus run.
                        final Rect focusRect = new Rect(-Focus_width / 2, -Focus_height / 2, Focus_width / 2, Focus_height / 2);
                        mFocusArea.add(new Camera.Area(focusRect, 250));
                        params.setFocusAreas(mFocusArea);
                        mCamera.setParameters(params);
                    }
                }
            }
        }
    }

    /**
     * Turns the marker green on success or red on failure and hides it 1250 ms later. Does nothing
     * once onPause or a camera switch has dropped focusView.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {

        if (success && focusView != null)
        {
            focusView.setColorFilter(Color.GREEN);
            focusHandler.postDelayed(focusInvisible, 1250);

            Log.i("autofocus", "sucess");

        } else if (focusView != null)
        {
            focusView.setColorFilter(Color.RED);
            focusHandler.postDelayed(focusInvisible, 1250);
            Log.i("autofocus", "failure");
        }

    }

    /**
     * Maps the sticker layer's scale linearly onto the camera zoom index: with a range of 2
     * between MIN_ZOOM and MAX_ZOOM, a scale 1 above MIN_ZOOM and maxZoom 30, the index is round(1
     * * 30 / 2) = 15.
     */
    void setZoom()
    {
        if (mCamera != null)
        {
            Parameters params = mCamera.getParameters();


            if (params.isZoomSupported())
            {
                int maxZoom = params.getMaxZoom();
                if (maxZoom > 0)
                {
                    if (upperView != null)
                    {
                        float range = upperView.MAX_ZOOM - upperView.MIN_ZOOM;
                        int val = Math.round((upperView.scale - upperView.MIN_ZOOM) * maxZoom / range);
                        params.setZoom(val);

                    }
                }
                // Parameters are written back even when maxZoom is 0 or upperView is missing,
                // which leaves the zoom unchanged.
                mCamera.setParameters(params);
            }
        }
    }

    /**
     * Loads the preview, picture and surface sizes stored for the current facing and applies them
     * to the camera. With no stored preview size, it runs calibrateTheOtherHalf if the speed is
     * known; before the first timing, it uses the camera's first listed sizes and shows an
     * initializing message. A camera that rejects the stored sizes takes the same route. Returns
     * true in every case.
     */
    public boolean calibrateSizes()
    {
        // Keys append the facing, e.g. "previewWidthback" and "previewWidthfront", so each camera
        // keeps its own sizes.
        previewWidth = preferenceFile.getInt("previewWidth" + Camera_Facing, 0);
        previewHeight = preferenceFile.getInt("previewHeight" + Camera_Facing, 0);
        // A single timing value serves both facings.
        CameraSpeedValue = preferenceFile.getFloat("CameraSpeedValue", 0);
        if (previewWidth == 0 || previewHeight == 0)
        {
            if (CameraSpeedValue > 0)
            {
                calibrateTheOtherHalf(CameraSpeedValue);
            } else
            {
                Toast.makeText(getApplicationContext(), "Initializing Camera ... Please Wait..!!", Toast.LENGTH_LONG).show();
                effectName.setText("Initializing ...");
                effectName.setVisibility(View.VISIBLE);
                effectName.setAlpha(1.0f);
                effectName.invalidate();
                Parameters params = mCamera.getParameters();
                List<Camera.Size> list = params.getSupportedPreviewSizes();
                previewWidth = list.get(0).width;
                previewHeight = list.get(0).height;
                // Before timing, the surface simply takes the preview size; onPreviewFrame stops
                // this preview right away to run the timing.
                surfaceWidth = previewWidth;
                surfaceHeight = previewHeight;
                list.clear();
                list = params.getSupportedPictureSizes();
                pictureWidth = list.get(0).width;
                pictureHeight = list.get(0).height;
                list.clear();
            }
        } else
        {
            Parameters params = mCamera.getParameters();
            pictureWidth = preferenceFile.getInt("pictureWidth" + Camera_Facing, 0);
            pictureHeight = preferenceFile.getInt("pictureHeight" + Camera_Facing, 0);
            surfaceWidth = preferenceFile.getInt("surfaceWidth" + Camera_Facing, 0);
            surfaceHeight = preferenceFile.getInt("surfaceHeight" + Camera_Facing, 0);
            params.setPreviewSize(previewWidth, previewHeight);
            params.setPictureSize(pictureWidth, pictureHeight);
            try
            {
                // If the camera rejects the stored sizes, the sizes are worked out again below.
                mCamera.setParameters(params);
            } catch (RuntimeException e)
            {
                e.printStackTrace();
                if (CameraSpeedValue > 0)
                {
                    calibrateTheOtherHalf(CameraSpeedValue);
                } else
                {
                    Toast.makeText(getApplicationContext(), "Initializing Camera ... Please Wait..!!", Toast.LENGTH_LONG).show();
                    effectName.setText("Initializing ...");
                    effectName.setVisibility(View.VISIBLE);
                    effectName.setAlpha(1.0f);
                    effectName.invalidate();
                    params = mCamera.getParameters();
                    List<Camera.Size> list = params.getSupportedPreviewSizes();
                    previewWidth = list.get(0).width;
                    previewHeight = list.get(0).height;
                    surfaceWidth = previewWidth;
                    surfaceHeight = previewHeight;
                    list.clear();
                    list = params.getSupportedPictureSizes();
                    pictureWidth = list.get(0).width;
                    pictureHeight = list.get(0).height;
                    list.clear();
                }
            }
        }
        return true;
    }

    Vibrator vibrator;

    /**
     * Times 150 runs of the sketch filter, each with its YUV-to-grey conversion and bitmap copy,
     * on a square frame of the given side, and returns the average milliseconds per run.
     * calibrateFirstTime calls it with 400 on a background thread.
     */
    public float calibration(int value)
    {
        int width = value;
        int height = value;
        ImageFilterBasicArtistic basic = new ImageFilterBasicArtistic();
        Mat mPencil1 = new Mat(width, width, CvType.CV_8UC1), mPencil2 = new Mat(width, width, CvType.CV_8UC1), mPencil3 = new Mat(width, width, CvType.CV_8UC1), mPencil4 = new Mat(width, width,
                CvType.CV_8UC1);
        Mat Sketch = new Mat(height, width, CvType.CV_8UC1);
        // Yuv has the NV21 layout for a frame of the given side, with 1.5 times as many rows, e.g.
        // 600 rows by 400 columns for 400.
        Mat Yuv = new Mat(height + height / 2, width, CvType.CV_8UC1), Gray = new Mat();
        Scalar scalar = new Scalar(255);
        Bitmap mInputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Long t1 = System.currentTimeMillis();
        // Times the sketch filter to measure how fast this device processes frames.
        for (int i = 0; i < 150; i++)
        {
            Imgproc.cvtColor(Yuv, Gray, Imgproc.COLOR_YUV420sp2GRAY);
            Sketch.setTo(scalar);
            int mTheshold = 120;
            int mAlpha = 128;
            int mBrightness = 100;
            int mLevelAdjust = 200;
            int mThickness = 180;
            int mQuality = 10;
            // The blur radius and sigma scale with the frame, e.g. (int) (400 * 11 / 800) = 5 for
            // both at 400.
            int mGaussianR = ((int) (width * 11.0 / 800.0));
            int mSigma = ((int) (height * 11.0 / 800.0));
            basic.sketch(Gray, Sketch, mPencil1, mPencil2, mPencil3, mPencil4, mAlpha, mBrightness, mLevelAdjust, mTheshold, mThickness, mQuality, mGaussianR, mSigma);
            Utils.matToBitmap(Sketch, mInputBitmap);
        }
        Long t2 = System.currentTimeMillis();

        // E.g. 3000 ms for the 150 runs gives 20 ms per frame.
        float Value = (t2 - t1) / 150.0f;
        mPencil1.release();
        mPencil2.release();
        mPencil3.release();
        mPencil4.release();
        Sketch.release();
        Yuv.release();
        Gray.release();
        mInputBitmap.recycle();
        // Frees the native matrices and the bitmap, then requests a garbage collection.
        System.gc();
        return Value;
    }

    /**
     * Compensation range of the open camera, filled by isExposureSupported.
     */
    public int minExposure = 0, maxExposure = 0;

    /**
     * Turns a slider position of 0..100 into a compensation step. Positions within one half-step
     * of 50 give 0; higher positions round up and lower ones round down from a linear map of the
     * range. With a range of -4..4 the half-step is 100 / 16 = 6.25, so 80 gives ceil(8 / 100 *
     * 80) - 4 = 3, 20 gives floor(1.6) - 4 = -3, and 52 gives 0. Acts only when both range ends
     * are non-zero.
     */
    public void changeExposure(int exposureVal)
    {
        if (mCamera != null)
        {
            int exp = 0;
            if (minExposure != 0 && maxExposure != 0)
            {
                float range = maxExposure - minExposure;
                float step = (100.00f / (range * 2));
                if (exposureVal >= (50.0f + step))
                {
                    exp = (int) (Math.ceil((range / verticalSeekbar.getMax()) * exposureVal) + minExposure);
                } else if (exposureVal <= (50.0f - step))
                {
                    exp = (int) (Math.floor((range / verticalSeekbar.getMax()) * exposureVal) + minExposure);
                } else
                {
                    exp = 0;
                }
                Parameters params = mCamera.getParameters();
                params.setExposureCompensation(exp);
                Log.i("Params", "final exposure " + exp + "  " + exposureVal + "  " + range + "  " + step);
                mCamera.setParameters(params);
                cameraVariables.setCurrentExposure(exp);
            }
        }
    }

    /**
     * Applies each slider change and remembers the position for the current facing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        changeExposure(progress);
        if (Camera_Facing == "front")
            currentProgress_front = progress;
        else
            currentProgress_back = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     * Turns the measured frame time into sizes for the current facing: a maximum preview side from
     * timeRatios, the largest supported preview within that side whose ratio fits the screen, the
     * largest picture near that ratio within StaticVariables.MAX_CAMERA_SAVE_SIZE, and a surface
     * that fits the screen. It stores all six values under facing-specific keys and sets them on
     * the camera.
     */
    public void calibrateTheOtherHalf(float value)
    {
        // Shows the demo layout until a tap or the back button dismisses it; the preference
        // records the dismissal.
        boolean showDemolayout = preferenceFile.getBoolean("showDemolayout", true);
        if (showDemolayout)
        {
            demoLayout = new DemoLayout(this);
            demoLayout.setScreenDimens(screenWidth, screenHeight);
            demoLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    boolean showDemolayout = preferenceFile.getBoolean("showDemolayout", true);
                    if (showDemolayout)
                    {
                        demoLayout.setClickable(false);
                        demoLayout.setEnabled(false);
                        mainContainer.removeView(demoLayout);
                        editPreference.putBoolean("showDemolayout", false);
                        editPreference.apply();
                    }
                }
            });
            mainContainer.addView(demoLayout);
        }
        CameraSpeedValue = value;
        double left = 0, right = 1;
        int num = 0;
        double maxPreviewDimension = 0;
        // A slow device, e.g. 80 ms where 80 * 0.62 = 49.6 is at least 46, gets the minimum side
        // of 300.
        if (TimeCompareConstant <= CameraSpeedValue * timeRatios[0])
        {
            editPreference.putFloat("maxPreviewDimension", 300);
            editPreference.apply();
            maxPreviewDimension = 300;
            Log.i("maxPreviewDimension  if ", "maxPreviewDimension   " + Camera_Facing + "  " + maxPreviewDimension + "  " + CameraSpeedValue);

        } else
        {
            double x = 100000;
            // Finds the first pair of products that brackets 46 and interpolates between them: at
            // 20 ms, the products 32.2 and 46.6 (i = 2) give x = (46 - 32.2) * 100 / 14.4 = 95.8
            // and a side of 200 + 300 + 95.8 = 595.8. When even 10 times the speed is below 46,
            // the loop ends on the last pair, x exceeds 100 and the side grows beyond 1200.
            for (int i = 0; i < timeRatios.length - 1; i++)
            {
                left = CameraSpeedValue * timeRatios[i];
                num = i;
                right = CameraSpeedValue * timeRatios[i + 1];
                if (left <= TimeCompareConstant && right >= TimeCompareConstant)
                    break;
            }
            x = (((TimeCompareConstant - left) * 100.0) / (right - left));
            maxPreviewDimension = (num * 100) + 300 + x;
            Log.i("maxPreviewDimension  else ", "maxPreviewDimension   " + Camera_Facing + "  " + maxPreviewDimension + "  " + CameraSpeedValue);

        }

        List<Camera.Size> sizeList = mCamera.getParameters().getSupportedPreviewSizes();
        double width = 0, height = 0;
        // Accepted previews are landscape, with width/height from 1.2 up to the screen's
        // height/width plus 0.05, e.g. up to 1.83 on 1080x1920.
        double compare_ratio = (screenHeight * 1.0) / (screenWidth * 1.0) + 0.05;

        for (int i = 0; i < sizeList.size(); i++)
        {
            double temp_r = (sizeList.get(i).width * 1.0) / sizeList.get(i).height;
            if ((temp_r >= 1.2) && (temp_r <= compare_ratio))
            {
                // Among those, the largest area not above the side squared wins. With a side of
                // 595.8 (area limit about 355000), 720x480 (345600) beats 640x480 (307200), while
                // 800x480 (384000) is over the limit.
                if ((sizeList.get(i).width * sizeList.get(i).height <= maxPreviewDimension * (maxPreviewDimension)) && ((sizeList.get(i).width * sizeList.get(i).height) > (width * height)))
                {
                    width = sizeList.get(i).width;
                    height = sizeList.get(i).height;
                }

            }
        }
        previewWidth = (int) width;
        previewHeight = (int) height;

        // minWidth and minHeight start at 10000, so any real size is smaller in the last fallback.
        final double maximm = 10000;
        double minWidth = maximm, minHeight = maximm;

        // No size matched the screen ratio: take the largest landscape size within the limit.
        if (previewWidth == 0 || previewHeight == 0)
        {
            for (int i = 0; i < sizeList.size(); i++)
            {
                if (sizeList.get(i).width >= sizeList.get(i).height)
                {
                    if (sizeList.get(i).width * sizeList.get(i).height <= maxPreviewDimension * maxPreviewDimension && ((sizeList.get(i).width * sizeList.get(i).height) > (width * height)))
                    {
                        width = sizeList.get(i).width;
                        height = sizeList.get(i).height;

                    }
                }
            }
        }

        previewWidth = (int) width;
        previewHeight = (int) height;
        // Still nothing: take the smallest landscape size.
        if (previewWidth == 0 || previewHeight == 0)
        {

            for (int i = 0; i < sizeList.size(); i++)
            {
                if (sizeList.get(i).width >= sizeList.get(i).height)
                {
                    if (sizeList.get(i).width * sizeList.get(i).height <= minWidth * minHeight)
                    {
                        minWidth = sizeList.get(i).width;
                        minHeight = sizeList.get(i).height;
                    }
                }
            }
            previewWidth = (int) minWidth;
            previewHeight = (int) minHeight;
        }

        sizeList.clear();


        List<Camera.Size> picsizeList = mCamera.getParameters().getSupportedPictureSizes();
        // Pictures are matched to the preview's ratio, e.g. 1.5 for 720x480.
        double ratio_pre = (previewWidth * 1.0) / (previewHeight * 1.0);

        double bestRatio = 1000;
        width = 0;
        height = 0;
        // The first pass finds the closest ratio difference. The second pass accepts any size
        // within 0.1 of it and keeps the largest area up to MAX_CAMERA_SAVE_SIZE squared.
        for (int i = 0; i < picsizeList.size(); i++)
        {
            if (Math.abs((picsizeList.get(i).width * 1.0) / (picsizeList.get(i).height * 1.0) - ratio_pre) < bestRatio)
                bestRatio = Math.abs((picsizeList.get(i).width * 1.0) / (picsizeList.get(i).height * 1.0) - ratio_pre);
        }
        for (int i = 0; i < picsizeList.size(); i++)
        {

            if (Math.abs((picsizeList.get(i).width * 1.0) / (picsizeList.get(i).height * 1.0) - ratio_pre) <= bestRatio + 0.1)
            {
                if (picsizeList.get(i).width * picsizeList.get(i).height <= (StaticVariables.MAX_CAMERA_SAVE_SIZE * StaticVariables.MAX_CAMERA_SAVE_SIZE))
                {
                    if ((picsizeList.get(i).width * picsizeList.get(i).height) > (width * height))
                    {
                        width = picsizeList.get(i).width;
                        height = picsizeList.get(i).height;
                    }

                }
            }
        }
        pictureWidth = (int) width;
        pictureHeight = (int) height;


        //Extra check ......to find pictureSizes some compatible sizes if nothi found in the above loops..!!!!!!

        double maxpic = StaticVariables.MAX_CAMERA_SAVE_SIZE;

        // If no size fits, the limit grows by 100 per round for up to 20 rounds (2000 in all),
        // stopping as soon as a size is found.
        for (int round = 0; round < 20; round++)
        {
            if (pictureWidth != 0 && pictureHeight != 0)
            {
                Log.i("maxpic break", "maxpic break");
                break;


            }
            maxpic += 100;
            for (int i = 0; i < picsizeList.size(); i++)
            {
                if (Math.abs((picsizeList.get(i).width * 1.0) / (picsizeList.get(i).height * 1.0) - ratio_pre) <= bestRatio + 0.1)
                {
                    if (picsizeList.get(i).width * picsizeList.get(i).height <= (maxpic * maxpic))
                    {
                        if ((picsizeList.get(i).width * picsizeList.get(i).height) > (width * height))
                        {
                            width = picsizeList.get(i).width;
                            height = picsizeList.get(i).height;
                        }

                    }
                }
            }
            pictureWidth = (int) width;
            pictureHeight = (int) height;
            Log.i("maxpic loop ", "maxpic value ==  " + maxpic);
        }


        // The surface takes the screen width and a height of that width times the preview ratio,
        // e.g. 1080 * 1.5 = 1620. If that exceeds the screen height, the height is capped and the
        // width reduced, e.g. ratio 2.0 on 1080x1920 gives 1920 by 960.
        ratio_pre = (previewWidth * 1.0) / (previewHeight * 1.0);
        surfaceWidth = screenWidth;
        surfaceHeight = (int) (surfaceWidth * ratio_pre);
        if (surfaceHeight > screenHeight)
        {
            surfaceHeight = screenHeight;
            surfaceWidth = (int) (surfaceHeight / ratio_pre);
        }
        editPreference.putInt("previewWidth" + Camera_Facing, previewWidth);
        editPreference.putInt("previewHeight" + Camera_Facing, previewHeight);
        editPreference.putInt("pictureWidth" + Camera_Facing, pictureWidth);
        editPreference.putInt("pictureHeight" + Camera_Facing, pictureHeight);
        editPreference.putInt("surfaceWidth" + Camera_Facing, surfaceWidth);
        editPreference.putInt("surfaceHeight" + Camera_Facing, surfaceHeight);
        editPreference.apply();
        Log.i("dimes ", Camera_Facing + "  " + previewWidth + "  " + previewHeight + "  " + pictureWidth + "  " + pictureHeight + "  " + surfaceWidth + "  " + surfaceHeight + "  "
                + screenWidth + "  " + screenHeight);
        Parameters mparams = mCamera.getParameters();
        mparams.setPreviewSize(previewWidth, previewHeight);
        mCamera.setParameters(mparams);

        Parameters mparams2 = mCamera.getParameters();
        mparams2.setPictureSize(pictureWidth, pictureHeight);
        mCamera.setParameters(mparams2);

        if (Camera_Facing.equals("front"))
        {
            String otherFacing = "back";
            int otherPreviewWidth = preferenceFile.getInt("previewWidth" + otherFacing, 0);
            int otherPreviewHeight = preferenceFile.getInt("previewHeight" + otherFacing, 0);

            if (previewWidth == otherPreviewWidth && previewHeight == otherPreviewHeight)
            {
                editPreference.putBoolean(SWITCH_CAMERA_CALL_RELEASE, true);
                editPreference.apply();
            } else
            {
                editPreference.putBoolean(SWITCH_CAMERA_CALL_RELEASE, true);
                editPreference.apply();
            }
        } else
        {
            String otherFacing = "front";
            int otherPreviewWidth = preferenceFile.getInt("previewWidth" + otherFacing, 0);
            int otherPreviewHeight = preferenceFile.getInt("previewHeight" + otherFacing, 0);

            if (previewWidth == otherPreviewWidth && previewHeight == otherPreviewHeight)
            {
                editPreference.putBoolean(SWITCH_CAMERA_CALL_RELEASE, true);
                editPreference.apply();
            } else
            {
                editPreference.putBoolean(SWITCH_CAMERA_CALL_RELEASE, true);
                editPreference.apply();
            }
        }
    }

    Runnable calibrateFirstTimeThread = new Runnable()
    {

        @Override
        public void run()
        {

            calibrateFirstTime();
        }
    };

    /**
     * Runs the timing in a background task, off the main thread. Back on the main thread it stores
     * the speed so later launches skip the test, then reopens the camera through onPause and
     * onResume so calibrateSizes can use it. A screen paused meanwhile has released its camera
     * and is left alone; its own onResume reads the stored speed.
     */
    public void calibrateFirstTime()
    {
        new AsyncTask<Void, Void, Float>()
        {
            @Override
            protected Float doInBackground(Void... params)
            {
                return calibration(400);
            }

            @Override
            protected void onPostExecute(Float value)
            {
                CameraSpeedValue = value;
                editPreference.putFloat("CameraSpeedValue", CameraSpeedValue);
                editPreference.apply();
                if (mCamera != null)
                {
                    onPause();
                    onResume();
                }
                // Hides the "Initializing ..." text that calibrateSizes showed.
                if (effectName != null)
                {
                    effectName.setAlpha(0.0f);
                }
            }
        }.execute();
    }

    /**
     * Confirm button of the exit dialog: finishes this screen and starts StartActivity.
     */
    @Override
    public void onOKPressed()
    {
        Intent i = new Intent(getApplicationContext(), StartActivity.class);
        finish();
        startActivity(i);
    }

    @Override
    public void onCancelPressed()
    {
    }

    /**
     * Applies the slider's prog value and stores it for the current facing, like
     * onProgressChanged; acts only while a camera is open.
     */
    public void verticalSeekbarUP()
    {

        if (mCamera != null)
        {
            changeExposure(verticalSeekbar.prog);
            if (Camera_Facing == "front")
                currentProgress_front = verticalSeekbar.prog;
            else
                currentProgress_back = verticalSeekbar.prog;

        }
    }


    String SHARED_PREF_NAME = "ArtisticCameraPrefFile";


    /**
     * Refreshes the screen size in StaticVariables, then adds a returned sticker at the screen
     * center or installs a returned overlay picture; errors show a toast.
     */
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        StaticVariables.screenWidth = displayMetrics.widthPixels;
        StaticVariables.screenHeight = displayMetrics.heightPixels;
        if (requestCode == REQUEST_CODE_RESULT)
        {

            if (resultCode == CameraWorkspace.RESULT_OK)
            {
                try
                {
                    String address = data.getStringExtra("tempDynamicItem");
                    if (address.equals("") || address == null)
                    {
                    } else
                    {
                        // New stickers appear at the screen center, e.g. (540, 960) on a 1080x1920
                        // screen.
                        upperView.addSticker(address, screenWidth / 2, screenHeight / 2);
                        if ((upperView != null && upperView.stickerList != null))
                        {

                            if (upperView.stickerList.size() > 0)
                                delete.setVisibility(View.VISIBLE);
                            else
                                delete.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some Error Occured", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_CODE_OVERLAY)
        {

            if (resultCode == CameraWorkspace.RESULT_OK)
            {
                try
                {
                    String address = data.getStringExtra("tempOverlayItem");


                    if (address.equals("") || address == null)
                    {

                    } else
                    {

                        // The previous overlay file is deleted unless the same path came back.
                        if (blendPicAddress != null && !blendPicAddress.equals(address))
                        {
                            File f = new File(blendPicAddress);
                            f.delete();
                        }

                        blendPicAddress = null;
                        blendPicAddress = address;

                        // While the camera is closed there is no overlay view, so only the path is
                        // kept, and DoImageProcessing decodes it on the first frame after
                        // reopening.
                        if (blendPic != null)
                        {
                            if (blendPicBitmap == null)
                            {
                                blendPicBitmap = BitmapFactory.decodeFile(blendPicAddress);
                                blendPicBitmap = Bitmap.createScaledBitmap(blendPicBitmap, surfaceWidth, surfaceHeight, true);
                                blendPic.setImageBitmap(blendPicBitmap);
                                blendPic.setAlpha((float) (blendPicAlpha / 100.0));


                            } else
                            {
                                blendPic.setImageBitmap(null);
                                blendPicBitmap.recycle();
                                blendPicBitmap = null;

                                blendPicBitmap = BitmapFactory.decodeFile(blendPicAddress);
                                blendPicBitmap = Bitmap.createScaledBitmap(blendPicBitmap, surfaceWidth, surfaceHeight, true);
                                blendPic.setImageBitmap(blendPicBitmap);
                                blendPic.setAlpha((float) (blendPicAlpha / 100.0));
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some Error Occured", Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    /**
     * Saves one captured picture. It writes the camera data as a JPEG, reloads it through
     * BitmapUtils, turns it upright by the sensor mounting and mirrors front shots. It then reruns
     * the current script on it, crops it to the area between the bars, blends the overlay and
     * stickers, rotates it by the device orientation and overwrites the same file. A dialog that
     * cannot be cancelled shows while it runs, and the share screen opens afterwards.
     */
    class SavePhotoTask extends AsyncTask<byte[], String, String>
    {
        /**
         * error marks a failed save for onPostExecute; address is the file that was written.
         */
        boolean error = false;
        String address = null;
        CustomDialog dialog = new CustomDialog(CameraWorkspace.this);
        // Read on the main thread as the task is made: onPause may release and null mCamera
        // while doInBackground runs.
        int format = mCamera.getParameters().getPictureFormat();

        public SavePhotoTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setScreenDimens(screenWidth, screenHeight);
                dialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(byte[]... jpeg)
        {
            try
            {
                // Fall back to the public picture folders when the app folder cannot be created.
                File photoDir = new File(Environment.getExternalStorageDirectory(), "PicStudio");
                if (!photoDir.exists() && !photoDir.mkdirs())
                {
                    Log.i(TAG, "failed to create directory");
                    photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    if (!photoDir.exists() && !photoDir.mkdirs())
                    {
                        photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        if (!photoDir.exists() && !photoDir.mkdirs())
                        {
                            photoDir = new File(Environment.getExternalStorageDirectory().getPath());
                        }
                    }
                }
                // Names the file PicStudio_ followed by the local time as yyyyMMdd_HHmmss.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                address = photoDir.getPath() + File.separator + "PicStudio" + "_" + timeStamp + ".jpg";
                File mediaFile = new File(address);

                // Write the raw capture first; it is read back below for processing.
                if (format == ImageFormat.JPEG)
                {
                    FileOutputStream fos = new FileOutputStream(mediaFile.getPath());
                    fos.write(jpeg[0]);
                    fos.flush();
                    fos.close();
                } else
                {
                    YuvImage yuvi;
                    // Data that is not JPEG is treated as NV21, or otherwise YUY2, at the picture
                    // size and compressed at quality 100.
                    if (format == ImageFormat.NV21)
                        yuvi = new YuvImage(jpeg[0], ImageFormat.NV21, pictureWidth, pictureHeight, null);
                    else
                        yuvi = new YuvImage(jpeg[0], ImageFormat.YUY2, pictureWidth, pictureHeight, null);
                    Rect rect = new Rect(0, 0, pictureWidth, pictureHeight);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    yuvi.compressToJpeg(rect, 100, baos);
                    FileOutputStream fos = new FileOutputStream(mediaFile.getPath());
                    fos.write(baos.toByteArray());
                    fos.flush();
                    fos.close();
                }

                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(camIdx, info);
                // With i fixed at 0, temp_rotation is just the sensor mounting angle, e.g. 90 for
                // a back camera mounted at 90; the device orientation is applied later from
                // current_Orientation.
                int i = 0 * 90;
                int temp_rotation;
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
                {
                    temp_rotation = (info.orientation - i + 360) % 360;
                } else
                {  // back-facing camera
                    temp_rotation = (info.orientation + i) % 360;
                }

                // Adds one to Master.maxBitmapsRequired when stickers will be drawn, and passes
                // that count to BitmapUtils along with the file path.
                int maxNum = Master.maxBitmapsRequired;
                if (upperView != null && upperView.stickerList.size() > 0)
                    maxNum++;

                Mat mat = BitmapUtils.getCalibratedHDMat4Camera(maxNum, address, CameraWorkspace.this);
                // Transposing and then flipping around the vertical axis turns the image a quarter
                // turn clockwise, and 180 does that twice. For 270, the image is transposed and
                // flipped around the horizontal axis, a quarter turn anticlockwise.
                if (temp_rotation == 90)
                {
                    Core.flip(mat.t(), mat, 1);
                } else if (temp_rotation == 180)
                {
                    Core.flip(mat.t(), mat, 1);
                    Core.flip(mat.t(), mat, 1);
                } else if (temp_rotation == 270)
                {
                    Core.flip(mat.t(), mat, 0);
                }
                // Mirror the front camera image.
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
                    Core.flip(mat, mat, 1);

                // Runs the live script again in "save" mode at the full image size; -100 with null
                // names means no seek change.
                Bitmap bmp = callingObj.executeLive(mat, -100, null, getFilesDir() + scriptAddress, getApplicationContext(), null, "save", mat.width(), mat.height());
                if (mat != null)
                {
                    try
                    {
                        mat.release();
                    } catch (Exception e)
                    {
                    }
                }

                // Crop to the visible area between the top and bottom bars.
                int reqWidth = 0;
                int reqHeight = 0;
                // The visible height is the screen height minus two ninths of its width, e.g. 1920
                // - 240 = 1680 on 1080x1920, a target ratio of 1680 / 1080 = 1.556.
                int maxHeight = screenHeight - (int) (screenWidth * 2.0 / 9.0);
                int maxWidth = screenWidth;
                // A full-width surface crops by that ratio, e.g. a 1080-wide result to 1680 high.
                // A narrower surface keeps the width and scales the height by 1680 / 1920.
                if (surfaceWidth == maxWidth)
                {
                    double ideal_ratio = maxHeight * 1.0 / maxWidth;
                    reqWidth = bmp.getWidth();
                    reqHeight = (int) (reqWidth * ideal_ratio);
                } else if (surfaceWidth < maxWidth)
                {
                    reqHeight = (int) (bmp.getHeight() * (maxHeight / (1.0 * screenHeight)));
                    reqWidth = bmp.getWidth();
                }
                // extractThumbnail scales and center-crops, and is used only when the target is
                // shorter than the image.
                if (reqHeight < bmp.getHeight())
                    bmp = ThumbnailUtils.extractThumbnail(bmp, reqWidth, reqHeight);

                Canvas canvas = new Canvas(bmp);
                if (blendPicAddress != null)
                {
                    Bitmap overlay = BitmapFactory.decodeFile(blendPicAddress);
                    overlay = Bitmap.createScaledBitmap(overlay, bmp.getWidth(), bmp.getHeight(), true);
                    Paint paint = new Paint();
                    // The overlay is stretched to the image and drawn at its percentage alpha,
                    // e.g. 60 becomes 153 of 255.
                    paint.setAlpha((int) (blendPicAlpha * 2.55));
                    canvas.drawBitmap(overlay, 0.0f, 0.0f, paint);
                    overlay.recycle();
                }
                if (upperView != null && upperView.stickerList.size() > 0)
                    upperView.apply(bmp);

                Matrix matCamera = new Matrix();
                // Rotates by the remaining turn to the device orientation, e.g. 360 - 90 = 270
                // degrees for a reading of 90, and 360 for an upright device.
                int rot = 360 - current_Orientation;
                matCamera.postRotate(rot);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matCamera, true);
                // Overwrites the raw capture written at the start with the finished image.
                File imagefile2 = new File(address);
                FileOutputStream outStream2 = new FileOutputStream(imagefile2);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream2);
                bmp.recycle();
                outStream2.flush();
                outStream2.close();
            } catch (Exception e)
            {
                error = true;
                e.printStackTrace();
            }
            // The results travel through the fields, so the return value is always null.
            return null;
        }

        /**
         * Closes the dialog and lets live filtering and capture run again. It then opens
         * ImageShareActivity with the file and the surface size, or shows an error toast.
         */
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog = null;
                // Setting inPreview back to true restarts live filtering; CWinPreview returns with
                // the next preview frame.
                if (mPreview != null)
                    mPreview.inPreview = true;
                flash.setClickable(true);
                capture.setClickable(true);
                if (error)
                {
                    Toast.makeText(getApplicationContext(), " Some Error Occured ...", Toast.LENGTH_LONG).show();
                } else
                {
                    Intent i = new Intent(getApplicationContext(), ImageShareActivity.class);
                    i.putExtra("imageWidth", surfaceWidth);
                    i.putExtra("imageHeight", surfaceHeight);
                    i.putExtra("imageAddress", address);
                    overridePendingTransition(R.anim.fade_in_sticker, R.anim.fade_out_sticker);
                    startActivity(i);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the FX live pack folder in the background for unlocked packs, sorts them into Fx_list
     * and Artistic_list by pack type, counts their effects and fills ProbArray. Shuffling is
     * blocked while it runs.
     */
    public class ShuffleCalibrateAsyncTask extends AsyncTask<Void, Void, Void>
    {


        @Override
        protected Void doInBackground(Void... params)
        {
            canShuffle = false;
            long t1 = System.currentTimeMillis();

            String parent = getApplicationContext().getFilesDir() + "/Live/FXLive";
            File dir = new File(parent);

            Serializer serial = new Persister();

            Fx_list = new ArrayList<File>();
            Artistic_list = new ArrayList<File>();
            // Each subfolder is a pack; its XML gives the type and lock state, and its entry count
            // minus one is added as its number of effects.
            for (File f : dir.listFiles())
            {
                if (f.isDirectory())
                {
                    try
                    {
                        for (File f1 : f.listFiles())
                        {
                            if (f1.getName().contains(".xml"))
                            {
                                try
                                {
                                    Pack parsedXML = serial.read(Pack.class, f1);
                                    String temp = parsedXML.getPack_type();
                                    // Locked packs are left out of shuffling, and a pack without a
                                    // type is skipped.
                                    boolean locked = parsedXML.getOnclick().isIs_locked();
                                    if (!locked)
                                    {
                                        if (temp != null)
                                        {
                                            // Types containing "Artistic" go to the artistic list;
                                            // every other type counts as fx.
                                            if (temp.contains("Artistic"))
                                            {
                                                Artistic_list.add(f);
                                                numArtistic += (f.listFiles().length - 1);
                                            } else
                                            {
                                                Fx_list.add(f);
                                                numFx += (f.listFiles().length - 1);
                                            }
                                        } else
                                        {
                                            Log.i("Camera", "khaali temp");

                                        }
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Fx effects get twice the weight of artistic ones when shuffling.
            int probFx;
            double prob = 2 * numFx + numArtistic;
            // With 5 fx and 10 artistic effects, prob = 20 and probFx = (10 / 20) * 10 = 5 slots
            // of "fx". With no effects at all, 0 / 0 is NaN, which casts to 0, so every slot
            // becomes "artistic".
            probFx = (int) ((2 * numFx / prob) * ProbArray.length);
            for (int i = 0; i < probFx; i++)
                ProbArray[i] = "fx";

            for (int i = probFx; i < ProbArray.length; i++)
                ProbArray[i] = "artistic";

            long t2 = System.currentTimeMillis();
            Log.i("shuffle time calibration", "shufle ====  " + (t2 - t1) + "   numFx numarti   probFx  " + numFx + "   " + numArtistic + "  " + probFx);
            canShuffle = true;

            return null;
        }
    }

}
