/*
 * Builds the rows of one shop tab from the packs stored behind FeedContract.Shop.CONTENT_URI. The
 * constructor stores the tab type and install status, sets up the shared ImageLoader, and then
 * calls getData. getData queries every row, keeps those that pass the tab rule, and sorts them by
 * sort order. getView then draws each kept pack: title, price or install label, pack id, icon and
 * two thumbnails. Changing installStatus after construction alters only the labels getView shows,
 * not which packs are listed.
 */
package com.ralveno.shop.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;
import com.ralveno.paid.shop.provider.FeedContract;
import com.ralveno.response.ShopEntity;
import com.ralveno.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopListLazyAdapter extends BaseAdapter {
	
	/**
	 * Log tag used by getData for the row count and for the column dumps.
	 */
	private String TAG = "ShopLazyListAdapter";
	
	private ContentResolver mContentResolver;
	
	/**
	 * Compared case-sensitively in getData against each row's installed column, and in getView to
	 * pick the button label.
	 */
	private String installStatus;

    /**
     * The order of these names fixes the cursor indices below, so a column added or moved here
     * must be matched in the COLUMN_ constants.
     */
    private static final String[] PROJECTION = new String[] {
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
        "thumbnail_urls",
        "thumbnail_names",
        "icon_address",
        "result_urls",
        "result_names",
        "cover_url",
        "sample_pack_url",
        "final_pack_url",
        "sort_order",
        "compatibility"
    };

    // Cursor column indices, matching the order of PROJECTION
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
    public static final int COLUMN_PACK_THUMBNAIL_URLS = 10;
    public static final int COLUMN_PACK_THUMBNAIL_NAMES = 11;
    public static final int COLUMN_PACK_ICON = 12;
    public static final int COLUMN_PACK_RESULT_URLS = 13;
    public static final int COLUMN_PACK_RESULT_NAMES = 14;
    public static final int COLUMN_PACK_COVER = 15;
    public static final int COLUMN_PACK_PACK_SAMPLE = 16;
    public static final int COLUMN_PACK_PACK_FINAL = 17;
    public static final int COLUMN_PACK_SORTORDER = 18;
    public static final int COLUMN_PACK_COMPATIBILITY = 19;
	
	BitmapFactory.Options options = new BitmapFactory.Options();
	Context context;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    String tabType;
    private List<ShopEntity> dataList;
	
    /**
     * Cached child views of one inflated row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    static class RecordHolder {
        TextView title;
        Button price;
        TextView numItems,packId;
        ImageView mainImage,thumbnail1,thumbnail2;
    }

	public List<ShopEntity> getDataList() {
		return dataList;
	}

	public void setDataList(List<ShopEntity> dataList) {
		this.dataList = dataList;
	}

	/**
	 * textViewResourceId is accepted but never read, and setInstallStatus must run before getData
	 * because the tab filter reads installStatus.
	 */
	public ShopListLazyAdapter(Context context, int textViewResourceId, String tabType, String installStatus) {
		
		this.context = context;
		mContentResolver = context.getContentResolver();
		this.tabType = tabType;
		
		this.setInstallStatus(installStatus);
		
        // Initialises the process-wide ImageLoader singleton with a 30 MB disk cache (30 * 1024 *
        // 1024 = 31457280 bytes) each time an adapter is built.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .diskCacheSize(30 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        
        // Every image request shows spinner_small while loading and error_small on failure, and
        // downloaded images are kept on disk.
        displayOptions = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .showImageOnLoading(R.drawable.spinner_small)
		.showImageOnFail(R.drawable.error_small)
		.build();
     
        dataList = getData(tabType);
	}

    /**
     * Loads every shop row with no selection and filters in Java, so the whole table is read for
     * each tab.
     */
    private List<ShopEntity> getData(String tabType) {
       
    	Uri uri = FeedContract.Shop.CONTENT_URI;
        Cursor c = mContentResolver.query(uri, PROJECTION, null, null, null);
        
        List<ShopEntity> dataList = new ArrayList<ShopEntity>();
        
        ShopEntity data;
        Log.i(TAG, "number of rows in local db = "+c.getCount());
        
        // Rows are kept in two cases. The first is when the type matches tabType ignoring case and
        // installed equals installStatus exactly; for example, type "Filters" with installed "no"
        // is kept for tabType "filters" with status "no". The second is when installed is "yes" in
        // any case and the tab is "Installed".
        while(c.moveToNext()) { 
        	
        	boolean inTab = false;
        	String type = c.getString(COLUMN_PACK_TYPE);
        	String installed = c.getString(COLUMN_PACK_INSTALLED);
        	data = new ShopEntity();
        	
        	// A pack belongs to this tab if its type and install state match,
        	// or if it is installed and this is the "Installed" tab
        	if(tabType.equalsIgnoreCase(type) && installed.equals(installStatus))
        	{
        		inTab = true;
        	}
			if(installed.equalsIgnoreCase("yes") && tabType.equalsIgnoreCase("Installed"))
			{
				inTab = true;
			}
        	
        	if(inTab)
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
                // If any call in this block throws NullPointerException, the raw column values are
                // logged and the pack is still added with only the fields set before the throw.
                try{
	                data.setThumbnails(
	                 StringUtils.String2Array(c.getString(COLUMN_PACK_THUMBNAIL_URLS), "|"),
	                 StringUtils.String2Array(c.getString(COLUMN_PACK_THUMBNAIL_NAMES), "|"));
	                data.setIcon(c.getString(COLUMN_PACK_ICON));
	                data.setCover(c.getString(COLUMN_PACK_COVER));
	                data.setResults(
	                 StringUtils.String2Array(c.getString(COLUMN_PACK_RESULT_URLS), "|"),
	                 StringUtils.String2Array(c.getString(COLUMN_PACK_RESULT_NAMES), "|"));
	                data.setPackSample(c.getString(COLUMN_PACK_PACK_SAMPLE));
	                data.setPackFinal(c.getString(COLUMN_PACK_PACK_FINAL));
                }
                catch(NullPointerException npe)
                {
                	npe.printStackTrace();
                	Log.i(TAG+"- thumbnailUrls", String.valueOf(c.getString(COLUMN_PACK_THUMBNAIL_URLS)));
                	Log.i(TAG+"- thumbnailNames", String.valueOf(c.getString(COLUMN_PACK_THUMBNAIL_NAMES)));
                	Log.i(TAG+"- packIcon", String.valueOf(c.getString(COLUMN_PACK_ICON)));
                	Log.i(TAG+"- packCover", String.valueOf(c.getString(COLUMN_PACK_COVER)));
                	Log.i(TAG+"- resultUrls", String.valueOf(c.getString(COLUMN_PACK_RESULT_URLS)));
                	Log.i(TAG+"- resultNames", String.valueOf(c.getString(COLUMN_PACK_RESULT_NAMES)));
                	Log.i(TAG+"- packSample", String.valueOf(c.getString(COLUMN_PACK_PACK_SAMPLE)));
                	Log.i(TAG+"- packFinal", String.valueOf(c.getString(COLUMN_PACK_PACK_FINAL)));
                }
                // Sort order and compatibility are set outside the try block, so they are filled
                // even when the list fields fail.
                data.setSortOrder(c.getInt(COLUMN_PACK_SORTORDER));
                data.setCompatibility(c.getString(COLUMN_PACK_COMPATIBILITY));
                
        		dataList.add(data);
        	}
        }
        // The cursor is closed only on this path; an exception thrown earlier in the loop skips
        // the close.
        c.close();
        // Ascending by sort order; ties keep query order because Collections.sort is stable.
        Collections.sort(dataList, new SortPacks());
        return dataList;
    }

    @Override
    public int getCount() {
    	return dataList.size();
    }

    /**
     * Returns no item, so callers must use getPackId(position) or getDataList() to reach the pack
     * behind a row.
     */
    @Override
    public Object getItem(int position) {
    	return null;
    }

    @Override
    public long getItemId(int position) {
    	return position;
    }
    
    public String getPackId(int position)
    {
    	return dataList.get(position).getPackId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View row = convertView;
    	RecordHolder holder = null;
    	
    	if(row == null) {
	    	// Layout parameters are computed only when a row is first inflated; recycled rows keep
	    	// the sizes set here.
	    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        row = inflater.inflate(R.layout.shop_list_entity, parent, false);
	        holder = new RecordHolder();
	        
	        // All sizes scale from screen width: at 1080 px the icon is 216 px square and the
	        // margin is 1080/63 = 17 (integer division).
	        int mainIconWidth = (int)(StaticVariables.screenWidth/5.0F);
	        int margin = StaticVariables.screenWidth/63;
	        
        	RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(mainIconWidth, mainIconWidth);
	        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        iconParams.setMargins(margin, margin, margin, margin);
			holder.mainImage = (ImageView)row.findViewById(R.id.entity_icon_main);
			holder.mainImage.setLayoutParams(iconParams);
			
			// The title sits beside the icon and stops at the price button; its height is half the
			// icon (108 px at a 1080 px screen).
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mainIconWidth/2);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleParams.addRule(RelativeLayout.RIGHT_OF,R.id.entity_icon_main);
			titleParams.addRule(RelativeLayout.LEFT_OF,R.id.entity_button_price);
	        holder.title=(TextView)row.findViewById(R.id.entity_title);
	        holder.title.setLayoutParams(titleParams);
	        
	        // The price button is a quarter of the screen wide (270 px at 1080) with double
	        // margins, vertically centred on the right.
	        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(StaticVariables.screenWidth/4,mainIconWidth/2);
	        priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        priceParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        priceParams.setMargins(margin*2, margin*2, margin*2, margin*2);
			holder.price = (Button)row.findViewById(R.id.entity_button_price);
			holder.price.setLayoutParams(priceParams);
			
			// Each thumbnail is half the icon size, 108 by 108 at a 1080 px screen, with margin
			// only on the right and bottom.
			LinearLayout.LayoutParams thumbnail1Params = new LinearLayout.LayoutParams((int)(0.5*mainIconWidth), (int)(0.5*mainIconWidth));
	        holder.thumbnail1 = (ImageView)row.findViewById(R.id.entity_thumbnail1);
	        thumbnail1Params.setMargins(0, 0, margin, margin);
	        holder.thumbnail1.setLayoutParams(thumbnail1Params);
	        
	        LinearLayout.LayoutParams thumbnail2Params = new LinearLayout.LayoutParams((int)(0.5*mainIconWidth), (int)(0.5*mainIconWidth));
	        holder.thumbnail2 = (ImageView)row.findViewById(R.id.entity_thumbnail2);
	        thumbnail2Params.setMargins(0, 0, margin, margin);
	        holder.thumbnail2.setLayoutParams(thumbnail2Params);
	        
	        holder.packId= (TextView) row.findViewById(R.id.entity_packId);
			
	        row.setTag(holder);
    	}
    	else {
    		holder = (RecordHolder)row.getTag();
    	}
    	    	
    	// The three leading spaces give the title a fixed left gap after the icon.
    	holder.title.setText("   "+dataList.get(position).getTitle());
    	// The label follows the adapter-wide installStatus, case-sensitive, not the pack's own
    	// installed value, so every row in one tab shows the same install label.
    	if(installStatus.equals("PROGRESS"))
    	{
    		holder.price.setText("Installing");
    	}
    	else if(installStatus.equals("YES"))
    	{
    		holder.price.setText("Installed");
    	}
    	else
    	{
    		// A price of exactly "0" shows as "Free"; any other string is shown unchanged.
    		if(dataList.get(position).getPrice().equals("0"))
    			holder.price.setText("Free");
			else
				holder.price.setText(dataList.get(position).getPrice());
    	}
    	holder.packId.setText(dataList.get(position).getPackId());
    	
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	imageLoader.displayImage(dataList.get(position).getIcon(), holder.mainImage, displayOptions);
		// Uses thumbnail entries 1 and 2, so each pack needs at least three thumbnails, and entry
		// 0 is not shown in the row.
		imageLoader.displayImage(dataList.get(position).getThumbnails().get(1).getThumbnailUrl(), holder.thumbnail1, displayOptions);
		imageLoader.displayImage(dataList.get(position).getThumbnails().get(2).getThumbnailUrl(), holder.thumbnail2, displayOptions);
		
		// The colour int has a zero alpha byte, so the row background is fully transparent.
		row.setBackgroundColor(0xFFFFFF);
    	return row;
    }  
    
    /**
     * The comparator subtracts sort orders: 3 against 7 gives -4, so the pack with order 3 comes
     * first.
     */
    public class SortPacks implements Comparator<ShopEntity> {
        public int compare(ShopEntity pack1, ShopEntity pack2) {
            return pack1.getSortOrder() - pack2.getSortOrder();
        }

      }

	public String getInstallStatus() {
		return installStatus;
	}

	/**
	 * Only getView reads this later; the tab contents filtered in the constructor are not rebuilt.
	 */
	public void setInstallStatus(String installStatus) {
		this.installStatus = installStatus;
	}
}
