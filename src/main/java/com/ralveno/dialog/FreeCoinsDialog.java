package com.ralveno.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.shop.activity.DetailPackActivity;
import com.ralveno.shop.activity.DynamicPackActivity;
import com.ralveno.shop.adapter.FreeCoinAdapter;

/**
 * Lists the ways to earn free coins. The first row plays a video through the parent's
 * WatchVideo(); a social row records, as the String "YES" that FreeCoinAdapter reads, that the
 * offer was taken, so it is not listed again.
 */
public class FreeCoinsDialog extends Dialog {

	FreeCoinAdapter adapter;
	public Activity parentActivity;
	ListView offerListView;
	Context context;

	public FreeCoinsDialog(Activity parent, Context context) {
		super(parent);
		this.parentActivity = parent;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.free_coins_list);

		adapter = new FreeCoinAdapter(context);
		offerListView = (ListView) findViewById(R.id.free_coins_listview);
		offerListView.setAdapter(adapter);

		offerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String prefName = adapter.getEntityList().get(position)
						.getSharedPrefName();
				dismiss();
				if (prefName == null) {
					// The dialog is shown from either pack activity
					if (parentActivity instanceof DynamicPackActivity) {
						((DynamicPackActivity) parentActivity).WatchVideo();
					} else {
						((DetailPackActivity) parentActivity).WatchVideo();
					}
				} else {
					SharedPreferences.Editor editor = context
							.getSharedPreferences("Shared_pref_online",
									Context.MODE_PRIVATE).edit();
					editor.putString(prefName, "YES");
					editor.apply();
				}
			}
		});
	}

}
