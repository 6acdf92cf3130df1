/*
 * Serves a single SQLite table through the ContentProvider calls. Every URI maps to the shop
 * table, whatever its path. Each write notifies observers of the URI it was given, and query
 * registers that same URI on its cursor, so open cursors learn of changes. applyBatch wraps the
 * provider's own insert, update and delete calls in one transaction.
 */
package com.ralveno.paid.shop.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Keeps the shop's packs in SQLite for ShopDbPersister and the shop lists. Selections and their
 * arguments are handed to SQLite as they come, so values always travel as parameters.
 */
public class FeedProvider extends ContentProvider {

	private static final String DATABASE_NAME = "shop.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which does nothing, so a new column
	 * would never be added.
	 */
	private static final int DATABASE_VERSION = 1;

	private ShopDatabase database;

	@Override
	public boolean onCreate() {
		// Creating the helper does not open the file. SQLiteOpenHelper opens it, and runs onCreate
		// once, on the first getReadableDatabase or getWritableDatabase.
		database = new ShopDatabase(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// The same directory type for any URI, even one ending in a row id.
		return "vnd.android.cursor.dir/vnd.ralveno.shop";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI only picks the notification target. Row selection comes only from selection and
		// selectionArgs, so for example a URI ending in /5 still returns every row unless the
		// selection narrows it.
		Cursor cursor = database.getReadableDatabase().query(FeedContract.Shop.TABLE_NAME, projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insertOrThrow raises SQLException on a failed insert, such as a constraint error,
		// instead of returning -1.
		long id = database.getWritableDatabase().insertOrThrow(FeedContract.Shop.TABLE_NAME, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(FeedContract.Shop.CONTENT_URI, Long.toString(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Observers are notified even when no row matched and count is 0.
		int count = database.getWritableDatabase().update(FeedContract.Shop.TABLE_NAME, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().delete(FeedContract.Shop.TABLE_NAME, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** Applies the whole batch in one transaction: all of it or nothing. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// This is the same database object that insert, update and delete obtain from the helper,
		// so their writes during the batch fall inside this transaction.
		SQLiteDatabase db = database.getWritableDatabase();
		db.beginTransaction();
		try {
			// Runs each operation through this provider's own insert, update or delete.
			ContentProviderResult[] results = super.applyBatch(operations);
			// Only marked successful when every operation returned. An exception skips this line.
			db.setTransactionSuccessful();
			return results;
		} finally {
			// Without setTransactionSuccessful, endTransaction rolls back the whole batch.
			db.endTransaction();
		}
	}

	static class ShopDatabase extends SQLiteOpenHelper {

		ShopDatabase(android.content.Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file is first created. All columns but _ID and sort_order are
			// TEXT, so prices, dates and flags are stored as strings.
			db.execSQL("CREATE TABLE " + FeedContract.Shop.TABLE_NAME + " ("
					+ FeedContract.Shop._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "pack_id TEXT,"
					+ "type TEXT,"
					+ "title TEXT,"
					+ "description TEXT,"
					+ "price TEXT,"
					+ "discount TEXT,"
					+ "download_date TEXT,"
					+ "modified_date TEXT,"
					+ "installed TEXT,"
					+ "icon_address TEXT,"
					+ "thumbnail_urls TEXT,"
					+ "thumbnail_names TEXT,"
					+ "result_urls TEXT,"
					+ "result_names TEXT,"
					+ "cover_url TEXT,"
					+ "sample_pack_url TEXT,"
					+ "final_pack_url TEXT,"
					+ "sort_order INTEGER,"
					+ "compatibility TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only one.
		}
	}
}
