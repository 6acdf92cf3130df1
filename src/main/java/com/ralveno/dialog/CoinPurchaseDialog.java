/*
 * Shows a title-less dialog that lists purchasable SKUs through CoinPurchaseAdapter, and tapping a
 * row hands that SKU's id to the parent activity's initiateBuy and then closes the dialog. The
 * list given to the constructor is the same object the adapter draws rows from, so a clicked
 * position indexes the matching entry.
 */
package com.ralveno.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralveno.billing.SkuDetails;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.shop.activity.DetailPackActivity;
import com.ralveno.shop.activity.DynamicPackActivity;
import com.ralveno.shop.adapter.CoinPurchaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CoinPurchaseDialog extends Dialog {

	CoinPurchaseAdapter adapter;
	List<SkuDetails> skuList = new ArrayList<SkuDetails>();
	public Activity parentActivity;
	ListView skuListView;
	public Dialog d;
	Context context;

	public CoinPurchaseDialog(Activity parent, List<SkuDetails> skuList,
			Context context) {
		super(parent);
		this.parentActivity = parent;
		this.skuList = skuList;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coin_purchase_list);

		adapter = new CoinPurchaseAdapter(context);
		// Passing the same list object keeps adapter positions aligned with skuList.get(position)
		// in the click handler.
		adapter.setSkuDetailList(skuList);
		skuListView = (ListView) findViewById(R.id.coin_purchase_listview);
		skuListView.setAdapter(adapter);

		skuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Tries the DynamicPackActivity cast first and, if that fails, retries the same
			// purchase as a DetailPackActivity.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is shown from either pack activity
				try {
					((DynamicPackActivity) parentActivity)
							.initiateBuy(skuList.get(position).getSku());
					// Dismissed only after initiateBuy returns.
					dismiss();
				} catch (ClassCastException cce) {
					((DetailPackActivity) parentActivity)
							.initiateBuy(skuList.get(position).getSku());
					dismiss();
				}

			}
		});

	}

}
