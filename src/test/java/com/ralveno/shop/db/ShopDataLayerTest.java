package com.ralveno.shop.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.ralveno.paid.shop.provider.FeedContract;
import com.ralveno.response.ShopEntity;
import com.ralveno.utils.DownloadUtils;
import com.ralveno.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The shop database (FeedProvider through ShopDbPersister) and the pack install helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDataLayerTest {

	private Context context;
	private ShopDbPersister persister;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		persister = new ShopDbPersister(context);
	}

	/** PersistRows: insert new packs, update newer ones (install state kept), keep same-dated ones, delete vanished ones. */
	@Test
	public void persistRowsInsertsUpdatesAndDeletes() throws Exception {
		insertRow("newer", "Old", "01/01/2015 10:00:00", "YES");
		insertRow("same", "Kept", "01/02/2015 10:00:00", "NO");
		insertRow("undated", null, null, "YES");
		insertRow("vanished", "Gone", "01/01/2015 10:00:00", "NO");

		assertTrue(persister.PersistRows("{\"entities\":[" + entity("newer", "New", "01/02/2015 10:00:00") + ","
				+ entity("same", "Changed", "01/02/2015 10:00:00") + "," + entity("undated", "Filled", "01/02/2015 10:00:00")
				+ "," + entity("added", "Added", "01/02/2015 10:00:00") + "]}"));

		assertEquals("New|YES", row("newer"));
		assertEquals("Kept|NO", row("same"));
		assertEquals("Filled|YES", row("undated"));
		assertEquals("Added|NO", row("added"));
		assertNull(row("vanished"));
		ShopEntity added = persister.getShopEntity("ADDED");
		assertEquals("a.png", added.getThumbnails().get(0).getThumbnailUrl());
		assertEquals("b", added.getThumbnails().get(1).getThumbnailName());
		assertEquals(3, added.getSortOrder());
		assertNull(persister.getShopEntity("vanished"));

		// A bad date abandons the whole sync: nothing is written.
		try {
			persister.PersistRows("{\"entities\":[" + entity("newer", "Bad", "2015-02-01") + "]}");
			throw new AssertionError("no ParseException");
		} catch (ParseException expected) {
		}
		assertEquals("New|YES", row("newer"));
		assertEquals("Added|NO", row("added"));
	}

	/** The install flags: a missing pack gets a minimal installed row; only existing rows go to NO or PROGRESS. */
	@Test
	public void installFlagsFollowTheRowRules() throws Exception {
		assertFalse(persister.UpdateInstallingStatus("p1"));
		assertFalse(persister.UpdateUnInstalledStatus("p1"));
		assertNull(row("p1"));

		assertTrue(persister.UpdateInstalledStatus("p1"));
		assertEquals("null|YES", row("p1"));
		assertTrue(persister.UpdateInstallingStatus("p1"));
		assertEquals("null|PROGRESS", row("p1"));
		assertTrue(persister.UpdateUnInstalledStatus("p1"));
		assertEquals("null|NO", row("p1"));

		// Selection arguments travel as parameters: a quote in an id is just a character.
		assertTrue(persister.UpdateInstalledStatus("it's"));
		assertEquals("null|YES", row("it's"));
		insertRow("p1", "Twin", null, "NO");
		assertFalse(persister.UpdateInstalledStatus("p1"));
	}

	/** FileUtils.Install unzips a pack into the files folder; unInstall removes it and marks it not installed. */
	@Test
	public void installAndUnInstallAPack() throws Exception {
		File zip = packZip("camera_test", "Live/FXLive/Test/");
		assertNull(FileUtils.Install(zip.getPath(), context));
		File packXml = new File(context.getFilesDir(), "Live/FXLive/Test/pack.xml");
		assertTrue(packXml.exists());
		assertTrue(new File(context.getFilesDir(), "Live/FXLive/Test/Child/script.txt").exists());
		persister.UpdateInstalledStatus("camera_test");

		assertNull(FileUtils.unInstall("camera_test", context, true));
		assertFalse(packXml.getParentFile().exists());
		assertTrue(new File(context.getFilesDir(), "Live/FXLive").exists());
		assertEquals("null|NO", row("camera_test"));

		assertNotNull(FileUtils.Install(new File(context.getCacheDir(), "none.zip").getPath(), context));
		assertNotNull(FileUtils.Install(packZip("evil", "../").getPath(), context));
		assertFalse(new File(context.getFilesDir().getParentFile(), "pack.xml").exists());
	}

	/** DownloadUtils: the DownloadManager's completion installs the pack; a failed download marks it not installed. */
	@Test
	public void downloadViaManagerInstallsOnCompletion() throws Exception {
		persister.PersistRows("{\"entities\":[" + entity("camera_test", "Test", "01/02/2015 10:00:00") + "]}");
		persister.UpdateInstallingStatus("camera_test");
		File dest = new File(context.getExternalCacheDir(), "camera_test.zip");
		ShopEntity entity = persister.getShopEntity("camera_test");

		DownloadUtils.downloadViaManager("http://127.0.0.1:1/packs/camera_test", "Test", "file://" + dest, context, entity);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = lastDownloadId(manager);
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		assertEquals("file://" + dest, shadowOf(request).getDestination().toString());

		// The host's part: the download lands and DownloadManager reports it.
		packZip("camera_test", "Live/FXLive/Test/").renameTo(dest);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		complete(id);
		waitForRow("camera_test", "Test|YES");
		assertTrue(new File(context.getFilesDir(), "Live/FXLive/Test/pack.xml").exists());

		DownloadUtils.downloadViaManager("http://127.0.0.1:1/packs/camera_test", "Test", "file://" + dest, context, entity);
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		shadowOf(shadowOf(manager).getRequest(lastDownloadId(manager))).setStatus(DownloadManager.STATUS_FAILED);
		complete(lastDownloadId(manager));
		waitForRow("camera_test", "Test|NO");
	}

	// ------------------------------------------------------------------ helpers

	private static long lastDownloadId(DownloadManager manager) {
		Cursor c = manager.query(new DownloadManager.Query());
		long id = -1;
		while (c.moveToNext())
			id = Math.max(id, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
		c.close();
		return id;
	}

	private void complete(long id) {
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForRow(String packId, String expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!expected.equals(row(packId)) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(expected, row(packId));
	}

	private static String entity(String packId, String title, String modified) {
		return "{\"packId\":\"" + packId + "\",\"type\":\"Camera\",\"title\":\"" + title + "\",\"price\":\"0\","
				+ "\"modifiedDate\":\"" + modified + "\",\"sortOrder\":3,\"thumbnails\":[{\"thumbnailUrl\":\"a.png\","
				+ "\"thumbnailName\":\"a\"},{\"thumbnailUrl\":\"b.png\",\"thumbnailName\":\"b\"}],"
				+ "\"results\":[{\"resultUrl\":\"r.png\",\"resultName\":\"r\"}]}";
	}

	private void insertRow(String packId, String title, String modified, String installed) {
		ContentValues values = new ContentValues();
		values.put("pack_id", packId);
		values.put("title", title);
		values.put("modified_date", modified);
		values.put("installed", installed);
		context.getContentResolver().insert(FeedContract.Shop.CONTENT_URI, values);
	}

	/** "title|installed" of the pack's row, or null when it has none. */
	private String row(String packId) {
		Cursor c = context.getContentResolver().query(FeedContract.Shop.CONTENT_URI,
				new String[] {"title", "installed"}, "pack_id = ?", new String[] {packId}, null);
		try {
			return c.moveToFirst() ? c.getString(0) + "|" + c.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/** A pack zip whose entries lie under folder: pack.xml carrying packId and one effect script. */
	private File packZip(String packId, String folder) throws Exception {
		File zip = new File(context.getCacheDir(), packId + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(folder + "pack.xml"));
			out.write(("<pack><pack_id>" + packId + "</pack_id><onclick><is_locked>false</is_locked></onclick></pack>").getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry(folder + "Child/script.txt"));
			out.write("{}".getBytes("UTF-8"));
		}
		return zip;
	}
}
