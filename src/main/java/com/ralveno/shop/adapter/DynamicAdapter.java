/*
 * Feeds a grid with one cell per thumbnail in a DynamicPack. Each cell's image is downloaded from
 * the thumbnail URL through the shared Universal Image Loader singleton. setPackDetails supplies
 * the data, and setScreenWidth must run before the grid requests views, because every newly
 * inflated cell takes the size computed there. Rows are recycled through a RecordHolder kept as
 * the row tag.
 */
package com.ralveno.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.response.DynamicPack;
import com.ralveno.response.ShopThumbnailDetail;

/**
 * 1.	Show all the thumbnails associated with a feature in a gridView.
 */
public class DynamicAdapter extends BaseAdapter {

	Context mContext;

	private DynamicPack packDetails;

	// ImageLoader
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	private static final String TAG = "DynamicAdapter";

	/**
	 * Item type fixed at construction; only the exact value "Quotes" switches setScreenWidth to
	 * square cells.
	 */
	String itemType;

	int screenWidth;

	/**
	 * Cell size shared by every inflated row; null until setScreenWidth runs.
	 */
	RelativeLayout.LayoutParams displayImageParams;

	public DynamicAdapter(Context context, String itemType) {
		super();
		this.mContext = context;
		this.itemType = itemType;
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		// Initialises the process-wide loader; the library keeps its first configuration and
		// ignores later init calls, so every adapter sharing the singleton uses one setup.
		ImageLoader.getInstance().init(configuration);
		imageLoader = ImageLoader.getInstance();

		// Disk caching avoids refetching while scrolling; resetting the view first clears a
		// recycled cell so its old thumbnail is not shown while the spinner drawable stands in.
		displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.showImageOnLoading(R.drawable.spinner_small)
				.showImageOnFail(R.drawable.error_small).resetViewBeforeLoading(true)
				.build();
	}

	public void setScreenWidth(int width, int height) {
		this.screenWidth = width;

		// Example with width 1080 and height 1920: Quotes cells are 432 by 432 pixels, other types
		// 270 by 211.
		if (itemType.equals("Quotes")) {

			displayImageParams = new RelativeLayout.LayoutParams(
					(int) (screenWidth / 2.5f), (int) (screenWidth / 2.5f));
		} else {
			displayImageParams = new RelativeLayout.LayoutParams(
					screenWidth / 4, height * 11 / 100);
		}
	}

	@Override
	public int getCount() {
		// Zero until a pack is set, so getView is never asked for a row before packDetails exists.
		return (packDetails == null ? 0 : packDetails.getThumbnails().size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

		// A recycled row is reused only if it carries a holder; otherwise a fresh one is inflated.
		if (row != null && row.getTag() != null) {
			holder = (RecordHolder) row.getTag();
		} else {

			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.dynamic_pack_item, parent, false);

			holder = new RecordHolder();
			holder.packItemContainer = (RelativeLayout) row
					.findViewById(R.id.gridImageContainer);
			// Size is applied only at inflation, so a later setScreenWidth affects only rows
			// created afterwards.
			holder.packItemContainer.setLayoutParams(displayImageParams);

			holder.packItemIcon = (ImageView) row
					.findViewById(R.id.dynamic_item_image);

			holder.tag = (TextView) row.findViewById(R.id.sponsored);
			holder.tag.setVisibility(View.INVISIBLE);

			row.setTag(holder);
		}

		// Generate the path
		
		ShopThumbnailDetail thumbnaildetail = packDetails.getThumbnails()
				.get(position);
		String thumbnailUrl = thumbnaildetail.getThumbnailUrl();

		// Display the image
		imageLoader.displayImage(thumbnailUrl, holder.packItemIcon, displayOptions);
		
		return row;
	}

	public DynamicPack getPackDetails() {
		return packDetails;
	}

	public void setPackDetails(DynamicPack packDetails) {
		this.packDetails = packDetails;
	}

	/**
	 * Class for fetching the references to the dynamic_pack_item View
	 */
	public static class RecordHolder {

		RelativeLayout packItemContainer;

		ImageView packItemIcon;

		TextView tag;

	}

}
