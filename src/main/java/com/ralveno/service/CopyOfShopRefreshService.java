/*
 * Refreshes shop content from the server inside an intent service. Each intent requests the shop
 * catalogue for the device locale. When more than fifteen minutes have passed since the last
 * dynamic-pack save, it also requests the sticker, quote and camera dynamic packs. Replies arrive
 * through the listener inner classes. The catalogue listener either caches the parsed catalogue to
 * a file or writes its rows to the database through DataWriteAsync, and both routes then post a
 * top-trending request. The trending listener reconciles the locally installed packs with the
 * trending samples, and state is shared through the "Shared_pref_online" preferences.
 */
package com.ralveno.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralveno.commons.asynctask.AsyncTaskCompleteListener;
import com.ralveno.commons.asynctask.NetworkManager;
import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.request.TopTrendingRequest;
import com.ralveno.request.TopTrendingRequestEntity;
import com.ralveno.response.DynamicPackResponse;
import com.ralveno.response.ShopEntityWrapper;
import com.ralveno.shop.db.ShopDbPersister;
import com.ralveno.shop.response.SampleDetails;
import com.ralveno.shop.response.TopTrendingEntity;
import com.ralveno.shop.response.TopTrendingResponse;
import com.ralveno.utils.FileUtils;
import com.ralveno.utils.LocationUtils;
import com.ralveno.utils.NetworkUtils;
import com.ralveno.utils.XmlUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CopyOfShopRefreshService extends IntentService {

	private String TAG = "ShopRefreshService";
	/**
	 * One trending request entity is built per entry, so adding a type here adds it to every
	 * trending request.
	 */
	private final String[] packTypes = {"presets", "artistic", "overlay", "frames", "camera"};
	public static Context mContext;
	public static ContentResolver mContentResolver;

	public CopyOfShopRefreshService() {
		super("RefreshService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "Beginning network synchronization");

		// Country and language come from the default locale at call time; for example, a device
		// set to French in Canada sends country "CA" and language "fr".
		String url = NetworkUtils.addParameter(StaticVariables.SHOP_REFRESH_URL, "country", getCountryCode());
		url = NetworkUtils.addParameter(url, "language", getLanguageCode());
		// The catalogue reply is delivered to NetworkRequestCompleteListner rather than returned
		// here, so this method continues straight on to the dynamic-pack check.
		new NetworkManager(null, "get", new NetworkRequestCompleteListner(), null).execute(url);

		SharedPreferences onlinePref = this.getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);

		long currentTime = System.currentTimeMillis();
		// A missing key reads as 0, so the first run always passes the age check below.
		long lastSyncTime = onlinePref.getLong("lastDynamicRefreshTime", 0);
		// 15 * 60 * 1000 = 900000 ms; for example, a last save 10 minutes ago (600000 ms) skips
		// all three dynamic-pack requests, while one 20 minutes ago (1200000 ms) sends them.
		if ((currentTime - lastSyncTime) > 15 * 60 * 1000) {
			// Without a registered email, the literal "none" is sent as the email parameter.
			String email = onlinePref.getString("RegisteredEmail", "none");
			// The three requests differ only in the type parameter and in the listener that caches
			// the reply under that type's cache name.
			url = NetworkUtils.addParameter(StaticVariables.SHOP_DYNAMIC_PACK_URL, "type", "Stickers");
			url = NetworkUtils.addParameter(url, "email", email);
			url = NetworkUtils.addParameter(url, "language", getLanguageCode());
			new NetworkManager(null, "get", new DynamicStickerNetworkRequestCompleteListner(), null).execute(url);

			url = NetworkUtils.addParameter(StaticVariables.SHOP_DYNAMIC_PACK_URL, "type", "Quotes");
			url = NetworkUtils.addParameter(url, "email", email);
			url = NetworkUtils.addParameter(url, "language", getLanguageCode());
			new NetworkManager(null, "get", new DynamicQuotesNetworkRequestCompleteListner(), null).execute(url);

			url = NetworkUtils.addParameter(StaticVariables.SHOP_DYNAMIC_PACK_URL, "type", "Camera");
			url = NetworkUtils.addParameter(url, "email", email);
			url = NetworkUtils.addParameter(url, "language", getLanguageCode());
			new NetworkManager(null, "get", new DynamicCameraStickerNetworkRequestCompleteListner(), null).execute(url);

		}

	}

	private String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	private String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Builds the trending request: one entity per type in packTypes, plus locale and position.
	 */
	private void getTrendingPacks() {
		Log.i(TAG, "Beginning network synchronization for top trending");
		TopTrendingRequest request = new TopTrendingRequest();

		List<TopTrendingRequestEntity> entities = new ArrayList<TopTrendingRequestEntity>();
		new ShopDbPersister(getApplicationContext());

		for (String type : packTypes) {
			TopTrendingRequestEntity entity = new TopTrendingRequestEntity();
			entity.setType(type);
			entities.add(entity);
		}
		request.setEntities(entities);
		request.setCountry(getCountryCode());
		request.setLanguage(getLanguageCode());

		// -10000 lies outside every valid latitude and longitude, so the server receives
		// "-10000.0" for both when no last-known location exists.
		double latitude = -10000;
		double longitude = -10000;
		Location location = LocationUtils.getLastKnownLocation(getApplicationContext());
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		request.setLatitude(Double.toString(latitude));
		request.setLongitude(Double.toString(longitude));

		String url = StaticVariables.SHOP_TOP_TRENDING_URL;

		// Unlike the other requests, this one is posted with the request object as its body;
		// NetworkTrendingRequestCompleteListner handles the reply.
		new NetworkManager(request, "post", new NetworkTrendingRequestCompleteListner(), null).execute(url);


	}

	public class NetworkRequestCompleteListner implements AsyncTaskCompleteListener<String> {
		@Override
		public void onTaskComplete(String jsonResponse) {
			try {
				// A null or empty body ends handling with no effect, and any exception below, such
				// as one from a malformed body, is only printed.
				if ((jsonResponse != null) && (!jsonResponse.isEmpty())) {
					Log.i(TAG, "Shop Refresh Complete");

					ShopEntityWrapper shopWrapper = new Gson().fromJson(jsonResponse, ShopEntityWrapper.class);

					if (shopWrapper.getEntities() != null) {

						SharedPreferences onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
						// An absent "First_time_refresh" key counts as "YES", so the catalogue is
						// cached to a file instead of written to the database, and trending is
						// requested straight away.
						if (onlinePref.getString("First_time_refresh", "YES").equals("YES")) {
							JsonParser<ShopEntityWrapper> parser = new JsonParser<ShopEntityWrapper>();

							parser.Serialize(shopWrapper, getApplicationContext().getCacheDir() + "/shop-details-cached.txt");
							getTrendingPacks();
						} else {
							// DataWriteAsync asks for the trending packs once the rows are written.
							Log.i(TAG, "Not the first time regresh");
							new DataWriteAsync().execute(jsonResponse);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class DynamicStickerNetworkRequestCompleteListner implements AsyncTaskCompleteListener<String> {
		@Override
		public void onTaskComplete(String jsonResponse) {

			if (jsonResponse != null) {
				DynamicPackResponse dynamicPackResponse;
				try {
					Log.i(TAG, "Recieved DynamicSticker from network");
					Log.i(TAG, "saving dynamicSticker pack to cached location");
					dynamicPackResponse = new Gson().fromJson(jsonResponse, DynamicPackResponse.class);
					// Gson yields null for an empty body, so that case, like a missing pack list,
					// skips the cache write and leaves the refresh time unchanged.
					if (dynamicPackResponse != null && dynamicPackResponse.getDynamicPackList() != null) {
						JsonParser<DynamicPackResponse> parser = new JsonParser<DynamicPackResponse>();
						parser.Serialize(dynamicPackResponse, getApplicationContext().getCacheDir() + "/" + StaticVariables.getDynamicCacheName("Stickers"));

						SharedPreferences onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = onlinePref.edit();
						// All three dynamic listeners write this same key, so a save by any one of
						// them resets the fifteen-minute window that onHandleIntent applies to all
						// three requests.
						editor.putLong("lastDynamicRefreshTime", System.currentTimeMillis());
						editor.apply();
					}
				} catch (com.google.gson.JsonParseException e) {
					e.printStackTrace();
					Log.i(TAG, "Response is empty");
					return;
				} catch (HDException e) {
					e.printStackTrace();
					// A failure from the cache write shows a short toast instead of propagating.
					Toast.makeText(getApplicationContext(), "error while Parsing data", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
	}

	public class DynamicQuotesNetworkRequestCompleteListner implements AsyncTaskCompleteListener<String> {
		@Override
		public void onTaskComplete(String jsonResponse) {

			if (jsonResponse != null) {
				DynamicPackResponse dynamicPackResponse;
				try {
					Log.i(TAG, "Recieved DynamicQuotes from network");
					Log.i(TAG, "saving dynamicQuotes pack to cached location");
					dynamicPackResponse = new Gson().fromJson(jsonResponse, DynamicPackResponse.class);
					if (dynamicPackResponse != null && dynamicPackResponse.getDynamicPackList() != null) {
						JsonParser<DynamicPackResponse> parser = new JsonParser<DynamicPackResponse>();
						// Same flow as the sticker listener, but the result is cached under the
						// "Quotes" cache name.
						parser.Serialize(dynamicPackResponse, getApplicationContext().getCacheDir() + "/" + StaticVariables.getDynamicCacheName("Quotes"));

						SharedPreferences onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = onlinePref.edit();
						editor.putLong("lastDynamicRefreshTime", System.currentTimeMillis());
						editor.apply();
					}
				} catch (com.google.gson.JsonParseException e) {
					e.printStackTrace();
					Log.i(TAG, "Response is empty");
					return;
				} catch (HDException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "error while Parsing data", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
	}

	public class DynamicCameraStickerNetworkRequestCompleteListner implements AsyncTaskCompleteListener<String> {
		@Override
		public void onTaskComplete(String jsonResponse) {

			if (jsonResponse != null) {
				DynamicPackResponse dynamicPackResponse;
				try {
					Log.i(TAG, "Recieved DynamicSticker from network");
					Log.i(TAG, "saving dynamicSticker pack to cached location");
					dynamicPackResponse = new Gson().fromJson(jsonResponse, DynamicPackResponse.class);
					if (dynamicPackResponse != null && dynamicPackResponse.getDynamicPackList() != null) {
						JsonParser<DynamicPackResponse> parser = new JsonParser<DynamicPackResponse>();
						// Same flow as the sticker listener, but the result is cached under the
						// "Camera" cache name.
						parser.Serialize(dynamicPackResponse, getApplicationContext().getCacheDir() + "/" + StaticVariables.getDynamicCacheName("Camera"));

						SharedPreferences onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = onlinePref.edit();
						editor.putLong("lastDynamicRefreshTime", System.currentTimeMillis());
						editor.apply();
					}
				} catch (com.google.gson.JsonParseException e) {
					e.printStackTrace();
					Log.i(TAG, "Response is empty");
					return;
				} catch (HDException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "error while Parsing data", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
	}

	/**
	 * Writes the catalogue rows off the main thread and requests the trending packs only after a
	 * successful write.
	 */
	class DataWriteAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null on success; any of the four caught failures sets it to "error", and other
			// exceptions are not caught here.
			String errorFlag = null;
			ShopDbPersister persister = null;
			try {
				persister = new ShopDbPersister(getApplicationContext());
				persister.PersistRows(params[0]);
			} catch (RemoteException e) {
				e.printStackTrace();
				errorFlag = "error";
			} catch (ParseException e) {
				e.printStackTrace();
				errorFlag = "error";
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				errorFlag = "error";
			} catch (HDException e) {
				e.printStackTrace();
				errorFlag = "error";
			}
			return errorFlag;
		}

		@Override
		protected void onPostExecute(String errorFlag) {
			// A failed write skips the trending request entirely, so installed packs are not
			// reconciled in this cycle.
			if (null == errorFlag) {

				getTrendingPacks();

			}
		}
	}


	public class NetworkTrendingRequestCompleteListner implements AsyncTaskCompleteListener<String> {

		@Override
		public void onTaskComplete(String jsonResponse) {
			try {
				// A null reply is logged, and an empty one is ignored.
				if (jsonResponse == null) {
					Log.i(TAG, "Top Trending Response is null");

				} else if (!jsonResponse.isEmpty()) {
					TopTrendingResponse response = new Gson().fromJson(jsonResponse, TopTrendingResponse.class);

					// For example, with locked {A, B}, unlocked {C} and trending samples A, C, D:
					// A leaves the locked map, C is skipped, D is queued for install, and B
					// remains to be uninstalled.
					Map<String, String> lockedPackIdMap = XmlUtils.getLockedPackIds(getApplicationContext());
					Map<String, String> unlockedPackIdMap = XmlUtils.getUnLockedPackIds(getApplicationContext());

					List<String> installList = new ArrayList<String>();
					List<String> unInstallList = new ArrayList<String>();
					for (TopTrendingEntity entity : response.getEntities()) {
						for (SampleDetails sample : entity.getSamples()) {
							String packId = sample.getPackId();
							if (lockedPackIdMap.containsKey(packId)) {
								lockedPackIdMap.remove(packId);
							} else {
								if (!unlockedPackIdMap.containsKey(packId)) {
									installList.add(packId);
								}
							}
						}
					}
					// The values of the locked entries left after the loop, not their keys, are
					// passed to uninstall.
					unInstallList = new ArrayList<String>(lockedPackIdMap.values());

					for (String packId : unInstallList) {
						FileUtils.unInstall(packId, getApplicationContext(), false);
					}

					// Maps each trending pack id to its URL path; a later sample with the same id
					// overwrites an earlier one.
					Map<String, String> urlMap = new HashMap<String, String>();
					for (TopTrendingEntity entity : response.getEntities()) {
						for (SampleDetails sample : entity.getSamples()) {
							urlMap.put(sample.getPackId(), sample.getPackUrl());
						}
					}

					for (String packId : installList) {
						Log.i(TAG, "Installing packId = " + packId);
						// The install URL joins the shop base URL with the sample's path and tags
						// the request as a sample pack.
						String url = NetworkUtils.addParameter(StaticVariables.getShopBaseUrl() + urlMap.get(packId), "type", "samplePack");
						FileUtils.InstallFromUrl(url, getApplicationContext(), true);
					}
				}
			} catch (Exception e) {
				// An error stops any remaining uninstalls or installs and is only printed.
				e.printStackTrace();
			}
		}
	}
}
