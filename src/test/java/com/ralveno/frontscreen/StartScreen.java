package com.ralveno.frontscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The README's start command, not a test (its name keeps it out of `mvn test`):
 * `mvn -B -Dtest=StartScreen test`. The build starts the stand-in shop server; this launches the
 * launcher activity on a clean install as Android would, does the host's part (a data partition with
 * 1 GB free; runs the main looper while the install task works) and saves the screen shown to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	@Test
	public void start() throws Exception {
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), FirstLaunchActivity.class.getName());
		FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class, launcher).setup().get();
		for (int i = 0; i < 600 && activity.startEditing.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start screen saved to " + png.getAbsolutePath());
	}
}
