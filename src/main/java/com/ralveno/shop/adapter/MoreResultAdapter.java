/*
 * Binds a list of shop results to rows, each showing a title and an image loaded from the result's
 * URL through the shared Universal Image Loader singleton. setResultList supplies the data, and
 * rows are recycled through a RecordHolder stored as the row tag.
 */
package com.ralveno.shop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.response.ShopResultDetail;

import java.util.List;

public class MoreResultAdapter extends BaseAdapter {

	Context mContext;

	private List<ShopResultDetail> resultList;

	// ImageLoader
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	private static final String TAG = "MoreResultAdapter";

	public MoreResultAdapter(Context context) {
		super();
		this.mContext = context;

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		// Only the first init on the singleton takes effect; later calls leave its configuration
		// unchanged.
		ImageLoader.getInstance().init(configuration);
		imageLoader = ImageLoader.getInstance();

		// Only disk caching is set, with no loading or failure placeholder.
		displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.build();
	}

	/**
	 * Leaves mContext and imageLoader null, so only the Context constructor yields an adapter that
	 * can bind rows.
	 */
	public MoreResultAdapter() {
		super();
	}

	@Override
	public int getCount() {
		// Zero while no list is set, so getView never reads a null resultList.
		return ((resultList != null) ? resultList.size() : 0);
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

		Log.i(TAG, "getView called");
		View row = convertView;
		RecordHolder holder = null;

		if (row != null && row.getTag() != null) {
			holder = (RecordHolder) row.getTag();
		} else {

			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.more_result_entity, parent, false);

			holder = new RecordHolder();

			holder.packItemIcon = (ImageView) row
					.findViewById(R.id.more_result_image_item);

			holder.title = (TextView) row
					.findViewById(R.id.more_result_entity_title);
			
			row.setTag(holder);
		}
		String text = resultList.get(position).getResultName();
		// Drops the last four characters of the result name, e.g. "sunset.png" shows as "sunset";
		// every name needs at least four characters.
		holder.title.setText(text.substring(0, text.length() - 4));
		imageLoader.displayImage(resultList.get(position).getResultUrl(),
				holder.packItemIcon, displayOptions);
		return row;
	}

	public List<ShopResultDetail> getResultList() {
		return resultList;
	}

	public void setResultList(List<ShopResultDetail> resultList) {
		this.resultList = resultList;
	}

	public static class RecordHolder {

		ImageView packItemIcon;
		
		TextView title;

	}

}
