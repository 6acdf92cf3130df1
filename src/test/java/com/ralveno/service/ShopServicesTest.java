/*
 * Runs the shop's intent services and the pack download task inside Robolectric against the shop
 * server at StaticVariables.getShopBaseUrl(), and checks their effects where the app keeps them.
 * Intent services run synchronously through handleIntent. The download task is waited on by idling
 * the main looper until its callback answers. Results are read from cache and files folder files,
 * the "Shared_pref_online" preferences, the shop content provider, and the server's state file.
 */
package com.ralveno.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.ralveno.commons.asynctask.DownloadWithNotifier;
import com.ralveno.constants.StaticVariables;
import com.ralveno.coupons.CouponMaster;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.paid.shop.provider.FeedContract;
import com.ralveno.response.ShopEntityWrapper;
import com.ralveno.shop.response.ProfileResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The shop's services and background downloads, run as Android runs them against the stand-in shop
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopServicesTest {

	private Context context;
	/**
	 * The preferences file the services write their flags and times to; the tests read and set it
	 * directly.
	 */
	private SharedPreferences online;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		online = context.getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
	}

	/** The first run fills the cache files, a later run writes the database. */
	@Test
	public void shopRefreshServiceCachesThenSyncsAndHandlesTrendingPacks() throws Exception {
		// Three pack folders exist before the first refresh: two locked, one not. After it, the
		// asserts expect Retro's folder gone while Vintage and Mono remain.
		writePackXml("Vintage", "camera_vintage", true);
		writePackXml("Retro", "camera_retro", true);
		writePackXml("Mono", "camera_mono", false);
		Intent intent = new Intent(context, ShopRefreshService.class);

		// create() then handleIntent() runs the service's work on the test thread, so its results
		// are in place when the call returns.
		Robolectric.buildIntentService(ShopRefreshService.class, intent).create().handleIntent();

		ShopEntityWrapper cached = new JsonParser<ShopEntityWrapper>()
				.DeSerialize(cacheFile("shop-details-cached.txt").getPath(), ShopEntityWrapper.class);
		assertTrue(cached.getEntities().length > 0);
		// The first run only fills cache files, so the provider must still be empty.
		assertEquals(0, rows(null).size());
		for (String name : new String[] {"sticker-data-cached.txt", "quotes-data-cached.txt",
				"camera-data-cached.txt", "overlay-data-cached.txt", "update-data-cached.txt"})
			assertTrue(name, cacheFile(name).length() > 0);
		assertTrue(online.getLong("lastDynamicRefreshTime", 0) > 0);
		assertTrue(installed("Sepia/pack.xml"));
		assertTrue(installed("Vintage/pack.xml"));
		assertFalse(installed("Retro"));
		assertTrue(installed("Mono/pack.xml"));

		// A later run: a stored pack with an older date is updated, a vanished one deleted, new ones inserted.
		online.edit().putString("First_time_refresh", "NO").apply();
		// Both rows carry an older date: camera_warm is a pack the server lists, while gone_pack
		// is one it does not.
		insertRow("camera_warm", "Old title", "01/01/2014 10:00:00", "YES");
		insertRow("gone_pack", "Gone", "01/01/2014 10:00:00", "NO");

		Robolectric.buildIntentService(ShopRefreshService.class, intent).create().handleIntent();

		Map<String, String[]> rows = rows(null);
		// One row per server entity: gone_pack has been deleted, and each listed pack is present
		// once.
		assertEquals(cached.getEntities().length, rows.size());
		// The title is refreshed from the server while the installed flag "YES" is kept;
		// camera_sepia arrives as a new row marked "NO".
		assertEquals("Warm", rows.get("camera_warm")[0]);
		assertEquals("YES", rows.get("camera_warm")[1]);
		assertEquals("NO", rows.get("camera_sepia")[1]);
		assertFalse(rows.containsKey("gone_pack"));
	}

	/** A returning user without an e-mail gets a made-up one, the server hears of the visit. */
	@Test
	public void returningUserServiceReportsTheVisit() throws Exception {
		Intent intent = new Intent(context, ReturningUserService.class);
		// The extra ends up in the server's state with "-Paid" appended.
		intent.putExtra("returnedTo", "CameraWorkspace");

		Robolectric.buildIntentService(ReturningUserService.class, intent).create().handleIntent();

		String email = online.getString("RegisteredEmail", "none");
		// Any prefix, a hyphen, 16 letters or digits, then the fixed domain; without a stored
		// e-mail the service must make one of this form.
		assertTrue(email, email.matches(".*-[A-Za-z0-9]{16}@farzi-mail\\.com"));
		assertTrue(online.getLong("lastOpenedTime", 0) > 0);
		String state = serverState();
		assertTrue(state.contains(email));
		assertTrue(state.contains("CameraWorkspace-Paid"));
	}

	/** The coupon removes ads and caches a 1500-coin profile where the shop screens read it. */
	@Test
	public void couponCachesTheProfileInTheCacheFolder() throws Exception {
		// This code must succeed and cache the profile; any other code, such as "other" below,
		// must fail.
		assertTrue(new CouponMaster().ApplyCoupon("adRemover_1500coins_2015", context));

		assertTrue(online.getBoolean("addRemoved", false));
		ProfileResponse profile = new JsonParser<ProfileResponse>()
				.DeSerialize(cacheFile("profile-data-cached.txt").getPath(), ProfileResponse.class);
		assertEquals(1500, profile.getProfile().getCoinBalance());
		assertFalse(new CouponMaster().ApplyCoupon("other", context));
	}

	/** Downloads and installs a pack with DownloadWithNotifier under notification id; its answer. */
	private String downloadWithNotifier(String title, int id, String packId) throws Exception {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentTitle(title).setSmallIcon(android.R.drawable.stat_sys_download);
		// "pending" is a value distinct from both answers, null on failure and the zip path on
		// success, so waitFor can tell when the callback has run.
		final AtomicReference<String> result = new AtomicReference<String>("pending");
		// The folder is passed with a trailing slash; the zip lands there as <packId>.zip.
		DownloadWithNotifier task = new DownloadWithNotifier(r -> result.set(r), context.getCacheDir() + "/",
				manager, builder, id, packId, context);
		// Makes the task unpack the zip into the packs folder after downloading it.
		task.setInstall(true);

		task.execute(StaticVariables.getShopBaseUrl() + "packs/" + packId + "?type=finalPack");
		// The answer arrives through the task's callback on the main thread, which only runs while
		// waitFor idles the main looper.
		waitFor(() -> !"pending".equals(result.get()));
		return result.get();
	}

	/** A pack zip downloads with a progress notification, installs and is marked installed. */
	@Test
	public void downloadWithNotifierInstallsThePack() throws Exception {
		String result = downloadWithNotifier("Sepia", 7, "camera_sepia");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The answer is the downloaded zip's path, and the pack's files and provider row show it
		// installed.
		assertEquals(context.getCacheDir() + "/camera_sepia.zip", result);
		assertTrue(installed("Sepia/Tone/pack.xml"));
		assertEquals("YES", rows("camera_sepia").get("camera_sepia")[1]);
		// The notification posted under the id the task was given must end with this text.
		assertEquals("Download complete", shadowOf(shadowOf(manager).getNotification(7)).getContentText());
	}

	/** A pack that fails to download is marked not installed again, not left installing. */
	@Test
	public void downloadWithNotifierFailureLeavesThePackNotInstalled() throws Exception {
		// A row must exist so the test can check its installed flag after the failed download.
		insertRow("camera_gone", "Gone", "2015-01-01", "NO");
		String result = downloadWithNotifier("Gone", 8, "camera_gone");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A failed download answers null.
		assertTrue(result == null);
		assertEquals("NO", rows("camera_gone").get("camera_gone")[1]);
		assertEquals("Download Failed", shadowOf(shadowOf(manager).getNotification(8)).getContentText());
	}

	// ------------------------------------------------------------------ helpers

	private void writePackXml(String folder, String packId, boolean locked) throws Exception {
		// A minimal pack.xml with only pack_id and the lock flag; mkdirs creates Live/FXLive as
		// needed.
		File dir = new File(context.getFilesDir(), "Live/FXLive/" + folder);
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, "pack.xml"))) {
			out.write("<pack><pack_id>" + packId + "</pack_id><onclick><is_locked>" + locked
					+ "</is_locked></onclick></pack>");
		}
	}

	private boolean installed(String path) {
		return new File(context.getFilesDir(), "Live/FXLive/" + path).exists();
	}

	private File cacheFile(String name) {
		return new File(context.getCacheDir(), name);
	}

	private void insertRow(String packId, String title, String modified, String installed) {
		ContentValues values = new ContentValues();
		values.put("pack_id", packId);
		values.put("title", title);
		values.put("modified_date", modified);
		values.put("installed", installed);
		// Inserts through the content resolver, so the row goes through the same provider the
		// services use.
		context.getContentResolver().insert(FeedContract.Shop.CONTENT_URI, values);
	}

	/** pack_id -> {title, installed} of every row, or of packId's. */
	private Map<String, String[]> rows(String packId) {
		Map<String, String[]> rows = new java.util.HashMap<String, String[]>();
		// A null packId passes no selection and returns every row; otherwise only that pack's
		// rows. A repeated pack_id keeps its last row in the map.
		Cursor c = context.getContentResolver().query(FeedContract.Shop.CONTENT_URI,
				new String[] {"pack_id", "title", "installed"}, packId == null ? null : "pack_id = ?",
				packId == null ? null : new String[] {packId}, null);
		while (c.moveToNext())
			rows.put(c.getString(0), new String[] {c.getString(1), c.getString(2)});
		c.close();
		return rows;
	}

	/** What the stand-in server keeps about its users. */
	private static String serverState() throws Exception {
		// A path relative to the working directory, where the server keeps its users' records.
		return new String(Files.readAllBytes(new File("target/shop-data/state.json").toPath()), "UTF-8");
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks first, so an answer already there costs no wait. Each round idles the main looper
		// to run posted callbacks, then sleeps 20 ms to let background work go on, and fails with
		// "timed out" after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
