/*
 * Buys coin packs through Google Play in-app billing and reports each consumed pack to the shop
 * server. onCreate starts billing setup, and when setup succeeds it queries the inventory for the
 * skus in skuList. If the query finds an owned pack, that pack is consumed; otherwise the coin
 * screen is laid out. A successful consume posts a CoinUpdateRequest through NetworkManager, and
 * CoinsUpdatedListner shows the reply and redraws the screen. onResume stores the screen size that
 * populateUI reads, and it opens registration when no email is saved in the "Shared_pref_online"
 * preferences.
 */
package com.ralveno.shop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralveno.activity.RegisterActivity;
import com.ralveno.billing.IabHelper;
import com.ralveno.billing.IabResult;
import com.ralveno.billing.Inventory;
import com.ralveno.billing.Purchase;
import com.ralveno.billing.SkuDetails;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.commons.asynctask.AsyncTaskCompleteListener;
import com.ralveno.commons.asynctask.NetworkManager;
import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.request.CoinPurchaseInfo;
import com.ralveno.request.CoinUpdateRequest;
import com.ralveno.response.CoinUpdateResponse;
import com.ralveno.shop.response.ProfileResponse;
import com.ralveno.utils.LocationUtils;
import com.ralveno.utils.ShopUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.ParseException;

public class CoinPurchaseActivity extends Activity {

	/**
	 * Each billing callback returns early when this is null, so nulling it stops any further
	 * billing work.
	 */
	IabHelper mHelper;
	private final String TAG = "CoinPurchaseActivity";
	ProgressDialog pdWait;
	SharedPreferences onlinePref;
	/**
	 * The order of this list decides which owned pack the inventory listener consumes first.
	 */
	final List<String> skuList = StaticVariables.getSkuList();
	List<SkuDetails> skuDetailsList = null;
	ProfileResponse profile;
	/**
	 * Holds the last parsed server reply; populateUI shows its descriptor, or " -" while it is
	 * still null.
	 */
	CoinUpdateResponse coinUpdateResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coins);

		// Google Play licensing public key of the app
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		// Setup is asynchronous, and the inventory is queried only from inside this callback after
		// setup succeeds.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				if (mHelper == null)
					return;
				Log.d(TAG, "Setup finished Quering Inventory");
				// Passing true asks for sku details as well as purchases, for the skus in skuList.
				mHelper.queryInventoryAsync(true, skuList,
						mGotInventoryListener);
			}
		});

		// onResume reads onlinePref, and onCreate always runs before onResume, so it is set in
		// time.
		onlinePref = CoinPurchaseActivity.this.getSharedPreferences(
				"Shared_pref_online", Context.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// populateUI sizes every view from these shared values.
		StaticVariables.screenHeight = metrics.heightPixels;
		StaticVariables.screenWidth = metrics.widthPixels;

		// A stored value of "none", or no stored value at all, means no email is registered, so
		// RegisterActivity is started with request code 1.
		if (onlinePref.getString("RegisteredEmail", "none").equals("none")) {
			Intent i = new Intent(getApplicationContext(),
					RegisterActivity.class);
			startActivityForResult(i, 1);
		}
		super.onResume();
	}

	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (mHelper == null)
				return;

			if (!result.isFailure()) {
				Log.d(TAG, "Query inventory was successful.");
				skuDetailsList = new ArrayList<SkuDetails>();
				skuDetailsList = ShopUtils.getSkuDetailList(inventory);
				/**
				 * Check for items we own. For each purchase, the developer
				 * payload is passed to verifyDeveloperPayload(). The first
				 * owned coin pack is consumed.
				 */
				Iterator<String> it = skuList.iterator();
				while (it.hasNext()) {
					String key = it.next();

					// Returns null when the sku is not owned, and the loop then moves on to the
					// next sku.
					Purchase purchase = inventory.getPurchase(key);
					if (purchase != null && verifyDeveloperPayload(purchase)) {

						Log.d(TAG, "We have Coins. Consuming it.");
						// Returning here means only one pack is consumed per query, and populateUI
						// is skipped. In this path the screen is drawn later, by
						// CoinsUpdatedListner after a "202" reply.
						mHelper.consumeAsync(inventory.getPurchase(key),
								mConsumeFinishedListener);
						return;
					}
				}

				Log.d(TAG,
						"Initial inventory query finished; enabling main UI.");
				populateUI();
			} else {
				complain("Failed to query inventory: " + result);
			}
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (mHelper == null)
				return;
			if (result.isSuccess()) {
				// Successfully consumed: report the coins to the shop server.
				// The sku's digits before the underscore hold the coin count.
				String formattedMoney = purchase.getSku().substring(0, purchase.getSku().indexOf('_'));
				CoinUpdateRequest updateRequest = new CoinUpdateRequest();
				// Falls back to "none" when no email was registered.
				updateRequest.setEmail(onlinePref.getString("RegisteredEmail",
						"none"));
				updateRequest.setItemName(purchase.getSku());
				updateRequest.setPrice(formattedMoney);
				updateRequest.setPurchaseInfo(new CoinPurchaseInfo(purchase));

				Location location = LocationUtils
						.getLastKnownLocation(getApplicationContext());
				// Latitude and longitude are sent only when a last known location exists;
				// otherwise they stay unset.
				if (location != null) {
					updateRequest.setLatitude(Double.toString(location
							.getLatitude()));
					updateRequest.setLongitude(Double.toString(location
							.getLongitude()));
				}
				NetworkManager networkManager = new NetworkManager(
						updateRequest, "post", new CoinsUpdatedListner(), null);
				// Posts the request in the background, and the server reply is delivered to
				// CoinsUpdatedListner.onTaskComplete.
				networkManager.execute(new String[] { StaticVariables.SHOP_COIN_UPDATE_URL });
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Logs the message as an error and also shows it to the user in an alert.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		// Builds a dialog whose single OK button just closes it.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Reads the developer payload of a purchase but does not check it; every
	 * purchase is accepted.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	// Will either dismiss the existing one or create one
	private void setProgressDialog(boolean show, String message) {
		try {
			if (show) {
				if (pdWait != null) {
					pdWait.dismiss();
					pdWait = null;
				}
				pdWait = new ProgressDialog(CoinPurchaseActivity.this);

				pdWait.setMessage(message);
				pdWait.setCancelable(false);
				pdWait.show();
			} else {
				if (pdWait != null) {
					pdWait.dismiss();
					pdWait = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes are fractions of the stored screen size. On a 1080x1920 screen, the coin label is
	 * 540x240, the detail text is 324x240, the refresh image is 216x216, and each coin button is
	 * 540x135. The button height comes from the width divided by 8, not from the height.
	 */
	private void populateUI() {
		int screenWidth = StaticVariables.screenWidth;
		int screenHeight = StaticVariables.screenHeight;
		RelativeLayout.LayoutParams myCoinTV_layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.5), screenHeight / 8);
		myCoinTV_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		myCoinTV_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		TextView myCoinsTV = (TextView) findViewById(R.id.textview_my_coins);
		myCoinsTV.setLayoutParams(myCoinTV_layoutParams);
		myCoinsTV.setText("You have : ");
		RelativeLayout.LayoutParams myCoinsDetailTv_layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.3), screenHeight / 8);
		myCoinsDetailTv_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		myCoinsDetailTv_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		TextView myCoinsDetail = (TextView) findViewById(R.id.textview_my_coins_detail);
		myCoinsDetail.setLayoutParams(myCoinsDetailTv_layoutParams);
		// The detail text falls back to " -" until a coin update reply has been parsed.
		if (coinUpdateResponse != null)
			myCoinsDetail
					.setText(" " + coinUpdateResponse.getDescriptor());
		else
			myCoinsDetail.setText(" -");

		RelativeLayout.LayoutParams refreshButton_layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.2), (int) (screenWidth * 0.2));
		refreshButton_layoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		refreshButton_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ImageView coinsRefresh = (ImageView) findViewById(R.id.imagevive_coins_refresh);
		coinsRefresh.setLayoutParams(refreshButton_layoutParams);

		RelativeLayout.LayoutParams paidCoins_layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.5), screenWidth / 8);
		paidCoins_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Both buttons sit below the coin label, one aligned to the left edge and one to the
		// right.
		paidCoins_layoutParams.addRule(RelativeLayout.BELOW,
				R.id.textview_my_coins);
		Button paidCoins = (Button) findViewById(R.id.button_paid_coins);
		paidCoins.setLayoutParams(paidCoins_layoutParams);

		RelativeLayout.LayoutParams freeCoins_layoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.5), screenWidth / 8);
		freeCoins_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		freeCoins_layoutParams.addRule(RelativeLayout.BELOW,
				R.id.textview_my_coins);
		Button freeCoins = (Button) findViewById(R.id.button_free_coins);
		freeCoins.setLayoutParams(freeCoins_layoutParams);

	}
	/**
	 * Handles the coin update reply by storing it in coinUpdateResponse, which populateUI then
	 * reads.
	 */
	public class CoinsUpdatedListner implements AsyncTaskCompleteListener<String> {

		public CoinsUpdatedListner() {
		}

		@Override
		public void onTaskComplete(String result) {
			try {
				// A null or empty reply is ignored, with no message shown.
				if (result != null && !result.isEmpty()) {

					JsonParser<CoinUpdateResponse> parser = new JsonParser<CoinUpdateResponse>();
					coinUpdateResponse = parser.FromJson(result,
							CoinUpdateResponse.class);
					// Only the status "202" counts as success, compared without regard to case;
					// any other status shows "Error updating coins".
					if (coinUpdateResponse.getStatusCode().equalsIgnoreCase("202"))
						{
							alert(coinUpdateResponse.getMessage());
							populateUI();
							
						}
						
					else
						complain("Error updating coins");
				}
			} catch (ParseException e) {
				// Parse failures are printed only, so the user sees no message.
				e.printStackTrace();
			} catch (HDException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Parses a profile reply into the profile field and writes it to profile-data-cached.txt in
	 * the app cache directory.
	 */
	public class ProfileRecievedListner implements
			AsyncTaskCompleteListener<String> {

		public ProfileRecievedListner() {
		}

		@Override
		public void onTaskComplete(String result) {
			// The progress dialog is dismissed before parsing, so it closes even when parsing
			// fails.
			setProgressDialog(false, null);
			try {
				if (result != null) {
					JsonParser<ProfileResponse> parser = new JsonParser<ProfileResponse>();
					profile = parser.FromJson(result, ProfileResponse.class);

					if (profile != null) {
						JsonParser<ProfileResponse> serializer = new JsonParser<ProfileResponse>();
						serializer.Serialize(
								profile,
								getApplicationContext().getCacheDir()
										+ "/profile-data-cached.txt");
					} else {
						// A reply that parses to null gets the same alert as having no reply at
						// all.
						alert("Problem Connecting internet.");
					}
				} else {
					alert("Problem Connecting internet.");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (HDException e) {
				e.printStackTrace();
				// Only HDException shows a toast; ParseException is printed only.
				Toast.makeText(getApplicationContext(),
						"error while Parsing data", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
