/*
 * Builds one list row per SKU, showing a coin icon, the description and the price, with sizes
 * derived from the screen width. getView inflates a row once, stores its three child views in a
 * RecordHolder tag, and reuses that holder when a row comes back for recycling. Data arrives
 * through setSkuDetailList, and getCount treats a null list as empty.
 */
package com.ralveno.shop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.billing.SkuDetails;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;

import java.util.ArrayList;
import java.util.List;

public class CoinPurchaseAdapter extends BaseAdapter {
	private final static String TAG = "CoinPurchaseAdapter";
	List<SkuDetails> skuDetailList = new ArrayList<SkuDetails>();
	Context mContext;

	public CoinPurchaseAdapter() {
	}

	public CoinPurchaseAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked to index it.
		int count = 0;
		if (skuDetailList != null) {
			Log.i(TAG, "Number of SKU's" + skuDetailList.size());
			count = skuDetailList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers read SKUs from their own list by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(TAG, "getView called");
		RecordHolder holder;
		// Only a recycled view that carries a holder tag is reused; anything else gets a fresh
		// inflation.
		if (convertView != null && convertView.getTag() != null) {
			holder = (RecordHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coin_purchase_entity, parent, false);

			holder = new RecordHolder();
			// Integer division of the screen width: a 1080-pixel width gives 216, used as the
			// square size for the icon and the price cell and as the height of the details cell.
			int entityHeight = StaticVariables.screenWidth / 5;

			RelativeLayout.LayoutParams coinImageParams = new RelativeLayout.LayoutParams(
					entityHeight, entityHeight);
			coinImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			coinImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// setMargins takes pixels, so this is 5 pixels on each side regardless of density.
			coinImageParams.setMargins(5, 5, 5, 5);

			holder.coinIcon = (ImageView) convertView
					.findViewById(R.id.coin_image);
			holder.coinIcon.setLayoutParams(coinImageParams);

			// Width wraps the text, while the RIGHT_OF and LEFT_OF rules keep it between the icon
			// and the price.
			RelativeLayout.LayoutParams pkDetailsParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, entityHeight);
			pkDetailsParams.addRule(RelativeLayout.RIGHT_OF, R.id.coin_image);
			pkDetailsParams.addRule(RelativeLayout.LEFT_OF, R.id.coin_price);
			pkDetailsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			pkDetailsParams.setMargins(5, 5, 5, 5);

			holder.details = (TextView) convertView
					.findViewById(R.id.coin_number_details);
			holder.details.setLayoutParams(pkDetailsParams);

			RelativeLayout.LayoutParams pkPriceParams = new RelativeLayout.LayoutParams(
					entityHeight, entityHeight);
			pkPriceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pkPriceParams.setMargins(5, 5, 5, 5);
			holder.price = (TextView) convertView.findViewById(R.id.coin_price);
			holder.price.setLayoutParams(pkPriceParams);

			// Storing the holder lets the recycled-view branch skip the lookups and layout setup.
			convertView.setTag(holder);
		}
		holder.details.setText(skuDetailList.get(position).getDescription());

		holder.price.setText(skuDetailList.get(position).getPrice());
		setCoinImage(skuDetailList.get(position).getSku(), holder);
		return convertView;
	}

	/**
	 * Case-insensitive match on two SKU ids; any other SKU sets no image, so the view keeps
	 * whatever drawable it already had.
	 */
	private void setCoinImage(String sku, RecordHolder holder) {
		if (sku.equalsIgnoreCase("100_coins"))
			holder.coinIcon.setImageResource(R.drawable.coins_100);
		if (sku.equalsIgnoreCase("500_coins"))
			holder.coinIcon.setImageResource(R.drawable.coins_500);
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public static class RecordHolder {
		ImageView coinIcon;
		TextView details;
		TextView price;

	}

	public List<SkuDetails> getSkuDetailList() {
		return skuDetailList;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show up in getCount and
	 * getView.
	 */
	public void setSkuDetailList(List<SkuDetails> skuDetailList) {
		this.skuDetailList = skuDetailList;
	}
}
