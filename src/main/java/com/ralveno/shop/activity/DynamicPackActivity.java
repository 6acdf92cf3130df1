/*
 * Shows the dynamic content packs of one item type as a tray of pack icons, a cover image and a
 * grid of the selected pack's items. It reads the pack list from a cache file when there is one,
 * otherwise from the server, and asks the server again at most every 15 minutes, writing each good
 * reply back to the cache. Tapping an item in an unlocked pack downloads it and returns its local
 * path to the caller. Tapping a locked one leads to a coin-balance check, which either spends
 * coins to unlock the pack or offers in-app billing, free coins or a rewarded video. The callbacks
 * share parentResponse, profile, currentPackId and the single pdConnecting dialog.
 */
package com.ralveno.shop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralveno.billing.IabHelper;
import com.ralveno.billing.IabResult;
import com.ralveno.billing.Inventory;
import com.ralveno.billing.Purchase;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.commons.asynctask.AsyncTaskCompleteListener;
import com.ralveno.commons.asynctask.FileDownloadManager;
import com.ralveno.commons.asynctask.NetworkManager;
import com.ralveno.constants.StaticVariables;
import com.ralveno.customview.CustomDialog;
import com.ralveno.dialog.CoinPurchaseDialog;
import com.ralveno.dialog.FreeCoinsDialog;
import com.ralveno.exceptions.HDException;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.response.CoinUpdateResponse;
import com.ralveno.response.DynamicPack;
import com.ralveno.response.DynamicPackResponse;
import com.ralveno.shop.adapter.DynamicAdapter;
import com.ralveno.shop.response.ProfileObject;
import com.ralveno.shop.response.ProfileResponse;
import com.ralveno.utils.NetworkUtils;
import com.ralveno.utils.ShopUtils;
import com.ralveno.utils.StringUtils;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.ParseException;

/**
 * Results go back to the caller under the extra "tempDynamicItem", holding either a downloaded
 * file's path or an empty string when the user backs out.
 */
public class DynamicPackActivity extends FragmentActivity {

	private static final String TAG = "DynamicPackActicity";
	/**
	 * Passed to vunglePub.init in onCreate before the event listener is registered.
	 */
	final String app_id = "YOUR_VUNGLE_APP_ID";
    /**
     * itemType comes from the "DynamicItem" extra and picks both the server "type" parameter and
     * the cache file name. currentPackId is set on every grid tap and later names the pack to
     * unlock after coins are spent.
     */
    String itemType,currentPackId;
	int screenWidth, screenHeight;
	DisplayMetrics displayMetrics;
	ImageLoader imageLoader;
	DynamicAdapter dynamicGridAdapter;
	DynamicPackResponse parentResponse;
	/**
	 * Shared progress dialog used by every network step. onCreate also checks it for null to tell
	 * whether the first fetch is already running.
	 */
	CustomDialog pdConnecting;
	ImageView coverImageView;
	DisplayImageOptions displayOptions;
	SharedPreferences onlinePref;
	ProfileResponse profile;
	ProgressDialog pdDownload;
	/**
	 * Replaced by ShopUtils.getSkuList() in initiateCoinPurchase. The inventory listener walks it
	 * to find coin purchases that are owned but not yet consumed.
	 */
	List<String> skuList = new ArrayList<String>();
	final VunglePub vunglePub = VunglePub.getInstance();
	// override the default config for this play
	AdConfig overrideConfig;
    /**
     * Set only when the video SDK reports a completed view. onAdEnd reads it to decide whether to
     * credit coins, and ProfileUpdatedForPurchaseListner clears it.
     */
    private boolean videoCompleted=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_pack);

		// Disk cache limit for downloaded images is 30 * 1024 * 1024 = 31,457,280 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).diskCacheSize(30 * 1024 * 1024)
				.build();
		displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// Publishes the screen size through StaticVariables so code outside this activity can read
		// it.
		StaticVariables.screenWidth = screenWidth;
		StaticVariables.screenHeight = screenHeight;

		// The loader must be initialised with this configuration before getInstance() is used to
		// display or load images.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.showImageOnLoading(R.drawable.spinner_small)
				.showImageOnFail(R.drawable.error_small)
				.resetViewBeforeLoading(true).build();

		// The launching intent must carry extras with "DynamicItem"; the equals call below throws
		// if the value is missing.
		itemType = getIntent().getExtras().getString("DynamicItem");

		// Only the "Quotes" type forces two grid columns; other types keep the layout's column
		// count.
		if (itemType.equals("Quotes")) {
			GridView gridview = (GridView) findViewById(R.id.quotes_gridview);
			gridview.setNumColumns(2);
		}

		vunglePub.init(this, app_id);
		vunglePub.setEventListener(vungleListener);


		/*
		 * first trying to load cache file on disk. If cache not present
		 * contacting online server
		 */
		if (!new File(getApplicationContext().getCacheDir() + "/"
				+ StaticVariables.getDynamicCacheName(itemType)).exists()) {
			Log.i(TAG, "No cached dynamic " + itemType
					+ " found, Starting contatctinng network for update");
			onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
			String email = onlinePref.getString("RegisteredEmail", "none");
			// The query carries type, the registered email (or "none" when no email is stored) and
			// the device language code.
			String url = NetworkUtils.addParameter(
					NetworkUtils.addParameter(
							StaticVariables.SHOP_DYNAMIC_PACK_URL, "type",
							itemType), "email", email);
			url = NetworkUtils.addParameter(url, "language",
					getLanguageCode());
			// Showing this dialog leaves pdConnecting non-null, which stops the refresh block
			// below from sending a second request in the same onCreate.
			setProgressDialog(true, "Fetching Pack Details");
			NetworkManager dynamicManager = new NetworkManager(
					null, "get", new NetworkRequestCompleteListner(), null);
			dynamicManager.execute(url);// network connection
		} else {
			try {
				Log.i(TAG, "Cached dynamic " + itemType + " found");
				JsonParser<DynamicPackResponse> dynamicParser = new JsonParser<DynamicPackResponse>();
				// If deserialisation yields null, getDynamicPackList() throws
				// NullPointerException, and the catch below closes the screen.
				parentResponse = dynamicParser.DeSerialize(
						getApplicationContext().getCacheDir() + "/"
								+ StaticVariables.getDynamicCacheName(itemType),
						DynamicPackResponse.class);
				// Puts the cached packs in ascending numeric sortOrder before the tray is built.
				Collections.sort(parentResponse.getDynamicPackList(),
						new SortPacks());
			} catch (HDException e1) {
				// After a parse error parentResponse stays null, so no tray is drawn from cache,
				// but the refresh check below can still fetch one.
				e1.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Error while Parsing Dynamic Response Object",
						Toast.LENGTH_SHORT).show();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Error occured Please click Again", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}
		}

		// The adapter is created on both paths. It shows nothing until InflateDynamicTray hands it
		// a pack.
		dynamicGridAdapter = new DynamicAdapter(getApplicationContext(),
				itemType);
		dynamicGridAdapter.setScreenWidth(screenWidth, screenHeight);
		GridView gridview = (GridView) findViewById(R.id.quotes_gridview);
		gridview.setAdapter(dynamicGridAdapter);

		// inflating tray from disk or null if no disk cache found
		if (parentResponse != null)
			InflateDynamicTray(parentResponse);

		// downlading refreshed data from network if exists
		if (pdConnecting == null) {
			// Runs only when cached data was loaded. The stored time defaults to 0, so a first
			// visit always refreshes.
			onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
			long currentTime = System.currentTimeMillis();
			long lastSyncTime = onlinePref
					.getLong("lastDynamicRefreshTime", 0);
			// The limit is 15 * 60 * 1000 = 900,000 ms. For example, a refresh 600,000 ms ago is
			// skipped, while one 1,000,000 ms ago triggers a new request.
			if ((currentTime - lastSyncTime) > 15 * 60 * 1000) {
				String email = onlinePref.getString("RegisteredEmail", "none");
				String url = NetworkUtils.addParameter(
						NetworkUtils.addParameter(
								StaticVariables.SHOP_DYNAMIC_PACK_URL, "type",
								itemType), "email", email);
				url = NetworkUtils.addParameter(url, "language",
						getLanguageCode());
				NetworkManager dynamicManager = new NetworkManager(
						null, "get", new NetworkRequestCompleteListner(), null);
				dynamicManager.execute(url);// network connection
			}
		}

		// adding listener to handle selection of an item in the grid
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getPackDetails() returns the pack last passed to setPackDetails: the first pack,
				// or the last tapped tray icon. position indexes that pack's results.
				currentPackId = dynamicGridAdapter.getPackDetails().getPackId();
				// isLocked 0 marks a free pack, which is downloaded at once; any other value goes
				// through the coin check.
				if(dynamicGridAdapter.getPackDetails().getIsLocked() == 0)
				downloadDynamicItem(position); 
				else {
					// Without a cached profile, the profile is fetched first, and
					// ProfileRecievedListner continues to the same balance check.
					if (!new File(getApplicationContext().getCacheDir()
							+ "/profile-data-cached.txt").exists()) {
						onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
						String email = onlinePref.getString("RegisteredEmail", "none");
						String url = NetworkUtils.addParameter(StaticVariables.SHOP_PROFILE_URL, "id", email);
						setProgressDialog(true, "Fetching profile");
						NetworkManager getProfile = new NetworkManager(null, "get", new ProfileRecievedListner(), null);
						getProfile.execute(url);
					}
					else {
						try {
							profile = new JsonParser<ProfileResponse>().DeSerialize(getApplicationContext().getCacheDir()
									+ "/profile-data-cached.txt", ProfileResponse.class);
									//checking for sufficient coin balance - start

									int packCost = Integer.parseInt(dynamicGridAdapter.getPackDetails().getPrice());
									showConfirmationDialog(profile.getProfile(),packCost);
						} 
						
						catch (HDException e) {
							e.printStackTrace();
						}
					}
					
				}
			}

		});
	}

	@Override
	public void onBackPressed() {

		// Backing out still reports RESULT_OK, with an empty item so the caller sees that nothing
		// was picked.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("tempDynamicItem", "");
		setResult(RESULT_OK, returnIntent);
		finish();
		super.onBackPressed();
	}

	/**
	 * An ad plays only after onCachedAdAvailable has stored "available" under "videoAd"; otherwise
	 * the user sees the no-video alert.
	 */
	public void WatchVideo() {
		onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
		String availability = onlinePref.getString("videoAd", "notAvailable");
		if (availability.equals("available"))
			vunglePub.playAd(overrideConfig);
		else
			alert(getString(R.string.no_video_available), false);
	}
	

	@Override
	protected void onResume() {
		super.onResume();

		// Screen size is measured again here so the values stay current after the activity
		// resumes, for example after rotation.
		displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		StaticVariables.screenWidth = screenWidth;
		StaticVariables.screenHeight = screenHeight;
	}

	/**
	 * Billing results reach mHelper, which completes the purchase flow and calls
	 * mPurchaseFinishedListener; anything it does not handle goes to the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		StaticVariables.screenWidth = screenWidth;
		StaticVariables.screenHeight = screenHeight;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} 
	}

	// The helper object
	IabHelper mHelper;
	/**
	 * Random 8-character string made fresh in initiateBuy and checked against the returned
	 * purchase in verifyDeveloperPayload.
	 */
	String payload;
	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Dismisses the dialog opened before billing setup started, so every exit path below
			// starts with no progress dialog showing.
			setProgressDialog(false, null);
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				alert("Failed to query inventory: " + result, false);
				return;
			}

			Purchase coinPurchase;
			for (String sku : skuList) {
				coinPurchase = inventory.getPurchase(sku);
				if (coinPurchase != null) {
					setProgressDialog(true,
							"consuming previously bought item...");
					// Consuming credits the coins through mConsumeFinishedListener and lets the
					// same SKU be bought again.
					mHelper.consumeAsync(inventory.getPurchase(sku),
							mConsumeFinishedListener);
					return;
				}
			}
			new CoinPurchaseDialog(DynamicPackActivity.this, ShopUtils.getSkuDetailList(inventory), getApplicationContext()).show();
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				alert("Error purchasing: " + result, false);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				alert("Error in purchasing. Authenticity verification failed.",
						false);
				return;
			}

			setProgressDialog(true,
					getString(R.string.please_wait));
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	/**
	 * True only when the purchase carries exactly the payload sent by the latest initiateBuy call.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		return payload.equals(p.getDeveloperPayload());
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Dismisses the "consuming" dialog first and then opens a new wait dialog for the profile
		// update, so only one dialog shows at a time.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// dismissing open progress dialogs
			setProgressDialog(false, null);
			if (mHelper == null)
				return;

			if (result.isSuccess()) {

				setProgressDialog(true, getString(R.string.please_wait));
				// Sends the consumed purchase to the server. ProfileUpdatedForPurchaseListner then
				// caches the returned profile and shows the new balance.
				ShopUtils.updateProfile(purchase, null, 0, null, null, new ProfileUpdatedForPurchaseListner(), getApplicationContext());
			} else {
				alert("Error while consuming: " + result, false);
			}
		}
	};

	/**
	 * The steps run in a fixed order: build the helper, start setup asynchronously, then query the
	 * inventory with SKU details for skuList. Each failure path dismisses the progress dialog
	 * opened by the caller.
	 */
	private void initiateCoinPurchase() {
		skuList = ShopUtils.getSkuList();
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					alert("Problem setting up in-app billing: " + result, false);
					setProgressDialog(false, null);
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					setProgressDialog(false, null);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				mHelper.queryInventoryAsync(true, skuList,
						mGotInventoryListener);
			}
		});
	}

	/**
	 * Needs mHelper to have been set up by initiateCoinPurchase. The new payload is stored before
	 * the flow starts so verifyDeveloperPayload can compare against it.
	 */
	public void initiateBuy(String skuId) {
		payload = StringUtils.generateRandomString(8);
		mHelper.launchPurchaseFlow(this, skuId, 1, mPurchaseFinishedListener,
				payload);
	}

	// for loading the selected item through the image loader cache.
	private void downloadNCacheDynamicItem(int position) {

		pdDownload = new ProgressDialog(DynamicPackActivity.this);
		pdDownload.setMessage("Downloading file. Please wait...");
		pdDownload.setCancelable(false);

		// position indexes the results of the pack currently shown in the grid.
		final String tempDownloadAddress = dynamicGridAdapter.getPackDetails()
				.getResults().get(position).getResultUrl();

		imageLoader.loadImage(tempDownloadAddress,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A null reply makes the pack listener show a connection alert, which
						// closes the screen only when no packs are loaded.
						new NetworkRequestCompleteListner().onTaskComplete(null);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {

						// On success the image URL itself, not a file path, is returned to the
						// caller.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("tempDynamicItem",
								tempDownloadAddress);
						setResult(RESULT_OK, returnIntent);
						finish();

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}

	// for downloading the selected item into the cache directory.
	private void downloadDynamicItem(int position) {

		pdDownload = new ProgressDialog(DynamicPackActivity.this);
		pdDownload.setMessage("Downloading file. Please wait...");
		pdDownload.setCancelable(true);

		// Saves the file into the app cache directory under the name set below.
		// ItemDownloadListner receives the outcome and either returns the path or shows an error
		// alert.
		FileDownloadManager fileDownloadAsync = new FileDownloadManager(
				new ItemDownloadListner(), getCacheDir().getAbsolutePath(),
				pdDownload, getApplicationContext(), DynamicPackActivity.this);
		// The file name is 15 random characters plus ".jpg".
		String tempSticker = StringUtils.generateRandomString(15) + ".jpg";

		while (new File(tempSticker).exists()) {
			tempSticker = StringUtils.generateRandomString(15) + ".jpg";
		}
		fileDownloadAsync.setFileName(tempSticker);
		String tempDownloadAddress = dynamicGridAdapter.getPackDetails()
				.getResults().get(position).getResultUrl();
		fileDownloadAsync.execute(tempDownloadAddress);

	}

	/**
	 * Two-letter language of the default locale, for example "en", sent as the "language" query
	 * parameter.
	 */
	private String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Sizes the cover area to screenWidth / 2.25 in height; a 1080 px wide screen gives 480 px.
	 * The method appends icons, so callers must clear the tray before inflating again.
	 */
	private void InflateDynamicTray(DynamicPackResponse parentResponse) {
		this.parentResponse = parentResponse;

		RelativeLayout coverContainer = (RelativeLayout) findViewById(R.id.quotes_cover_container);
		RelativeLayout.LayoutParams quotes_cover_containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int) (screenWidth / 2.25f));
		coverContainer.setLayoutParams(quotes_cover_containerParams);
		LinearLayout quickEditScrollView = (LinearLayout) findViewById(R.id.quotes_scrollView_linearLayout);

		// Square icons are screenWidth / 6 wide, with horizontal margins of screenWidth / 35 and
		// vertical margins of screenWidth / 70. At 1080 px that is 180 px icons with 30 px and 15
		// px margins, after integer division.
		LinearLayout.LayoutParams packIconParams = new LinearLayout.LayoutParams(
				screenWidth / 6, screenWidth / 6);
		packIconParams.setMargins(screenWidth / 35, screenWidth / 70,
				screenWidth / 35, screenWidth / 70);

		// One icon per pack, in list order, so the caller's sort decides the tray order.
		for (DynamicPack pack : parentResponse.getDynamicPackList()) {

			ImageView packIcon = new ImageView(getApplicationContext());
			packIcon.setLayoutParams(packIconParams);

			String packIconUrl = pack.getIcon();
			imageLoader.displayImage(packIconUrl, packIcon, displayOptions);

			setupDynamicPackClickListener(packIcon, pack);

			quickEditScrollView.addView(packIcon);
		}

		coverImageView = (ImageView) findViewById(R.id.quotes_cover);
		// An empty list selects no pack: no cover and an empty grid.
		DynamicPack first = parentResponse.getDynamicPackList().isEmpty() ? null
				: parentResponse.getDynamicPackList().get(0);
		String coverUrl = first == null ? null : first.getCover();
		imageLoader.displayImage(coverUrl, coverImageView, displayOptions);

		// The first pack becomes the grid's selection each time the tray is rebuilt, replacing any
		// earlier choice.
		dynamicGridAdapter.setPackDetails(first);
		dynamicGridAdapter.notifyDataSetChanged();
	}

	/**
	 * A tap only changes the cover and the grid contents. currentPackId is not set until an item
	 * in the grid is tapped.
	 */
	private void setupDynamicPackClickListener(ImageView image,
			final DynamicPack packDetails) {

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				coverImageView = (ImageView) findViewById(R.id.quotes_cover);
				String coverUrl = packDetails.getCover();
				imageLoader.displayImage(coverUrl, coverImageView,
						displayOptions);
				dynamicGridAdapter.setPackDetails(packDetails);
				dynamicGridAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Starting replaces any dialog that is showing. pdConnecting is cleared only when the old
	 * dialog was still showing, so one the user has cancelled stays referenced until the next
	 * start replaces it.
	 */
	private void setProgressDialog(boolean start, String message) {
		if (start) {
			// first dismiss the previous dialog if open
			if (pdConnecting != null) {
				if (pdConnecting.isShowing()) {
					pdConnecting.dismiss();
					pdConnecting = null;
				}
			}
			pdConnecting = new CustomDialog(DynamicPackActivity.this);
			pdConnecting.setScreenDimens(screenWidth, screenHeight);

			pdConnecting.setMessage(message);
			pdConnecting.setCancelable(true);
			pdConnecting.show();

		} else {
			if (pdConnecting != null) {
				if (pdConnecting.isShowing()) {
					pdConnecting.dismiss();
					pdConnecting = null;
				}
			}
		}
	}

	/**
	 * With finishTag true, pressing OK closes the screen with RESULT_CANCELED. Any exception while
	 * building or showing the alert is ignored, and then no alert appears.
	 */
	void alert(String message, final boolean finishTag) {
		try {
			AlertDialog.Builder bld = new AlertDialog.Builder(
					DynamicPackActivity.this);
			bld.setMessage(message);
			bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (finishTag) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}
			});
			bld.create().show();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Shown when the balance covers the cost. Its button spends the coins through
	 * ShopUtils.updateProfile with currentPackId, and ProfileUpdatedListner then unlocks that
	 * pack.
	 */
	public class SufficientBalanceDialog extends Dialog implements
	android.view.View.OnClickListener {

		public Activity parent;
		public Dialog d;
		public Button buy;
		TextView tv;
		int coins;
		public SufficientBalanceDialog(Activity parent, int coins) {
			super(parent);
			this.parent = parent;
			this.coins = coins;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_purchase_sufficient_balance);
			buy = (Button) findViewById(R.id.dialog_sufficient_balance_purchase_button);
			tv =  (TextView) findViewById(R.id.dialog_sufficient_balance_text);
			tv.setText("This Pack costs" + coins + "coins");
			buy.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// The wait dialog stays open until ProfileUpdatedListner dismisses it when the server
			// replies.
			setProgressDialog(true, getString(R.string.please_wait));
			ShopUtils.updateProfile(null, null, 0, currentPackId, null, new ProfileUpdatedListner(), getApplicationContext());
			dismiss();
		}

	}
	
	/**
	 * Shown when the balance is too low. It reads the outer profile field, which the balance check
	 * has already filled in before this dialog is created.
	 */
	public class InSufficientBalanceDialog extends Dialog implements
	android.view.View.OnClickListener {

		public Activity parent;
		public Dialog d;
		public Button buyCoins, freeCoins;
		TextView tv1, tv2;
		int coins;
		public InSufficientBalanceDialog(Activity parent, int coins) {
			super(parent);
			this.parent = parent;
			this.coins = coins;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_purchase_insufficient_balance);
			buyCoins = (Button) findViewById(R.id.dialog_insufficient_balance_coinpurchase_button1);
			freeCoins = (Button) findViewById(R.id.dialog_insufficient_balance_coinpurchase_button2);
			tv1 =  (TextView) findViewById(R.id.dialog_insufficient_balance_text1);
			tv1.setText("This Pack costs" + coins + "coins");
			tv2 =  (TextView) findViewById(R.id.dialog_insufficient_balance_text2);
			tv2.setText("You have " + profile.getProfile().getCoinBalance()+ "coins");
			buyCoins.setOnClickListener(this);
			freeCoins.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The dialog opened here is dismissed by the billing setup or inventory callbacks once
			// they finish.
			case R.id.dialog_insufficient_balance_coinpurchase_button1:
					setProgressDialog(true, getString(R.string.please_wait));
		initiateCoinPurchase();
				

				dismiss();
				break;
				
			case R.id.dialog_insufficient_balance_coinpurchase_button2:
				// Opens the free-coins dialog, which includes the rewarded video option.
				new FreeCoinsDialog(DynamicPackActivity.this, getApplicationContext()).show();
				dismiss();
			default:
				break;
			}
			
		}

	}


	/**
	 * The SDK callbacks drive the rewarded-video flow. Ad caching sets the availability flag that
	 * WatchVideo checks, a completed view marks the reward, and the end of the ad grants it.
	 */
	final EventListener vungleListener = new EventListener() {
        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            // Watching only part of the video leaves the flag false, so onAdEnd grants nothing.
            if (isCompletedView == true){
           videoCompleted = true;
        }
       
        }
        @Override
        public void onAdStart() {
             // Called before playing an ad
        }
        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {
        	if (videoCompleted == true){
        		   // A Purchase with SKU "videoAd" stands in for a billing purchase so the same
        		   // profile update call can credit StaticVariables.VIDEO_AD_NUM_COINS.
        		   Purchase p = new Purchase();
        		    p.setmSku("videoAd");
        	       setProgressDialog(true, "updating your coin balance...");
        	       ShopUtils.updateProfile(p, null, StaticVariables.VIDEO_AD_NUM_COINS, null, null, new ProfileUpdatedForPurchaseListner(), getApplicationContext());
        	     }
        	
                 }
        @Override
        public void onCachedAdAvailable() {
            // Records in shared preferences that a cached ad is ready, which lets WatchVideo play
            // it.
            onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = onlinePref.edit();
    		editor.putString("videoAd", "available");
    		editor.apply();
        }
		@Override
		public void onAdUnavailable(String reason) {
			alert(getString(R.string.no_video_available), false);
		}
    };

	// Listener for downloaded dynamic resources
	public class ItemDownloadListner implements
			AsyncTaskCompleteListener<String> {
		/**
		 * A null result means the download failed: the error alert closes the screen with
		 * RESULT_CANCELED once OK is pressed. Otherwise the file path goes back with RESULT_OK.
		 */
		@Override
		public void onTaskComplete(String result) {
			try {
				if (result == null) {
					alert(getString(R.string.downloading_error),true);
				} else {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("tempDynamicItem", result);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	// Listener for coin update response returned from server
	public class CoinsUpdatedListner implements
			AsyncTaskCompleteListener<String> {
		/**
		 * Replies that are null or empty are ignored, and a malformed reply is only logged. No
		 * status code leads to any action.
		 */
		@Override
		public void onTaskComplete(String result) {
			try {
				if (result != null) {
					if (!result.isEmpty()) {
						Gson gson = new Gson();
						CoinUpdateResponse coinUpdate = gson.fromJson(result,
								CoinUpdateResponse.class);
						if (coinUpdate.getStatusCode().equalsIgnoreCase("202"))
						{
							/*
							 * do nothing;
							 */
						}
						else
						{
							// nothing to do here either
						}
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

		}
	}

	// Listener for profile received from server
	public class ProfileUpdatedListner implements
			AsyncTaskCompleteListener<String> {
		/**
		 * A status of "202" counts as failure here. Any other status caches the profile, marks the
		 * matching pack unlocked and rewrites the pack cache so later loads show it unlocked.
		 */
		@Override
		public void onTaskComplete(String result) {
			setProgressDialog(false, null);
			try {
				if (result != null) {
					if (!result.isEmpty()) {
						Gson gson = new Gson();
						profile = gson.fromJson(result, ProfileResponse.class);
						if (profile.getStatusCode().equalsIgnoreCase("202"))
						{
							Toast.makeText(getApplicationContext(),
									"Error occured while updating your profile", Toast.LENGTH_LONG).show();
						}
						else
						{
							JsonParser<ProfileResponse> serializer = new JsonParser<ProfileResponse>();
							serializer.Serialize(profile, getApplicationContext().getCacheDir()
									+ "/profile-data-cached.txt");
							for(DynamicPack nextPack : parentResponse.getDynamicPackList())
							{
								// Pack ids are compared ignoring case, and only the first match is
								// changed.
								if(nextPack.getPackId().equalsIgnoreCase(currentPackId))
								{
									nextPack.setIsLocked(0);
									break;
								}
							}
							serializer.Serialize(parentResponse, getApplicationContext().getCacheDir() + "/"
									+ StaticVariables.getDynamicCacheName(itemType));
						}
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (HDException e) {
				e.printStackTrace();
			}

		}
	}

	// Listener for profile received from server for purchase
		public class ProfileUpdatedForPurchaseListner implements
				AsyncTaskCompleteListener<String> {
			@Override
			public void onTaskComplete(String result) {
				// Clears the video reward flag on every reply, so a later ad must be watched to
				// the end again before it earns coins.
				setProgressDialog(false, null);
				videoCompleted = false;
				try {
					if (result != null) {
						if (!result.isEmpty()) {
							Gson gson = new Gson();
							profile = gson.fromJson(result, ProfileResponse.class);
							// As in ProfileUpdatedListner, "202" is treated as a failed update.
							if (profile.getStatusCode().equalsIgnoreCase("202"))
							{								
								alert("Error occured while updating your profile",false);
							}
							else
							{
								JsonParser<ProfileResponse> serializer = new JsonParser<ProfileResponse>();
								serializer.Serialize(profile, getApplicationContext().getCacheDir()
										+ "/profile-data-cached.txt");
								alert("You have updated your coin balance to "+profile.getProfile().getCoinBalance() , false);
							}
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (HDException e) {
					e.printStackTrace();
				}

			}
		}
		
		/**
		 * A balance equal to the cost is enough: with 100 coins a 100-coin pack opens the purchase
		 * dialog, while 99 coins opens the insufficient-balance dialog. The method returns false
		 * in both cases.
		 */
		public boolean showConfirmationDialog(ProfileObject profile, int cost)
		{

			//code to evaluate balance with cost - start
			if(profile.getCoinBalance() >= cost)
			{
				SufficientBalanceDialog sufficientDialog=new SufficientBalanceDialog(DynamicPackActivity.this, cost);
				sufficientDialog.show();
			}
			else
			{
				InSufficientBalanceDialog insufficientDialog = new InSufficientBalanceDialog(DynamicPackActivity.this, cost);
				insufficientDialog.show();

				// send user to purchase coins dialog
			}
			return false;
		}
		
		/**
		 * Continues a locked-pack tap when no profile was cached: it caches the fetched profile
		 * and then runs the balance check. A null reply closes the screen after the alert, and any
		 * exception is only logged.
		 */
		public class ProfileRecievedListner implements AsyncTaskCompleteListener<String> {

			@Override
			public void onTaskComplete(String result) {

				setProgressDialog(false, null);

				try {
					if (result != null) {

						Gson gson = new Gson();

						profile = gson.fromJson(result, ProfileResponse.class);

						JsonParser<ProfileResponse> serializer = new JsonParser<ProfileResponse>();
						serializer.Serialize(profile, getApplicationContext()
								.getCacheDir() + "/profile-data-cached.txt");
						//checking for sufficient coin balance - start
						int packCost = Integer.parseInt(dynamicGridAdapter.getPackDetails().getPrice());
						showConfirmationDialog(profile.getProfile(),packCost);
						

					} else {
						alert("Problem Connecting to internet.", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}



	// Listener for dynamic pack details received from server
		public class NetworkRequestCompleteListner implements
				AsyncTaskCompleteListener<String> {
			/**
			 * Handles both the first fetch and the background refresh. Failed or empty replies
			 * close the screen only when no packs are loaded; a good reply replaces the cache, the
			 * refresh time and the tray.
			 */
			@Override
			public void onTaskComplete(String responseJson) {
				setProgressDialog(false, null);

				try {
					if (responseJson != null) {
						Gson gson = new Gson();
						DynamicPackResponse response = gson.fromJson(responseJson,
								DynamicPackResponse.class);

						// An empty reply, which Gson reads as null, counts as no list. The screen closes
						// only when it has no cached packs to show.
						if (response == null || response.getDynamicPackList() == null) {
							// Passing parentResponse == null keeps the screen open whenever cached
							// packs are already shown.
							alert("Unable to connect to internet", parentResponse == null);
						} else {
							JsonParser<DynamicPackResponse> serializer = new JsonParser<DynamicPackResponse>();
							serializer
									.Serialize(response, getApplicationContext()
											.getCacheDir()
											+ "/"
											+ StaticVariables
													.getDynamicCacheName(itemType));
							// also updating reference time of this request, so
							// that we can check for each 15minute
							SharedPreferences onlinePref;
							onlinePref = getSharedPreferences(
									"Shared_pref_online", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = onlinePref.edit();
							// Stamping the time here starts the 15-minute window that onCreate
							// checks before refreshing again.
							editor.putLong("lastDynamicRefreshTime", System
									.currentTimeMillis());
							editor.apply();

							LinearLayout quickEditScrollView = (LinearLayout) findViewById(R.id.quotes_scrollView_linearLayout);
							// InflateDynamicTray appends icons, so the old ones are removed first
							// to avoid duplicates.
							quickEditScrollView.removeAllViews();

							Collections.sort(response.getDynamicPackList(),
									new SortPacks());
							InflateDynamicTray(response);
						}
					} else {
						try {
							alert("Problem Connecting to internet.", parentResponse == null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException | JsonSyntaxException e) {
				} catch (HDException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"error while Parsing data", Toast.LENGTH_SHORT).show();
				}

			}
		}
		
		/**
		 * Compares numeric sortOrder values, so "3" comes before "10" (3 - 10 = -7) even though
		 * they sort the other way as strings. A null value on either side counts as equal.
		 */
		public class SortPacks implements Comparator<DynamicPack> {

			// sorting the packs in ascending order
			@Override
			public int compare(DynamicPack lhs, DynamicPack rhs) {
				if (lhs.getSortOrder() == null || rhs.getSortOrder() == null)
					return 0;
				return Integer.parseInt(lhs.getSortOrder())
						- Integer.parseInt(rhs.getSortOrder());
			}

		}

	/**
	 * Both dialogs are dismissed before the activity is destroyed so no dialog window outlives it.
	 */
	@Override
	protected void onDestroy() {

		setProgressDialog(false, null);
		if (pdDownload != null) {
			if (pdDownload.isShowing()) {
				pdDownload.dismiss();
			}
		}

		super.onDestroy();
	}
}
