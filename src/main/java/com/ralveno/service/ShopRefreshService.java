/*
 * Refreshes the shop's locally cached data from the network on the IntentService worker thread,
 * running each step synchronously in a fixed order. onHandleIntent first fetches the shop feed for
 * the device's country and language. On a first refresh it writes the whole parsed feed to a cache
 * file; otherwise it hands the raw JSON to ShopDbPersister. If more than 15 minutes have passed
 * since the stored timestamp, it then fetches the Stickers, Quotes and Camera dynamic packs and
 * the overlay list, caching each one. Finally getTrendingPacks reconciles installed sample packs
 * with the trending list, and checkForUpdates caches the latest version response.
 */
package com.ralveno.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.request.TopTrendingRequest;
import com.ralveno.request.TopTrendingRequestEntity;
import com.ralveno.response.DynamicOverlayResponse;
import com.ralveno.response.DynamicPackResponse;
import com.ralveno.response.LatestVersionCodeResponse;
import com.ralveno.response.ShopEntityWrapper;
import com.ralveno.shop.db.ShopDbPersister;
import com.ralveno.shop.response.ProfileResponse;
import com.ralveno.shop.response.SampleDetails;
import com.ralveno.shop.response.TopTrendingEntity;
import com.ralveno.shop.response.TopTrendingResponse;
import com.ralveno.utils.FileUtils;
import com.ralveno.utils.LocationUtils;
import com.ralveno.utils.NetworkUtils;
import com.ralveno.utils.ShopUtils;
import com.ralveno.utils.XmlUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ShopRefreshService extends IntentService {

	/**
	 * Tag used on every log line written by this service.
	 */
	private String TAG = "ShopRefreshService";
	/**
	 * The order of this array sets the order of the request entities that getTrendingPacks sends,
	 * one entity per type.
	 */
	private final String[] packTypes = {"presets", "artistic", "overlay", "frames","camera"};

    public static Context mContext;
    public static ContentResolver mContentResolver;

	public ShopRefreshService() {
		// IntentService uses this name for its worker thread.
		super("RefreshService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "Beginning network synchronization");
		// The country and language of the default locale are added as query parameters, so the
		// feed matches the device settings.
		String shopUrl = NetworkUtils.addParameter(StaticVariables.SHOP_REFRESH_URL, "country", getCountryCode());
		shopUrl = NetworkUtils.addParameter(shopUrl, "language", getLanguageCode());

		// This call blocks the worker thread. A null or empty body means there is no feed this
		// run, and the method goes straight to the dynamic pack step.
		String jsonResponse = NetworkUtils.NetworkManagerSync(shopUrl, "get",
				null);
		if (jsonResponse != null && !jsonResponse.isEmpty()) {
			try {
				// A malformed body makes Gson throw JsonSyntaxException or IllegalStateException.
				// Both are caught below, leaving the cache and database as they were.
				ShopEntityWrapper shopEntityWrapper = new Gson().fromJson(
						jsonResponse, ShopEntityWrapper.class);
				// A feed without entities skips only the feed step, like an empty one.
				if (shopEntityWrapper != null && shopEntityWrapper.getEntities() != null) {
					// save feed to cache

					// see if it is first time refresh
					SharedPreferences sharedPref = getSharedPreferences(
							"Shared_pref_online", Context.MODE_PRIVATE);
					// The default "YES" applies when the key was never stored, so a fresh install
					// takes the full-cache path instead of the incremental database path.
					String firstTimeRefresh = sharedPref.getString(
							"First_time_refresh", "YES");
					if (firstTimeRefresh.equals("YES")) {
						// serialize using jsonparser method
						try {
							JsonParser<ShopEntityWrapper> parser = new JsonParser<ShopEntityWrapper>();
							// The whole parsed wrapper is written to a fixed file in the app cache
							// directory. A failure here is only logged.
							parser.Serialize(shopEntityWrapper,
									getApplicationContext().getCacheDir()
											+ "/shop-details-cached.txt");
						} catch (HDException e) {
							e.printStackTrace();
						}
					} else {
						Log.i(TAG, "Not the first time refresh");
						try {
							// doing incremental refresh
							ShopDbPersister dbPersister = new ShopDbPersister(
									getApplicationContext());
							// PersistRows gets the raw JSON string, not the parsed wrapper, so it
							// does its own parsing. Any of the four exceptions below ends the feed
							// step after logging.
							dbPersister.PersistRows(jsonResponse);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (OperationApplicationException e) {
							e.printStackTrace();
						} catch (HDException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (IllegalStateException ignored) {
			} catch (JsonSyntaxException se) {
			}
		}

		// every 15 mins, call this dynamic pack
        SharedPreferences sharedPref = getSharedPreferences(
                "Shared_pref_online", Context.MODE_PRIVATE);

        // 15 * 60 * 1000 = 900,000 ms.
        long refreshInterval = 15 * 60 * 1000;
        long currentTime = System.currentTimeMillis();
        // The default 0 lets the first run pass the check for any real clock value. For example,
        // last = 1,000,000 and now = 1,800,000 gives a difference of 800,000, which is not above
        // 900,000, so the block is skipped.
        long lastCombinedRefresh = sharedPref.getLong("lastDynamicRefreshTime",
                0);
        // The comparison is strict, so an elapsed time of exactly 900,000 ms does not trigger a
        // refresh.
        if (currentTime - lastCombinedRefresh > refreshInterval) {

            // Any exception in this block skips the remaining fetches and both timestamp writes.
            // The next intent then tries the whole dynamic step again.
            try {
                // When no email has been registered, the literal "none" is sent as the email
                // parameter.
                String emailId = sharedPref
                        .getString("RegisteredEmail", "none");
                // Each request URL is rebuilt from the base constant, so parameters from the
                // previous fetch do not pile up.
                String requestUrl = StaticVariables.SHOP_DYNAMIC_PACK_URL;
                requestUrl = NetworkUtils.addParameter(requestUrl, "type",
                        "Stickers");
                requestUrl = NetworkUtils.addParameter(requestUrl, "email",
                        emailId);
                requestUrl = NetworkUtils.addParameter(requestUrl, "language",
                        getLanguageCode());
                jsonResponse = NetworkUtils.NetworkManagerSync(requestUrl,
                        "get", null);
                // Gson returns null for an empty body; like a reply without a pack list, it leaves
                // that type's cache file as it was, and the other fetches still run.
                if (jsonResponse != null) {
                    Log.i(TAG, "Recieved DynamicSticker from network");
                    Log.i(TAG,
                            "saving dynamicSticker pack to cached location");

                    // save jsonResponse to disk

                    DynamicPackResponse dynamicPackResponse = new Gson()
                            .fromJson(jsonResponse, DynamicPackResponse.class);

                    // The cache file is replaced only when the reply has a pack list. Otherwise
                    // the previously cached Stickers data stays.
                    if (dynamicPackResponse != null && dynamicPackResponse.getDynamicPackList() != null) {
                        // serialize using parser
                        try {
                            JsonParser<DynamicPackResponse> parser = new JsonParser<DynamicPackResponse>();
                            parser.Serialize(dynamicPackResponse,
                                    getApplicationContext().getCacheDir()
                                            + "/"
                                            + StaticVariables
                                            .getDynamicCacheName("Stickers"));
                        } catch (HDException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // Same sequence as for Stickers, with type Quotes and its own cache file name from
                // getDynamicCacheName.
                requestUrl = StaticVariables.SHOP_DYNAMIC_PACK_URL;
                requestUrl = NetworkUtils.addParameter(requestUrl, "type",
                        "Quotes");
                requestUrl = NetworkUtils.addParameter(requestUrl, "email",
                        emailId);
                requestUrl = NetworkUtils.addParameter(requestUrl, "language",
                        getLanguageCode());
                jsonResponse = NetworkUtils.NetworkManagerSync(requestUrl,
                        "get", null);
                if (jsonResponse != null) {
                    Log.i(TAG, "Recieved DynamicQuotes from network");
                    Log.i(TAG, "saving dynamicQuotes pack to cached location");

                    // save jsonResponse to disk

                    DynamicPackResponse dynamicPackResponse = new Gson()
                            .fromJson(jsonResponse, DynamicPackResponse.class);

                    // serialize using parser
                    if (dynamicPackResponse != null && dynamicPackResponse.getDynamicPackList() != null) {
                        try {
                            JsonParser<DynamicPackResponse> parser = new JsonParser<>();
                            parser.Serialize(dynamicPackResponse,
                                    getApplicationContext().getCacheDir()
                                            + "/"
                                            + StaticVariables
                                            .getDynamicCacheName("Quotes"));
                        } catch (HDException e) {
                            e.printStackTrace();
                        }
                    }

                }


                // Same sequence again for type Camera.
                requestUrl = StaticVariables.SHOP_DYNAMIC_PACK_URL;
                requestUrl = NetworkUtils.addParameter(requestUrl, "type",
                        "Camera");
                requestUrl = NetworkUtils.addParameter(requestUrl, "email",
                        emailId);
                requestUrl = NetworkUtils.addParameter(requestUrl, "language",
                        getLanguageCode());
                jsonResponse = NetworkUtils.NetworkManagerSync(requestUrl,
                        "get", null);
                if (jsonResponse != null) {
                    Log.i(TAG, "Recieved DynamicSticker from network");
                    Log.i(TAG,
                            "saving dynamicCameraSticker pack to cached location");

                    // save jsonResponse to disk

                    DynamicPackResponse dynamicPackResponse = new Gson()
                            .fromJson(jsonResponse, DynamicPackResponse.class);

                    // serialize using parser
                    if (dynamicPackResponse != null && dynamicPackResponse.getDynamicPackList() != null) {
                        try {
                            JsonParser<DynamicPackResponse> parser = new JsonParser<DynamicPackResponse>();
                            parser.Serialize(dynamicPackResponse,
                                    getApplicationContext().getCacheDir()
                                            + "/"
                                            + StaticVariables
                                            .getDynamicCacheName("Camera"));
                        } catch (HDException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // The overlay endpoint is called without type, email or language parameters. Its
                // reply is parsed as DynamicOverlayResponse and cached under a fixed file name.
                requestUrl = StaticVariables.SHOP_DYNAMIC_OVERLAY_URL;

                jsonResponse = NetworkUtils.NetworkManagerSync(requestUrl,
                        "get", null);
                if (jsonResponse != null) {
                    Log.i(TAG, "Recieved DynamicSticker from network");
                    Log.i(TAG,
                            "saving dynamicCameraSticker pack to cached location");

                    // save jsonResponse to disk

                    DynamicOverlayResponse dynamicPackResponse = new Gson()
                            .fromJson(jsonResponse, DynamicOverlayResponse.class);

                    // serialize using parser
                    if (dynamicPackResponse != null && dynamicPackResponse.getDynamicOverlayList() != null) {
                        try {
                            JsonParser<DynamicOverlayResponse> parser = new JsonParser<DynamicOverlayResponse>();
                            parser.Serialize(dynamicPackResponse,
                                    getApplicationContext().getCacheDir()
                                            + "/"
                                            + "overlay-data-cached.txt");
                        } catch (HDException e) {
                            e.printStackTrace();
                        }
                    }

                }

                //save the latest timestamp
                SharedPreferences.Editor editor = sharedPref.edit();
                // Both timestamps are written once all four dynamic fetches have been tried.
                editor.putLong("lastDynamicRefreshTime",
                        System.currentTimeMillis());
                // This second timestamp gets the same kind of value but is not read anywhere in
                // this file.
                editor.putLong("lastShopRefreshTime",
                        System.currentTimeMillis());
                // apply writes the preferences asynchronously. The in-memory values are updated at
                // once, so a later intent sees the new timestamp.
                editor.apply();

            } catch (Exception ignored) {
            }
        }
        // These run on every intent, regardless of the 15-minute gate. A parse exception thrown
        // inside getTrendingPacks also skips checkForUpdates.
        try {
            // this is used to decide which top packs should be downloaded if
            // not downloaded already and remove those already downloaded that
            // are no longer top packs
            getTrendingPacks();
            checkForUpdates();

        } catch (IllegalStateException ignored) {
        } catch (JsonSyntaxException se) {
        }
	}

	/**
	 * Returns the country of the default locale; it can be empty when the locale has no country.
	 */
	private String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * Returns the language code of the default locale.
	 */
	private String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Posts the trending request, keeps trending locked packs, uninstalls locked packs that are no
	 * longer trending, and installs trending packs found in neither the locked nor the unlocked
	 * list.
	 */
	private void getTrendingPacks() {
		TopTrendingRequest topTrendingRequest = new TopTrendingRequest();
		List<TopTrendingRequestEntity> entities = new ArrayList<TopTrendingRequestEntity>();
		// One request entity per entry of packTypes, kept in that order.
		for (String type : packTypes) {
			TopTrendingRequestEntity e = new TopTrendingRequestEntity();
			e.setType(type);
			entities.add(e);
		}
		topTrendingRequest.setEntities(entities);

		topTrendingRequest.setCountry(getCountryCode());
		topTrendingRequest.setLanguage(getLanguageCode());
		Location location = LocationUtils
				.getLastKnownLocation(getApplicationContext());
		// Without a last known location, both coordinates are sent as -10000, which lies outside
		// the valid latitude and longitude ranges.
		double latitude = -10000, longitude = -10000;
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		topTrendingRequest.setLatitude(Double.toString(latitude));
		topTrendingRequest.setLongitude(Double.toString(longitude));

		String requestUrl = StaticVariables.SHOP_TOP_TRENDING_URL;

		// The request object is passed as the POST body of a blocking call.
		String jsonResponse = NetworkUtils.NetworkManagerSync(requestUrl,
				"post", topTrendingRequest);
		if (jsonResponse != null && !jsonResponse.isEmpty()) {
			TopTrendingResponse fetchedTopTrending = new Gson().fromJson(
					jsonResponse, TopTrendingResponse.class);
			// A reply without entities tells nothing of what is trending: nothing is installed or
			// uninstalled. A type without samples lists no pack.
			if (fetchedTopTrending == null || fetchedTopTrending.getEntities() == null)
				return;
			// delete those packsId's that should not be hot now
			Map<String, String> lockedPackIdsMapFromDb = XmlUtils
					.getLockedPackIds(getApplicationContext());
			Map<String, String> unlockedPackIdsMapFromDb = XmlUtils
					.getUnLockedPackIds(getApplicationContext());
			// This list holds the packs missing from both stored maps. An id that appears under
			// two trending types is added twice and so installed twice.
			List<String> potentialPackIdsToBeInstalled = new ArrayList<String>();
			List<String> topTrendingPackIds = new ArrayList<String>();

			// A locked id that is trending is removed from the locked map, which marks it to be
			// kept. Unlocked ids are left alone. For example, with locked {A, B}, unlocked {C} and
			// trending A, C, D: B is uninstalled, D is installed, and A and C are untouched.
			for (TopTrendingEntity topTrendingEntity : fetchedTopTrending
					.getEntities()) {
				if (topTrendingEntity.getSamples() == null)
					continue;
				for (SampleDetails samplePack : topTrendingEntity.getSamples()) {
					String samplePackId = samplePack.getPackId();

					if (lockedPackIdsMapFromDb.containsKey(samplePackId))
						lockedPackIdsMapFromDb.remove(samplePackId);
					else if (!unlockedPackIdsMapFromDb.containsKey(samplePackId)) {
						potentialPackIdsToBeInstalled.add(samplePackId);
					}
				}
			}
			// Now uninstall whatever remains in lockedPackIdsMapFromDb
			for (String packId : new ArrayList<String>(
					lockedPackIdsMapFromDb.values())) {
				// The map's values are copied before iterating, so the loop does not depend on the
				// map while packs are being uninstalled. Each remaining value is passed as the
				// pack id.
				FileUtils.unInstall(packId, getApplicationContext(), false);
			}

			// potentialPackIdsToBeInstalled are the ones to install
			Map<String, String> samplePackIdUrlMap = new HashMap<String, String>();
			// Builds a map from pack id to relative URL. If the same id appears more than once,
			// the later entry wins.
			for (TopTrendingEntity topTrendingEntity : fetchedTopTrending
					.getEntities()) {
				if (topTrendingEntity.getSamples() == null)
					continue;
				for (SampleDetails samplePack : topTrendingEntity.getSamples()) {
					samplePackIdUrlMap.put(samplePack.getPackId(),
							samplePack.getPackUrl());

				}
			}
			// Each install runs synchronously, one after another. The URL is the shop base URL,
			// then the pack's relative URL, then type=samplePack.
			for (String packIdToInstall : potentialPackIdsToBeInstalled) {
				Log.i(TAG, "Installing packId = " + packIdToInstall);
				String requestPackUrl = StaticVariables.getShopBaseUrl()
						+ samplePackIdUrlMap.get(packIdToInstall);
				requestPackUrl = NetworkUtils.addParameter(requestPackUrl,
						"type", "samplePack");
				FileUtils.InstallFromUrlSync(requestPackUrl,
						getApplicationContext(), true);
			}
		}

	}

	/**
	 * Posts to the update endpoint with no body and caches the parsed reply. Any exception is
	 * ignored, so the previous cached file stays.
	 */
	private void checkForUpdates() {
		String jsonResponse = NetworkUtils.NetworkManagerSync(
				StaticVariables.UPDATE_CHECK_URL, "post", null);
		if (jsonResponse != null && !jsonResponse.isEmpty()) {
			try {
				LatestVersionCodeResponse latestVersionCodeResponse = new Gson()
						.fromJson(jsonResponse,
								LatestVersionCodeResponse.class);
				try {
					JsonParser<LatestVersionCodeResponse> parser = new JsonParser<LatestVersionCodeResponse>();
					parser.Serialize(latestVersionCodeResponse,
							getApplicationContext().getCacheDir()
									+ "/update-data-cached.txt");
				} catch (HDException e) {
					e.printStackTrace();
				}

			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Reports a one-time coin reward for each social action: the Facebook like first, then the
	 * Instagram follow. A reward is reported only while its flag is true, and the flag defaults to
	 * true. The flag is cleared only after the returned profile has been cached.
	 */
	private void UpdatePendingFreeCoins() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"Shared_pref_online", Context.MODE_PRIVATE);
		boolean updateFacebookCoins = sharedPreferences.getBoolean(
				"updateFacebookCoins", true);
		boolean updateInstagramCoins = sharedPreferences.getBoolean(
				"updateInstagramCoins", true);
		if (updateFacebookCoins) {
			boolean likedOnFacebook = sharedPreferences.getBoolean(
					"likedOnFacebook", false);
			if (likedOnFacebook) {
				// The reward amount is fixed at 10 and the action name is LIKED_ON_FACEBOOK. A
				// null reply leaves the flag set, so the reward is tried again on a later call.
				String jsonResponse = ShopUtils.updateProfileSync(null,
						"LIKED_ON_FACEBOOK", 10, null, "NA", null,
						getApplicationContext());
				ProfileResponse profileResponse = null;
				if (jsonResponse != null) {

					try {
						profileResponse = new JsonParser<ProfileResponse>()
								.FromJson(jsonResponse, ProfileResponse.class);
					} catch (HDException e) {
						e.printStackTrace();
					}

					if (profileResponse != null) {
						// A "202" status returns from the whole method. That skips the cache write
						// and flag clear here, and also skips the Instagram step.
						if (profileResponse.getStatusCode().equalsIgnoreCase(
								"202"))
							return;

						try {
							new JsonParser<ProfileResponse>()
									.Serialize(
											profileResponse,
											getApplicationContext().getCacheDir()
													+ "/profile-data-cached.txt");
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							// Clearing the flag stops the Facebook reward from being reported
							// again.
							editor.putBoolean("updateFacebookCoins", false);
							editor.apply();
						} catch (HDException e) {
							e.printStackTrace();
						}

					}
				}

			}

		}
		// This step is reached only if the Facebook step did not return early.
		if (updateInstagramCoins) {
			boolean followedOnInstagram = sharedPreferences.getBoolean(
					"followedOnInstagram", false);
			if (followedOnInstagram) {
				// Same request as the Facebook step, with action FOLLOWED_ON_INSTAGRAM and a
				// reward of 10.
				String jsonResponse = ShopUtils.updateProfileSync(null,
						"FOLLOWED_ON_INSTAGRAM", 10, null, "NA", null,
						getApplicationContext());
				ProfileResponse profileResponse = null;
				if (jsonResponse != null) {

					try {
						profileResponse = new JsonParser<ProfileResponse>()
								.FromJson(jsonResponse, ProfileResponse.class);
					} catch (HDException e) {
						e.printStackTrace();
					}

					if (profileResponse != null) {
						// As with Facebook, a "202" status returns early and leaves the Instagram
						// flag set.
						if (profileResponse.getStatusCode().equalsIgnoreCase(
								"202"))
							return;

						try {
							new JsonParser<ProfileResponse>()
									.Serialize(
											profileResponse,
											getApplicationContext().getCacheDir()
													+ "/profile-data-cached.txt");
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							// Clearing the flag stops the Instagram reward from being reported
							// again.
							editor.putBoolean("updateInstagramCoins", false);
							editor.apply();
						} catch (HDException e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

	}

}
