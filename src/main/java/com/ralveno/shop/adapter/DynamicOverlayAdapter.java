/*
 * Binds the thumbnails of a DynamicOverlay to grid cells, loading each thumbnail URL into the cell
 * image through the shared Universal Image Loader singleton. setPackDetails supplies the data, and
 * setScreenWidth must run before any view is requested, since new cells take its layout size. Rows
 * are recycled through a RecordHolder stored as the row tag.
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
import com.ralveno.response.DynamicOverlay;
import com.ralveno.response.ShopThumbnailDetail;

public class DynamicOverlayAdapter extends BaseAdapter {

	Context mContext;

	private DynamicOverlay packDetails;

	// ImageLoader
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	private static final String TAG = "DynamicOverlayAdapter";

	int screenWidth;

	RelativeLayout.LayoutParams displayImageParams;

	public DynamicOverlayAdapter(Context context) {
		super();
		this.mContext = context;
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		// The library keeps the first configuration given to this singleton and ignores later init
		// calls.
		ImageLoader.getInstance().init(configuration);
		imageLoader = ImageLoader.getInstance();

		// Resetting before loading blanks a recycled cell so the previous thumbnail does not flash
		// before the spinner appears.
		displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.showImageOnLoading(R.drawable.spinner_small)
				.showImageOnFail(R.drawable.error_small)
				.resetViewBeforeLoading(true).build();
	}

	/**
	 * Cells are square at width / 2.5 and the height argument is not used, e.g. width 720 gives
	 * 288 by 288 pixels.
	 */
	public void setScreenWidth(int width, int height) {
		this.screenWidth = width;
		displayImageParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth / 2.5f), (int) (screenWidth / 2.5f));

	}

	@Override
	public int getCount() {
		// Zero while no overlay is set, which keeps getView from dereferencing a null packDetails.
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

		if (row != null && row.getTag() != null) {
			holder = (RecordHolder) row.getTag();
		} else {

			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.dynamic_pack_item, parent, false);

			holder = new RecordHolder();
			holder.packItemContainer = (RelativeLayout) row
					.findViewById(R.id.gridImageContainer);
			// Size is applied only when a row is inflated; recycled rows keep whatever size they
			// were created with.
			holder.packItemContainer.setLayoutParams(displayImageParams);

			holder.packItemIcon = (ImageView) row
					.findViewById(R.id.dynamic_item_image);

			holder.tag = (TextView) row.findViewById(R.id.sponsored);
			holder.tag.setVisibility(View.INVISIBLE);

			row.setTag(holder);
		}

		// Generate the path
		ShopThumbnailDetail thumbnaildetail = packDetails.getThumbnails().get(
				position);
		// Position indexes the thumbnail list directly, so it must stay below getCount.
		String thumbnailUrl = thumbnaildetail.getThumbnailUrl();

		// Display the image
		imageLoader.displayImage(thumbnailUrl, holder.packItemIcon,
				displayOptions);
		return row;
	}

	public DynamicOverlay getPackDetails() {
		return packDetails;
	}

	public void setPackDetails(DynamicOverlay packDetails) {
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
