/*
 * Robolectric tests walk through the app's start: FirstLaunchActivity's first-run install of the
 * bundled pack, the two low-memory failure paths, RegisterActivity's email pick and registration
 * services, a later launch, and the home screen opening CameraWorkspace. Every test shares the
 * application context and the free-space figure set before it runs. launch() polls the main looper
 * because the install answers through posted main-thread work. The failure test reads a JSON state
 * file that the shop server writes, and the registration test reads the profile back over HTTP
 * from the shop base URL.
 */
package com.ralveno.frontscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Camera.CameraInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralveno.activity.RegisterActivity;
import com.ralveno.artisticCamera.CameraWorkspace;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;
import com.ralveno.customview.CustomAlertDialogNew;
import com.google.gson.JsonParser;
import com.ralveno.paid.shop.provider.FeedContract;
import com.ralveno.service.AppRegisterService;
import com.ralveno.service.ShopRefreshService;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: first launch, registration, later launches and the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The host's part: the device's data partition has 1 GB free. */
	@Before
	public void freeSpace() {
		// Robolectric's StatFs shadow uses 4096-byte blocks, so 262144 free blocks × 4096 = 1 GiB;
		// a test may register smaller figures after this runs.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
	}

	/** Launches the launcher activity and runs the main looper until the install task has answered. */
	private FirstLaunchActivity launch() throws InterruptedException {
		// setup() takes the activity through create, start and resume, so the install task has
		// already been started when get() returns.
		FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Stops on success (start button visible) or on failure (dialog field set), and gives up
		// after 600 × 50 ms, about 30 s; callers then assert which outcome they expect.
		for (int i = 0; i < 600 && activity.startEditing.getVisibility() != View.VISIBLE
				&& activity.customAlertDialog == null; i++) {
			Thread.sleep(50);
			// Sleeping alone would not deliver the install's results, because they are posted to
			// the paused main looper; idle() runs them.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** A clean install copies assets/root, installs and records the bundled pack, then shows the start button. */
	@Test
	public void firstLaunchInstallsPacks() throws Exception {
		FirstLaunchActivity activity = launch();
		assertEquals(View.VISIBLE, activity.startEditing.getVisibility());
		assertTrue(activity.startEditing.isEnabled());
		assertEquals(100, ((ProgressBar) activity.findViewById(1234098)).getProgress());
		assertEquals("Install Finished", ShadowToast.getTextOfLatestToast());
		// The flag defaults to true when absent, so reading false proves the launch wrote it.
		assertFalse(app.getSharedPreferences("StartActivity_launcher", 0).getBoolean("firstTimeLaunch", true));
		assertCopied("root", app.getFilesDir());
		assertTrue(new File(app.getFilesDir(), "Live/FXLive/Warm/Amber/script.txt").isFile());
		// Asks the shop provider for the bundled pack's row; try-with-resources closes the cursor
		// even when an assertion fails.
		try (Cursor row = app.getContentResolver().query(FeedContract.Shop.CONTENT_URI, new String[] {"installed"},
				"pack_id = ?", new String[] {"camera_warm"}, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("YES", row.getString(0));
		}
	}

	/**
	 * Recurses on asset paths that list children, treating them as directories; each path that
	 * lists nothing must exist as a file under the same relative path.
	 */
	private void assertCopied(String asset, File to) throws Exception {
		for (String name : app.getAssets().list(asset)) {
			File file = new File(to, name);
			if (app.getAssets().list(asset + "/" + name).length > 0)
				assertCopied(asset + "/" + name, file);
			else
				assertTrue(file.getPath(), file.isFile());
		}
	}

	/** A failed install reports to /lowMemory and shows the dialog at a visible size; OK ends the app. */
	@Test
	public void installFailureShowsLowMemoryDialog() throws Exception {
		// A plain file where the pack's directory must go prevents that directory from being
		// created, so the install fails.
		File blocker = new File(app.getFilesDir(), "Live/FXLive/Warm");
		blocker.getParentFile().mkdirs();
		assertTrue(blocker.createNewFile());
		// Counting before launching lets the test wait for exactly one new report instead of any
		// report.
		int before = reports();
		FirstLaunchActivity activity = launch();
		CustomAlertDialogNew dialog = activity.customAlertDialog;
		assertTrue(dialog.isShowing());
		// Runs pending main-looper work so the dialog's window and button have been laid out
		// before their sizes are read.
		shadowOf(Looper.getMainLooper()).idle();
		View ok = dialog.findViewById(R.id.alertOK);
		assertTrue(dialog.getWindow().getAttributes().width > 0);
		assertTrue(ok.getWidth() > 0 && ok.getHeight() > 0);
		assertEquals(View.INVISIBLE, activity.startEditing.getVisibility());
		// The report is sent in the background, so this polls up to 200 × 50 ms, about 10 s, for
		// the count to change.
		for (int i = 0; i < 200 && reports() == before; i++)
			Thread.sleep(50);
		assertEquals(before + 1, reports());
		ok.performClick();
		assertTrue(activity.isFinishing());
	}

	/** With exactly the 5 MB margin free, no room is left for the pack, so the install does not start. */
	@Test
	public void noRoomForThePackShowsLowMemoryDialog() throws Exception {
		// 1280 blocks × 4096 bytes = 5 MiB, exactly the margin, leaving zero bytes for the pack.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1280, 1280, 1280);
		FirstLaunchActivity activity = launch();
		assertTrue(activity.customAlertDialog.isShowing());
		assertEquals(View.INVISIBLE, activity.startEditing.getVisibility());
		assertFalse(new File(app.getFilesDir(), "Live/FXLive/Warm/Amber/script.txt").exists());
	}

	/** The number of low-memory reports the stand-in server has stored. */
	private static int reports() throws Exception {
		// The relative path resolves against the test's working directory; a missing file counts
		// as zero reports.
		File state = new File("target/shop-data/state.json");
		return state.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(state.toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("lowMemoryReports").size() : 0;
	}

	/** The start button opens registration; a picked address is stored and registered, and the home screen opens. */
	@Test
	public void registrationOpensHome() throws Exception {
		FirstLaunchActivity first = launch();
		first.startEditing.performClick();
		Intent toRegister = shadowOf(first).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

		// A unique address per run keeps a profile stored by an earlier run from satisfying the
		// server check below.
		String email = "user" + System.nanoTime() + "@example.com";
		shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		ListView list = register.findViewById(R.id.email_listview);
		// populateItems makes the ListView build its rows from the adapter, so performItemClick(0)
		// picks the single added account.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertEquals(email, ((EditText) register.findViewById(R.id.different_email_address)).getText().toString());
		register.findViewById(R.id.register_start).performClick();

		SharedPreferences online = app.getSharedPreferences("Shared_pref_online", 0);
		assertEquals(email, online.getString("RegisteredEmail", null));
		// getNextStartedService removes services in start order: AppRegisterService must come
		// first, then ShopRefreshService.
		Intent toService = shadowOf(register).getNextStartedService();
		assertEquals(AppRegisterService.class.getName(), toService.getComponent().getClassName());
		assertEquals(ShopRefreshService.class.getName(), shadowOf(register).getNextStartedService().getComponent().getClassName());
		// The shadow only records the start; handleIntent runs the service's work synchronously so
		// the registered flag can be checked right after.
		Robolectric.buildIntentService(AppRegisterService.class, toService).create().handleIntent();
		assertTrue(online.getBoolean(StaticVariables.IS_REGISTERED, false));
		// The "\\A" delimiter makes the Scanner return the whole response as one token.
		try (Scanner profile = new Scanner(new URL(StaticVariables.getShopBaseUrl() + "profile?id=" + email).openStream())) {
			assertTrue(profile.useDelimiter("\\A").next().contains("\"registered\":true"));
		}

		assertTrue(register.isFinishing());
		// Feeds RegisterActivity's result code back to FirstLaunchActivity, which must then start
		// StartActivity and finish itself.
		shadowOf(first).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
		assertEquals(StartActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	/** An invalid typed address gives a toast and the screen stays, storing nothing. */
	@Test
	public void invalidEmailStays() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.different_email_address)).setText("user@example");
		register.findViewById(R.id.register_start).performClick();
		assertEquals(app.getString(R.string.not_valid_email), ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		assertFalse(app.getSharedPreferences("Shared_pref_online", 0).contains("RegisteredEmail"));
		assertTrue(shadowOf(register).getNextStartedService() == null);
	}

	/** A later launch starts the shop refresh and opens the home screen at once. */
	@Test
	public void laterLaunchOpensHome() {
		// commit() writes synchronously, so the flag is in place before the activity reads it
		// during setup.
		app.getSharedPreferences("StartActivity_launcher", 0).edit().putBoolean("firstTimeLaunch", false).commit();
		FirstLaunchActivity first = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
		assertEquals(ShopRefreshService.class.getName(), shadowOf(first).getNextStartedService().getComponent().getClassName());
		assertEquals(StartActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	/** After the first launch, the home screen's control opens the camera, which takes the back camera; the camera's exit reuses the home screen. */
	@Test
	public void homeOpensCamera() throws Exception {
		// The full first launch runs first, so the home screen and camera start from an installed
		// state.
		launch();
		CameraInfo back = new CameraInfo();
		back.facing = CameraInfo.CAMERA_FACING_BACK;
		// Only one camera, back-facing at id 0, is registered, so an opened id of 0 shows the back
		// camera was chosen.
		ShadowCamera.addCameraInfo(0, back);
		StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
		home.findViewById(R.id.start_camera).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(CameraWorkspace.class.getName(), started.getComponent().getClassName());
		CameraWorkspace camera = Robolectric.buildActivity(CameraWorkspace.class, started).setup().get();
		assertFalse(camera.isFinishing());
		assertTrue(camera.mPreview != null);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The manifest's singleTask launch mode is what lets the camera's exit bring back the
		// existing home screen instead of a new one.
		ActivityInfo info = home.getPackageManager().getActivityInfo(home.getComponentName(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
	}
}
