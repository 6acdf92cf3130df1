package com.ralveno.frontscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralveno.artisticCamera.CameraWorkspace;
import com.ralveno.camera.photoeditor.paid.R;

/**
 * Home screen, opened after the first launch and registration and by the camera's exit. Its one
 * control opens the camera. The manifest gives it launchMode singleTask, so the camera's exit
 * returns to this screen instead of stacking a new copy.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		TextView openCamera = (TextView) findViewById(R.id.start_camera);
		openCamera.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf"));
		openCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						CameraWorkspace.class));
			}
		});
	}
}
