package com.ralveno.shop.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralveno.paid.shop.provider.FeedContract;
import com.ralveno.response.ShopEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;

/**
 * The shop database (FeedProvider through ShopDbPersister): the rules of its sync and install flags.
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

	/** A feed that lists a new pack twice gives it one row, which the install flags can then change. */
	@Test
	public void persistRowsInsertsAPackListedTwiceOnce() throws Exception {
		assertTrue(persister.PersistRows("{\"entities\":[" + entity("twice", "First", "01/02/2015 10:00:00") + ","
				+ entity("twice", "Second", "01/02/2015 10:00:00") + "]}"));

		assertEquals("Second|NO", row("twice"));
		assertTrue(persister.UpdateInstalledStatus("twice"));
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

	// ------------------------------------------------------------------ helpers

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
}
