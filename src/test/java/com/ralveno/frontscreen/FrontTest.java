package com.ralveno.frontscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.ralveno.camera.photoeditor.paid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: first launch, registration, later launches and the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontTest {

	/** Job 4: the home screen's control opens the camera; a restart from the camera's exit reuses the screen. */
	@Test
	public void homeOpensCamera() throws Exception {
		StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
		home.findViewById(R.id.start_camera).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(new ComponentName(home, "com.ralveno.artisticCamera.CameraWorkspace"), started.getComponent());
		ActivityInfo info = home.getPackageManager().getActivityInfo(home.getComponentName(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
	}
}
