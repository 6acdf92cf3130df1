package com.ralveno.paid.shop.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The shop database as FeedProvider offers it: one table, "shop", one row per pack.
 */
public class FeedContract {

	public static final String CONTENT_AUTHORITY = "com.ralveno.paid.shop";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	/** The packs of the shop, keyed by pack_id. The code names the columns as literals. */
	public static class Shop implements BaseColumns {
		public static final String TABLE_NAME = "shop";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
	}
}
