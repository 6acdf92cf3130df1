/*
 * Lists ways to earn free coins, one row per offer with an icon and a description. The offers are
 * built once in the Context constructor by getEntityList, which always adds the video offer and
 * adds each social offer only while its flag in the "Shared_pref_online" preferences still reads
 * "NO". Later preference changes appear only in a newly created adapter. Row geometry comes from
 * StaticVariables.screenWidth at inflation time.
 */
package com.ralveno.shop.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;
import com.ralveno.dialog.FreeCoinRowEntity;

import java.util.ArrayList;
import java.util.List;

public class FreeCoinAdapter extends BaseAdapter {

	Context mContext;

	/**
	 * Starts empty so getCount is 0 for an instance made with the no-argument constructor; the
	 * Context constructor replaces it.
	 */
	List<FreeCoinRowEntity> entityList = new ArrayList<FreeCoinRowEntity>();

	SharedPreferences onlinePref;

	private static final String TAG = "FreeCoinAdapter";

	public FreeCoinAdapter(Context context) {
		super();
		this.mContext = context;
		entityList = getEntityList();
	}

	/**
	 * Leaves mContext null, so getEntityList cannot run on this instance, and with an empty list
	 * no rows are ever requested.
	 */
	public FreeCoinAdapter() {
		super();
	}

	@Override
	public int getCount() {
		return ((entityList != null) ? entityList.size() : 0);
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
			row = inflater.inflate(R.layout.coins_list_entity_free, parent,
					false);

			holder = new RecordHolder();

			// Square thumbnail side is one sixth of the screen width, e.g. 1080 gives 180 pixels;
			// the text gets the same height so both line up at the top.
			int entityHeight = (StaticVariables.screenWidth / 6);
			RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
					entityHeight, entityHeight);
			thumbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			thumbParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			thumbParams.setMargins(5, 5, 5, 5);

			holder.thumb = (ImageView) row.findViewById(R.id.free_coins_thumb);
			holder.thumb.setLayoutParams(thumbParams);

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, entityHeight);
			// The text sits right of the thumbnail, located by its id in the same RelativeLayout,
			// with matching 5-pixel margins.
			textParams.addRule(RelativeLayout.RIGHT_OF, R.id.free_coins_thumb);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textParams.setMargins(5, 5, 5, 5);

			holder.details = (TextView) row
					.findViewById(R.id.free_coins_description);
			holder.details.setLayoutParams(textParams);
			row.setTag(holder);
		}

		// Content is bound on every call, because a recycled row still holds the previous
		// position's text and icon.
		holder.details.setText(entityList.get(position).getDescription());
		holder.thumb.setImageResource(entityList.get(position)
				.getImageResId());

		return row;
	}

	/**
	 * Builds a fresh list on each call and, as a side effect, stores the preferences handle in
	 * onlinePref; requires a non-null mContext. Yields one to four entries in a fixed order:
	 * video, Facebook, Instagram, Twitter.
	 */
	public List<FreeCoinRowEntity> getEntityList() {
		List<FreeCoinRowEntity> entityList = new ArrayList<FreeCoinRowEntity>();
		onlinePref = mContext.getSharedPreferences("Shared_pref_online",
				Context.MODE_PRIVATE);

		// Watch a short video and get free coins
		FreeCoinRowEntity freeCoinRowEntity = new FreeCoinRowEntity();
		freeCoinRowEntity.setImageResId(R.drawable.free_coins);
		freeCoinRowEntity.setDescription("Watch a short Video and get 10 Coins");
		freeCoinRowEntity.setNumCoins(10);
		entityList.add(freeCoinRowEntity);

		// Like us on facebook and get free coins
		if (onlinePref.getString("likedOnFacebook", "NO").equals("NO")) {
			FreeCoinRowEntity freeCoinRowEntityFacebook = new FreeCoinRowEntity();
			freeCoinRowEntityFacebook.setImageResId(R.drawable.facebook_icon);
			freeCoinRowEntityFacebook
					.setDescription("Like us pn facebook and get 10 Coins");
			freeCoinRowEntityFacebook.setNumCoins(10);
			// Records alongside the entity the preference key that decides whether this row is
			// shown.
			freeCoinRowEntityFacebook
					.setSharedPrefName("likedOnFacebook");
			entityList.add(freeCoinRowEntityFacebook);
		}

		// Follow us on instagram and get free coins
		if (onlinePref.getString("followedOnInstagram", "NO").equals("NO")) {
			FreeCoinRowEntity freeCoinRowEntityInstagram = new FreeCoinRowEntity();
			freeCoinRowEntityInstagram.setImageResId(R.drawable.instagram_icon);
			freeCoinRowEntityInstagram
					.setDescription("Follow us on instagram and get 10 Coins");
			freeCoinRowEntityInstagram.setNumCoins(10);
			freeCoinRowEntityInstagram
					.setSharedPrefName("followedOnInstagram");
			entityList.add(freeCoinRowEntityInstagram);
		}

		if (onlinePref.getString("followedOnTwitter", "NO").equals("NO")) {
			FreeCoinRowEntity freeCoinRowEntityTwitter = new FreeCoinRowEntity();
			freeCoinRowEntityTwitter.setImageResId(R.drawable.instagram_icon);
			freeCoinRowEntityTwitter
					.setDescription("Follow us on Twitter and get 10 Coins");
			freeCoinRowEntityTwitter.setNumCoins(10);
			freeCoinRowEntityTwitter.setSharedPrefName("followedOnTwitter");
			entityList.add(freeCoinRowEntityTwitter);
		}

		return entityList;
	}

	public static class RecordHolder {

		ImageView thumb;

		TextView details;
	}

}
