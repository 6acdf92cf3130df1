package com.ralveno.artisticCamera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * The camera's preview surface. It starts the preview when its surface exists and hands every
 * frame to the activity. The surface itself is kept tiny; the activity shows the processed frame
 * in imageProcessing, which this view turns upright (and mirrors for the front camera) to match
 * the saved photo.
 */
public class ArtisticCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public boolean inPreview = false;
	public CameraWorkspace workspace;
	public Camera mCamera;
	PreviewCallback previewCallback;
	/**
	 * Display rotation in degrees.
	 */
	int displayRotation = 0;

	public ArtisticCameraPreview(CameraWorkspace context, Camera camera, PreviewCallback callback) {
		super(context);
		workspace = context;
		mCamera = camera;
		previewCallback = callback;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The activity nulls mCamera before it releases the camera, so a stale surface does
		// nothing.
		if (mCamera == null || workspace == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			Camera.Parameters params = mCamera.getParameters();
			params.setPreviewFormat(workspace.previewFormat);
			mCamera.setParameters(params);

			int degrees = 0;
			switch (((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90: degrees = 90; break;
				case Surface.ROTATION_180: degrees = 180; break;
				case Surface.ROTATION_270: degrees = 270; break;
				default: break;
			}
			displayRotation = degrees;
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(workspace.camIdx, info);
			int result;
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				result = (360 - (info.orientation + degrees) % 360) % 360;
			} else {
				result = (info.orientation - degrees + 360) % 360;
			}
			mCamera.setDisplayOrientation(result);
			if (workspace.imageProcessing != null) {
				workspace.imageProcessing.setRotation(result);
				workspace.imageProcessing.setScaleX(info.facing == CameraInfo.CAMERA_FACING_FRONT ? -1 : 1);
			}

			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			inPreview = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			try {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		inPreview = false;
	}
}
