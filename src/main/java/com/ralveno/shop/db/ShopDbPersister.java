/*
 * Keeps a content-provider table of shop packs in step with a JSON feed and tracks each pack's
 * install state. PersistRows deserializes the feed and walks every stored row once. For each row
 * it queues an update, a delete or nothing by comparing modified dates, then queues inserts for
 * the feed packs left over and applies everything as one batch. The three status methods look a
 * pack up by pack_id and change only its installed column to YES, NO or PROGRESS. getShopEntity
 * and getInstalledPackIdList read rows back through the same projection, and all methods share the
 * resolver taken in the constructor and the column indices that mirror PROJECTION.
 */
package com.ralveno.shop.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.paid.shop.provider.FeedContract;
import com.ralveno.response.ShopEntity;
import com.ralveno.response.ShopEntityWrapper;
import com.ralveno.utils.NetworkUtils;
import com.ralveno.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShopDbPersister {
	/**
	 * Tag for Log calls; the null-pointer handler in PersistRows appends a label to it, so that
	 * one log line carries a longer tag.
	 */
	private String TAG = "ShopDbPersister";
	/**
	 * Columns read by every query in this class. The COLUMN_ constants below are positions in this
	 * array, so adding, removing or reordering a name means renumbering them; for example, index 8
	 * must stay modified_date for the date comparison in PersistRows to read the right value.
	 */
	private static final String[] PROJECTION = new String[]{
        "_id",
        "pack_id",
        "type",
        "title",
        "description",
        "price",
        "discount",
        "download_date",
        "modified_date",
        "installed",
        "icon_address",
        "thumbnail_urls",
        "thumbnail_names",
        "result_urls",
        "result_names",
        "cover_url",
        "sample_pack_url",
        "final_pack_url",
        "sort_order",
        "compatibility"
    };
	
	/**
	 * Cursor indices into PROJECTION, valid only for cursors queried with PROJECTION.
	 */
	public static final int COLUMN_ID = 0;
	public static final int COLUMN_PACK_ID = 1;
	public static final int COLUMN_PACK_TYPE = 2;
	public static final int COLUMN_PACK_TITLE = 3;
	public static final int COLUMN_PACK_DESCRIPTION = 4;
	public static final int COLUMN_PACK_PRICE = 5;
	public static final int COLUMN_PACK_DISCOUNT = 6;
	public static final int COLUMN_PACK_DOWNLOAD_DATE = 7;
	public static final int COLUMN_PACK_MODIFIED_DATE = 8;
	public static final int COLUMN_PACK_INSTALLED = 9;
	public static final int COLUMN_PACK_ICON = 10;
	public static final int COLUMN_PACK_THUMBNAIL_URLS = 11;
	public static final int COLUMN_PACK_THUMBNAIL_NAMES = 12;
	public static final int COLUMN_PACK_RESULT_URLS = 13;
	public static final int COLUMN_PACK_RESULT_NAMES = 14;
	public static final int COLUMN_PACK_COVER = 15;
	public static final int COLUMN_PACK_SAMPLE = 16;
	public static final int COLUMN_PACK_FINAL = 17;
	public static final int COLUMN_PACK_SORTORDER = 18;
	public static final int COLUMN_PACK_COMPATIBILITY = 19;
	

	/**
	 * Taken once from the context; every query and applyBatch call in this class goes through this
	 * resolver.
	 */
	public ContentResolver mContentResolver;
    public Context mContext;
	
	public ShopDbPersister(Context context)
	{
		mContext = context;
		mContentResolver = context.getContentResolver();
	}

	/**
	 * Syncs the table with the feed in jsonStr and returns true once the batch is applied. Writes
	 * happen only in applyBatch, so a ParseException or other exception thrown while the batch is
	 * being built leaves the table as it was.
	 */
	public boolean PersistRows(String jsonStr) throws ParseException, RemoteException, OperationApplicationException, HDException
	{
		ShopEntityWrapper shopEntityWrapper;
		shopEntityWrapper = new NetworkUtils<ShopEntityWrapper>().DeSerializeJson(jsonStr, ShopEntityWrapper.class);	
		ShopEntity[] shopEntities;
	    
	    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		// Feed packs keyed by pack id, so a pack id listed twice keeps its last listing. Stored
		// rows take their pack out of this map as the cursor loop meets them, so whatever remains
		// afterwards has no row yet.
		HashMap<String, ShopEntity> entryMap = new HashMap<String, ShopEntity>();
		try
		{
			shopEntities = shopEntityWrapper.getEntities();
		
			for (ShopEntity e : shopEntities)
			{
	            entryMap.put(e.getPackId(), e);
	        }
		}
		 catch (NullPointerException e) { 
			 Log.i(TAG+"Shop entities json = " , jsonStr);
			 e.printStackTrace();
		    }

		Uri uri = FeedContract.Shop.CONTENT_URI; // Get all entries
	    Cursor c = mContentResolver.query(uri, PROJECTION, null, null, null);
	    

	    // Each stored row takes one of four paths. If it has no stored date but is in the feed, it
	    // gets a full update. If the feed date is newer, it also gets a full update. If the feed
	    // date is equal or older, it is left alone. If the feed does not list it, it is deleted.
	    // The first three paths take the pack out of the map so it is not inserted again.
	    while (c.moveToNext()) 
	    {
	    	int id = -1;
	    	String packId = null;
	    	String modifiedDateCursor = null;
	    	
	    	id = c.getInt(COLUMN_ID);
	    	packId = c.getString(COLUMN_PACK_ID);
	    	modifiedDateCursor = c.getString(COLUMN_PACK_MODIFIED_DATE);

	    	ShopEntity match = entryMap.get(packId);

	    	// A row with no modified date cannot be compared, so it is overwritten with the feed's
	    	// data outright.
	    	if((modifiedDateCursor == null) && (match != null))
	    	{
	    		ShopEntity e = entryMap.get(packId);
                // Update existing record with new information
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(FeedContract.Shop.CONTENT_URI);
                // Every feed column is set except installed, so a pack's install state survives a
                // refresh.
                builder.withSelection("pack_id = ?", new String[] {String.valueOf(packId)})
                .withValue("type", e.getType())
                .withValue("title", e.getTitle())
                .withValue("description", e.getDescription())
                .withValue("price", e.getPrice())
                .withValue("discount", e.getDiscount())
                .withValue("download_date", e.getDownloadDate())
                .withValue("modified_date", e.getModifiedDate())
                .withValue("thumbnail_urls", e.GetThumbnailUrls("|"))
                .withValue("thumbnail_names", e.GetThumbnailNames("|"))
                .withValue("icon_address", e.getIcon())
                .withValue("result_urls", e.GetResultUrls("|"))
                .withValue("result_names", e.GetResultNames("|"))
                .withValue("cover_url", e.getCover())
                .withValue("sample_pack_url", e.getPackSample())
                .withValue("final_pack_url", e.getPackFinal())
                .withValue("sort_order", e.getSortOrder())
                .withValue("compatibility", e.getCompatibility());
                batch.add(builder.build());

                // Remove updated pack(s) from hash map
                entryMap.remove(packId);

	    	}
	    	else
	    	{
	    		if(match != null) // Entry exists. Remove from entry map to prevent insert later.
	    		{
		    		// The stored and the feed date must both fit month/day/year followed by a
		    		// 24-hour time. A value that does not fit throws ParseException out of
		    		// PersistRows before anything is applied.
		    		DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss");
		    		Date modifiedDateFromCursor = dateFormatter.parse(modifiedDateCursor);
		    		Date modifiedDateFromWeb = dateFormatter.parse(match.getModifiedDate());
		    		
		    		// after is strict, so equal timestamps count as unchanged and fall to the else
		    		// branch without an update.
		    		if(modifiedDateFromWeb.after(modifiedDateFromCursor))	//update if website date is more recent
		    		{
	                    		ShopEntity e = entryMap.get(packId);
	
	                    		// Update existing record with new information
	                            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(FeedContract.Shop.CONTENT_URI);
	                            builder.withSelection("pack_id = ?", new String[] {String.valueOf(packId)})
	                            .withValue("type", e.getType())
	                            .withValue("title", e.getTitle())
	                            .withValue("description", e.getDescription())
	                            .withValue("price", e.getPrice())
	                            .withValue("discount", e.getDiscount())
	                            .withValue("download_date", e.getDownloadDate())
	                            .withValue("modified_date", e.getModifiedDate())
	                            .withValue("thumbnail_urls", e.GetThumbnailUrls("|"))
	                            .withValue("thumbnail_names", e.GetThumbnailNames("|"))
	                            .withValue("icon_address", e.getIcon())
	                            .withValue("result_urls", e.GetResultUrls("|"))
	                            .withValue("result_names", e.GetResultNames("|"))
	                            .withValue("cover_url", e.getCover())
	                            .withValue("sample_pack_url", e.getPackSample())
	                            .withValue("final_pack_url", e.getPackFinal())
	                            .withValue("sort_order", e.getSortOrder())
	                            .withValue("compatibility", e.getCompatibility());
	                            batch.add(builder.build());

	                            // Remove updated pack(s) from hash map
	                            entryMap.remove(packId);
		    		}
		    		else
		    		{
		    			entryMap.remove(packId);	//remove from entry map so that the item is not added to DB. The comparison is based on if
		    										//the modified date at the webserver is newer than the Db item.
		    		}
	    		}
	    		else
	    		{
	    			// Stored packs the feed no longer lists are deleted, whatever their installed
	    			// value.
	    			batch.add(ContentProviderOperation.newDelete(FeedContract.Shop.CONTENT_URI).
	    	        		withSelection("pack_id = ?", new String[] {packId}).build());    			
	    		}
	    	}
	    }
	  c.close();

	  // All the remaining entries are new, add them to the DB
	  for (ShopEntity listed : shopEntityWrapper.getEntities()) {
	        // Only packs still in the map reach this point, so packs already stored are never
	        // inserted twice. Taking each out of the map inserts a pack id listed twice once, with
	        // its last listing.
	        ShopEntity entry = entryMap.remove(listed.getPackId());
	        // New rows start with installed set to NO, the same value UpdateUnInstalledStatus
	        // writes; every other column comes from the feed.
	        if (entry != null) {
	            // add new record
	            batch.add(ContentProviderOperation.newInsert(FeedContract.Shop.CONTENT_URI)
	                    .withValue("pack_id", entry.getPackId())
	                    .withValue("type", entry.getType())
	                    .withValue("title", entry.getTitle())
	                    .withValue("description", entry.getDescription())
	                    .withValue("price", entry.getPrice())
	                    .withValue("discount", entry.getDiscount())
	                    .withValue("download_date", entry.getDownloadDate())
	                    .withValue("modified_date", entry.getModifiedDate())
	                    .withValue("thumbnail_urls", entry.GetThumbnailUrls("|"))
	                    .withValue("thumbnail_names", entry.GetThumbnailNames("|"))
	                    .withValue("icon_address", entry.getIcon())
	                    .withValue("result_urls", entry.GetResultUrls("|"))
	                    .withValue("result_names", entry.GetResultNames("|"))
	                    .withValue("cover_url", entry.getCover())
	                    .withValue("sample_pack_url", entry.getPackSample())
	                    .withValue("final_pack_url", entry.getPackFinal())
	                    .withValue("installed", "NO")
	                    .withValue("sort_order", entry.getSortOrder())
	                    .withValue("compatibility", entry.getCompatibility())
	                    .build());	            
	        }
	    }

	  long start = System.currentTimeMillis();
	  // The queued updates, deletes and inserts all go to the provider in one call, under the
	  // authority string that every write in this class uses.
	  mContentResolver.applyBatch("com.ralveno.paid.shop", batch); // Apply all changes
	  Log.i(TAG, "Time taken to apply batch = "+ (System.currentTimeMillis() - start));

	  return true;
	}
	
	/**
	 * Marks packId as installed and returns true when a write was applied. One matching row is
	 * updated to YES. With no matching row, a new row holding only pack_id and installed is
	 * inserted. More than one match or a null cursor writes nothing and returns false.
	 */
	public boolean UpdateInstalledStatus(String packId) throws RemoteException, OperationApplicationException 
	{
		boolean rowModified = false;
		
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		Uri uri = FeedContract.Shop.CONTENT_URI; 
	    Cursor c = mContentResolver.query(uri, PROJECTION, "pack_id = ?", new String[] {String.valueOf(packId)}, null);
		
	    if (c != null)
	    {
	    	if (c.getCount() > 0)
		    {
		    	if(c.getCount() > 1)	//something is wrong, don't update
		    	{
		    		rowModified = false;
		    	}
		    	else	//only one row exists, update this entry to installed
		    	{
		    		// Only the row count was needed, so the cursor is closed before the write.
		    		c.close();
		            batch.add(ContentProviderOperation.newUpdate(FeedContract.Shop.CONTENT_URI)
		            		.withSelection("pack_id = ?", new String[] {String.valueOf(packId)})
		            		.withValue("installed", "YES").build());

		    		long start = System.currentTimeMillis();
		    		mContentResolver.applyBatch("com.ralveno.paid.shop", batch); // Apply all changes
		    		rowModified = true;
		    		Log.i(TAG, "Time taken to update a row  = "+ (System.currentTimeMillis() - start));		    		
		    	}
		    }
		    else	//insert a new row if pack does not exist in database
		    {
		    	c.close();
		    	// This sparse row has a null modified_date, so the next PersistRows fills in every
		    	// feed column if the feed lists the pack, or deletes the row if it does not.
		    	batch.add(ContentProviderOperation.newInsert(FeedContract.Shop.CONTENT_URI)
		    			.withValue("pack_id", packId)
		    			.withValue("installed", "YES")
		    			.build());
		    	
		    	long start = System.currentTimeMillis();
	    		mContentResolver.applyBatch("com.ralveno.paid.shop", batch); // Apply all changes
	    		rowModified = true;
	    		Log.i(TAG, "Time taken to update a row  = "+ (System.currentTimeMillis() - start));
		    }
	    }
		return rowModified;
	}
	
	/**
	 * Sets installed to NO for the single row with this pack id and returns true. Unlike
	 * UpdateInstalledStatus, a missing pack is not inserted: zero rows, several rows or a null
	 * cursor all return false without writing.
	 */
	public boolean UpdateUnInstalledStatus(String packId) throws RemoteException, OperationApplicationException 
	{
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		boolean rowModified = false;
		
		Uri uri = FeedContract.Shop.CONTENT_URI;
	    Cursor c = mContentResolver.query(uri, PROJECTION, "pack_id=?", new String[] {String.valueOf(packId)}, null);
		
	    if(c == null)
	    {
	    	rowModified = false;
	    }
	    else if (c.getCount() > 0)
	    {	
	    	if(c.getCount() > 1)	//found more than one row, don't update
	    	{
	    		rowModified = false;
	    	}
	    	else	//found one row, update installed status to no
	    	{
	    		// The count alone decided the branch, so the cursor is released before the batch
	    		// runs.
	    		c.close();
	            batch.add(ContentProviderOperation.newUpdate(FeedContract.Shop.CONTENT_URI)
	            	.withSelection("pack_id = ?", new String[] {String.valueOf(packId)})
	            	.withValue("installed", "NO").build());

	    		long start = System.currentTimeMillis();
	    		mContentResolver.applyBatch("com.ralveno.paid.shop", batch);
	    		Log.i(TAG, "Time taken to update a row  = "+ (System.currentTimeMillis() - start));	    		
	    		rowModified = true;
	    	}	  
	    }
	    else
	    {
	    	rowModified = false;
	    	c.close();	    	
	    }
		return rowModified;
	}
	
	/**
	 * Uses the same lookup and return rules as UpdateUnInstalledStatus but writes PROGRESS.
	 * getInstalledPackIdList counts only YES, so a pack in this state is not listed as installed.
	 */
	public boolean UpdateInstallingStatus(String packId) throws RemoteException, OperationApplicationException 
	{
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		boolean rowModified = false;
		
		Uri uri = FeedContract.Shop.CONTENT_URI;
	    Cursor c = mContentResolver.query(uri, PROJECTION, "pack_id=?", new String[] {String.valueOf(packId)}, null);

	    
	    if(c == null)
	    {
	    	rowModified = false;
	    }
	    else if (c.getCount() > 0)
	    {	
	    	if(c.getCount() > 1)	//found more than one row, don't update
	    	{
	    		rowModified = false;
	    	}
	    	else	//found one row, update Installing status 
	    	{
	    		Log.i(TAG, "Found one pack ID in DB,now updating the Installing status");
	    		c.close();
	            batch.add(ContentProviderOperation.newUpdate(FeedContract.Shop.CONTENT_URI)
	            	.withSelection("pack_id = ?", new String[] {String.valueOf(packId)})
	            	.withValue("installed", "PROGRESS").build());

	    		long start = System.currentTimeMillis();
	    		mContentResolver.applyBatch("com.ralveno.paid.shop", batch);
	    		Log.i(TAG, "Time taken to update a row  = "+ (System.currentTimeMillis() - start));	    		
	    		rowModified = true;
	    	}	  
	    }
	    else
	    {
	    	rowModified = false;
	    	Log.i(TAG, "no entry found so Installing status cannot be changed");
	    	c.close();
	    }
		return rowModified;
	}
	
	/**
	 * Scans every row rather than filtering in the query, matching pack_id while ignoring case. A
	 * request that differs from the stored id only in letter case still finds it. The first match
	 * is copied into a new ShopEntity and returned; with no match the result is null.
	 */
	public ShopEntity getShopEntity(String inPackId)
	{
		Uri uri = FeedContract.Shop.CONTENT_URI;
	    Cursor c = mContentResolver.query(uri, PROJECTION, null, null, null);
	    
	    String packId = null;
	    ShopEntity data = new ShopEntity();
	 
	    while (c.moveToNext()) 
	    {
	    	packId = c.getString(COLUMN_PACK_ID);
	    	
	    	boolean foundPack = packId.equalsIgnoreCase(inPackId);	    	
	    	if(foundPack)
	    	{
			    data.setPackId(c.getString(COLUMN_PACK_ID));
			    data.setType(c.getString(COLUMN_PACK_TYPE));
			    data.setTitle(c.getString(COLUMN_PACK_TITLE));
			    data.setDescription(c.getString(COLUMN_PACK_DESCRIPTION));
			    data.setPrice(c.getString(COLUMN_PACK_PRICE));
			    data.setDiscount(c.getString(COLUMN_PACK_DISCOUNT));
			    data.setDownloadDate(c.getString(COLUMN_PACK_DOWNLOAD_DATE));
			    data.setModifiedDate(c.getString(COLUMN_PACK_MODIFIED_DATE));
			    data.setInstalled(c.getString(COLUMN_PACK_INSTALLED));
			    // PersistRows stored these lists joined with the | separator, so they are split on
			    // the same separator here. The URL and name arrays are passed to the setter
			    // together.
			    data.setThumbnails(StringUtils.String2Array(c.getString(COLUMN_PACK_THUMBNAIL_URLS), "|"), 
			    		StringUtils.String2Array(c.getString(COLUMN_PACK_THUMBNAIL_NAMES), "|"));
			    data.setIcon(c.getString(COLUMN_PACK_ICON));
			    data.setCover(c.getString(COLUMN_PACK_COVER));
			    data.setResults(StringUtils.String2Array(c.getString(COLUMN_PACK_RESULT_URLS), "|"), 
			    				StringUtils.String2Array(c.getString(COLUMN_PACK_RESULT_NAMES), "|"));
			    data.setPackSample(c.getString(COLUMN_PACK_SAMPLE));
			    data.setPackFinal(c.getString(COLUMN_PACK_FINAL));
			    // sort_order is the only column read as an int; every other field comes back as a
			    // string.
			    data.setSortOrder(c.getInt(COLUMN_PACK_SORTORDER));
			    data.setCompatibility(c.getString(COLUMN_PACK_COMPATIBILITY));
			    // The cursor is closed on this early return as well as after the loop, since the
			    // method leaves from either place.
			    c.close();
			    return data;
			}
	    }
	    data = null;
	    c.close();
		return data;		
	}
	
	/**
	 * Returns the ids of packs whose installed value is YES and whose type equals listType, both
	 * compared ignoring case, in cursor order. Rows marked NO or PROGRESS are left out, and an
	 * empty list means nothing matched.
	 */
	public List<String>  getInstalledPackIdList(String listType)
	{
		Uri uri = FeedContract.Shop.CONTENT_URI;
	    Cursor c = mContentResolver.query(uri, PROJECTION, null, null, null);
 	    String installed = null;
	    String type = null;
	    String packId = null;

	    List<String> packIds = new ArrayList<String>();
	 
	    while (c.moveToNext()) 
	    {
	    	installed = c.getString(COLUMN_PACK_INSTALLED);
	    	type = c.getString(COLUMN_PACK_TYPE);
	    	packId = c.getString(COLUMN_PACK_ID);
	    	
	    	// Installed is compared against the literal YES, the value UpdateInstalledStatus
	    	// writes, so this list reflects that method's calls and not PersistRows, which only
	    	// ever inserts NO.
	    	if(installed.equalsIgnoreCase("YES")&&type.equalsIgnoreCase(listType))
	    	{
	    		packIds.add(c.getString(COLUMN_PACK_ID));
	    	}
	    }
	    c.close();
		return packIds;
	}
	
}
