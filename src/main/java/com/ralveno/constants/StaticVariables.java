/*
 * Holds app-wide constants and shared static state: preference keys, cache file names, server
 * endpoint URLs, in-app product IDs and image file names, plus a few lookups keyed on APP_TYPE or
 * an item type. The endpoint URLs are built once when the class initializes, from getShopBaseUrl,
 * so the shop.url system property must be set before the class first loads. APP_TYPE drives
 * getVungleId and chaavi, which both match it against paid, free and holik while ignoring case.
 * Changing APP_TYPE at runtime changes what those two methods return, but it never changes the
 * URLs. The non-final fields are plain public statics, shared by every caller with no
 * synchronization.
 */
package com.ralveno.constants;

import android.net.Uri;

import com.ralveno.utils.Base64;
import com.ralveno.utils.Base64DecoderException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StaticVariables {
	public static final boolean IS_LOCAL = false;
	public static final String BASE_URL_DEV = "https://api-backend.example/";
	public static final String BASE_URL_LOCAL = "http://192.168.0.10:8888";
	/**
	 * Compared case-insensitively by getVungleId and chaavi. Any value other than paid, free or
	 * holik makes both return null, and a null value makes both throw NullPointerException.
	 */
	public static String APP_TYPE = "paid";
	public static String folderAddress = null;
	public static String xmlFileAddress = null;

	/**
	 * Preference key for whether the app is registered.
	 */
	public static final String IS_REGISTERED = "IsRegistered";

	/**
	 * The email used to register the app.
	 */
	public static final String REGISTERED_EMAIL = "RegisteredEmail";

	/**
	 * The default email if none yet registered.
	 */
	public static final String REGISTERED_EMAIL_NONE = "none";
	public static final String FOLLOWED_ON_INSTAGRAM = "followedOnInstagram";
	public static final String FOLLOWED_ON_TWITTER = "followedOnTwitter";
	public static final String LIKED_ON_FACEBOOK = "likedOnFacebook";
	public static final String UPDATE_FACEBOOK_COINS = "updateFacebookCoins";
	public static final String UPDATE_INSTAGRAM_COINS = "updateInstagramCoins";

	public static final String IS_GENUINE = "isGenuine";
	public static final String ADD_REMOVED = "addRemoved";
	public static final String KOHLI_SHARED_PREF = "kohliSharedPref";
	public static final String COIN_TYPE = "coinType";
	public static final String COIN_TYPE_FREE = "coinTypeFree";
	public static final String COIN_TYPE_PAID = "coinTypePaid";

	/**
	 * Uses SimpleDateFormat pattern syntax: two-digit month, day and four-digit year, then a
	 * quoted literal space, then 24-hour hours, minutes and seconds.
	 */
	public static final String DATE_FORMAT = "MM/dd/yyyy' 'HH:mm:ss";
	public static final String LAST_SHOP_REFRESH_TIME = "lastShopRefreshTime";
	public static final String FIRST_TIME_REFRESH = "First_time_refresh";
	public static final String LAST_DYNAMIC_REFRESH_TIME = "lastDynamicRefreshTime";
	public static final String LAST_UPDATE_POPUP_TIME = "lastOUpdatePopUpTime";
	public static final String LAST_OPENED_TIME = "lastOpenedTime";

	public static final String DYNAMIC_ITEM_TYPE = "DynamicItem";
	public static final String DYNAMIC_ITEM_TYPE_STICKERS = "Stickers";
	public static final String DYNAMIC_ITEM_TYPE_QUOTES = "Quotes";
	public static final String DYNAMIC_ITEM_TYPE_CAMERA = "Camera";
	public static final String TEMPERORY_DYNAMIC_ITEM = "tempDynamicItem";
	public static final String TEMPERORY_OVERLAY_ITEM = "tempOverlayItem";
	public static final String SHOP_PACK_ID="packId";

	// REST
	public static String getShopBaseUrl() {
		// Returns the shop.url system property when it is set, otherwise BASE_URL_DEV. The
		// endpoint constants call this during static initialization, so a property set after the
		// class loads only affects direct callers of this method.
		return System.getProperty("shop.url", BASE_URL_DEV);
	}

	public static final int VIDEO_AD_NUM_COINS = 10;
	public static final String VIDEO_AD = "videoAd";
	public static final String COIN_TRANSACTION_ITEM_VIDEO = "VideoAd";

	public static final String VUNGLE_ID_HOLIK = "YOUR_VUNGLE_APP_ID_HOLIK";
	public static final String VUNGLE_ID_RALVENO = "YOUR_VUNGLE_APP_ID_FREE";
	public static final String VUNGLE_ID_RALVENO_PRO = "YOUR_VUNGLE_APP_ID_PAID";

	public static String getVungleId() {
		// With the default APP_TYPE of paid, the first branch matches and returns
		// VUNGLE_ID_RALVENO_PRO. A value of FREE matches the second branch, because
		// equalsIgnoreCase ignores case.
		String app_type = APP_TYPE;
		if (app_type.equalsIgnoreCase("paid")) {
			return StaticVariables.VUNGLE_ID_RALVENO_PRO;
		} else if (app_type.equalsIgnoreCase("free")) {
			return StaticVariables.VUNGLE_ID_RALVENO;
		} else if (app_type.equalsIgnoreCase("holik")) {
			return StaticVariables.VUNGLE_ID_HOLIK;
		}
		return null;
	}

	// Coin Codes for various events
	public static final String COIN_CODE_FACEBOOK = "Facebook";
	public static final String COIN_CODE_INSTAGRAM = "Instagram";
	public static final String COIN_CODE_VIDEO = "videoAd";
	
	public static final String VIDEO_AD_AVAILABLE= "available";
	public static final String VIDEO_AD_NOT_AVAILABLE= "notAvailable";

	
	/**
	 * Maps a dynamic item type to its cache file name, ignoring case, so "stickers" gives
	 * sticker-data-cached.txt. An unknown type gives null, and a null type throws
	 * NullPointerException. It can use the CACHED_* names declared further down because they are
	 * compile-time constants.
	 */
	public static String getDynamicCacheName(String type) {
		if (type.equalsIgnoreCase(DYNAMIC_ITEM_TYPE_STICKERS)) {
			return CACHED_STICKER_NAME;
		} else if (type.equalsIgnoreCase(DYNAMIC_ITEM_TYPE_QUOTES)) {
			return CACHED_QUOTES_NAME;
		} else if (type.equalsIgnoreCase(DYNAMIC_ITEM_TYPE_CAMERA)) {
			return CACHED_CAMERA_NAME;
		}
		return null;
	}

	/**
	 * Each URL is fixed at class initialization as the base URL followed by a path that begins
	 * with a slash.
	 */
	public static final String REGISTER_URL = getShopBaseUrl() + "/register";
	public static final String RETURNED_USER_URL = getShopBaseUrl() + "/returningUser";
	public static final String SHOP_REFRESH_URL = getShopBaseUrl() + "/shopRefresh";
	public static final String SHOP_PROFILE_URL = getShopBaseUrl() + "/profile";
	public static final String SHOP_COIN_UPDATE_URL = getShopBaseUrl() + "/coinUpdate";
	public static final String SHOP_DYNAMIC_PACK_URL = getShopBaseUrl() + "/getDynamicPacks";
	public static final String SHOP_MORE_PACK_URL = getShopBaseUrl() + "/getMoreResults";
	public static final String SHOP_UPDATE_PROFILE_URL = getShopBaseUrl() + "/updateProfile";
	public static final String SHOP_TOP_TRENDING_URL = getShopBaseUrl() + "/getTopTrending";
	public static final String SHOP_REMOVE_ADD = getShopBaseUrl() + "/removeAdd";
	public static final String LOW_MEMORY_URL = getShopBaseUrl() + "/lowMemory";
	public static final String APPLY_COUPON = getShopBaseUrl() + "/applyCoupon";
	public static final String UPDATE_CHECK_URL = getShopBaseUrl() + "/checkUpdatesPaid";
	public static final String SHOP_DYNAMIC_OVERLAY_URL = getShopBaseUrl() + "/getDynamicOverlays";

	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_FILE_SIZE = "FileSize";
	public static final String HEADER_FILE_NAME = "FileName";
	/**
	 * Cache file names; getDynamicCacheName chooses among the sticker, quotes and camera ones.
	 */
	public static final String CACHED_PROFILE_NAME = "profile-data-cached.txt";
	public static final String CACHED_SHOP_DETAILS = "shop-details-cached.txt";
	public static final String CACHED_OVERLAY_NAME = "overlay-data-cached.txt";
	public static final String CACHED_STICKER_NAME = "sticker-data-cached.txt";
	public static final String CACHED_CAMERA_NAME = "camera-data-cached.txt";
	public static final String CACHED_QUOTES_NAME = "quotes-data-cached.txt";
	public static final String UPDATE_CHECK_CACHE_DATA = "update-data-cached.txt";

	// Shared preference related work.
	public static final String SHARED_PREF_ONLINE = "Shared_pref_online";
	public static final String LAST_SAVED_LOC_TAG = "lastSavedLocation";
	public static final String SAVE_FOLDER_NAME = "RalveNo";
	public static final String LAST_SAVED_LOC_PREF = "lastSavedPref";
	public static final String MAIN_ACTIVITY_SHARED_PREF_NAME = "MainActivityPrefFile";

	public static final String LOCKED_PACK_ID_TAG = "lockedPackId";
	public static final String PACKID_INTENT="packIdIntent";
	
	/**
	 * Built once by getSkuList at class initialization. getSkuList reads no other static field, so
	 * declaring it after this line does not matter.
	 */
	public static final List<String> SKU_LIST = getSkuList();
	/**
	 * Builds a new list on every call, in ascending coin order, so a caller can change its own
	 * list without touching SKU_LIST.
	 */
	public static List<String> getSkuList(){
		List<String> skuList = new ArrayList<String>();
		skuList.add("100_coins");
		skuList.add("200_coins");
		skuList.add("600_coins");
		skuList.add("1300_coins");
		return skuList;
	}

	//Encoded keys
	public static final String ENCODED_PAID_PUBLIC_KEY = "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUF5aG5rRHgxQll4YlhndUxLdUZXNXNrUStONXkzMWZVeGkrWC95NCtTZDkzTDBVT0pVTjE1VzhtZ2ZjZnoyeHcrU3VoYmRjSmdTano0SElUejBUWmJ1UTdiVXZ2Q1V2aDNRM2dMRG1SREo4VDhNWjIxeUV1TEJab1ByeWdCZVM3T3Jzc1Z1aWViMHJlS2pnckk3Q0J2REdZRjRTWWVjeUhRUVhmWUN1NS9naXl2aEkxbU1iNHlwQlhVbWJITGQ3VnZma1VJM0N2Z3BpZjRyQjFRa3hqSzk3cFNhUHJOa1hxclcxdVJCVldQU2padmRIN2NRL3BpLzZVWWNuUC85VGV2UVh1ODkza0R1WUdLMW1nZEQ4bmw2bDREOEFqd0IzcUdjU0ZCWC82VDFyakNSL1F0bm1URnFiNEViYWpzc2c2OVgrd1dmME8wYmV1cXlDaUE5bjRLa3dJREFRQUI=";
	public static final String ENCODED_FREE_PUBLIC_KEY = "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFxbnJGODJDL3VzKzZrRStNb1JuL0kwdW8xaUtDc1VLMzQyUm5wTzcwcnN1SW5mSVFpc3VRNWlCRlE1bXNEeGUrR043Vi9IZFVjOXNETUpyczJ6aHMweE0xbTk2UTFUZ2xJdDdrUE9tSit1TE5yeEN1eVNMRUVZUjRFNTN5TEg0WUY5QXhncmt5WUVzbzNqUlltY1JlQmpiOUpZT3MzaE1Wb0RrdERCL1BMTjUvb3YyM1kybTZxWm52RU9DWVNDakx4WmIyeWJJV1FlVTRGblI2VWZVdUJqcmZhZGdlVmFlMXFsWUxnS01yRHJxcDQwdnQyd2RKZkY5NGtqL0FKSjdXaGEwUUR2YjFBY1VYRTUwQVd0YlhRZyt3OXpwNWx6QmxzakkybXVBVWtRUVRLdktWYjVGLzRhd1NMbVp0RDE4S3N0Q2Z6SzlpODN4SXl6WVVGcGhqbVFJREFRQUI=";
	public static final String ENCODED_HOLIK_PUBLIC_KEY = "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFsRXBMaEtVWTlSR2tlOVg0cGlsNk0zZzRyZFk3VnlqVExsU1BtR1V3a1IwcnQ0allyd0UrRlBZaU9weE5JL25UM0kxWDZkVXZoZU9oN3dFcDJneTUveVJ0aFlFbzFkeENqMHlLYjZzWEpIMm00bWNkSjZFeHFTYjJ3UGtiU3l2dk5QUW1VRm5PU204a0M4ak1wektpdU5manNGVFpHMFlITUx4Y2RBS2xoOHZ4VjJ4ODFQZ2psWEE0ZXc0dU9GRjNpeE1jYmtFallIc0tYZnRzbXlRd2Q5eVZRREp5WUhOZ0grOG8yUyt6M0ZIbDRkY3p4eXZRSTJNWWRQM2xpbUtOUmlJc0tiYThZN1dnVTE5VVNSNWFTQjN1aldpbVFObkFQcS9uYnpmRVZLQmJ2NXk4cG1TcXMxNytUTUhwYnNYbG9KYkNZZ09vVHZpc3N1cUp1UFdnbHdJREFRQUI=";

	// Decodes the public key matching the current app type, or null if none matches.
	public static String chaavi() {
		// Each branch decodes the Base64 bytes and reads the result as UTF-8 text. At most one
		// branch can match, because APP_TYPE can equal only one of the three names when case is
		// ignored.
		String konsi = APP_TYPE;
		if (konsi.equalsIgnoreCase("paid")) {
			try {
				return new String(Base64.decode(ENCODED_PAID_PUBLIC_KEY.getBytes()), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
		}
		if (konsi.equalsIgnoreCase("free")) {
			try {
				return new String(Base64.decode(ENCODED_FREE_PUBLIC_KEY.getBytes()), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
		}
		if (konsi.equalsIgnoreCase("holik")) {
			try {
				return new String(Base64.decode(ENCODED_HOLIK_PUBLIC_KEY.getBytes()), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String ARTISTIC_ADDRESS = "/Live/FXLive";
	/**
	 * Declares three constants in one statement, each naming a temporary image file.
	 */
	public static final String CLAHE_1 = "temp_clahe_1.png",
	        CLAHE_2 = "temp_clahe_2.png", TEMP_SINGLE_COLOR = "temp_single_color.png";

	public static final String INPUT_NAME = "input.png";
	public static final String RESULT_NAME = "result.png";
	public static final String MASK_NAME = "mask_overlay";
	public static final String INPUT_HD_NAME = "input_hd.png";
	public static final String RESULT_HD_NAME = "result_hd.png";

	/**
	 * Both start at 0 and are shared mutable state, so code that reads them before they are
	 * assigned gets 0.
	 */
	public static int screenWidth = 0, screenHeight = 0;
	public static int adViewHeight = 50;
	public static float scaleDownFactor = 1.0f;
	public static int seekbar_type = 0;

	// max allowed bitmap save sizes.
	public static int MAX_STICKER_SAVE_SIZE = 1500, MAX_UTILS_SAVE_SIZE = 1500,
	        MAX_CAMERA_SAVE_SIZE = 1500;
	/**
	 * Shared and initially null, so readers must handle null until a value is stored.
	 */
	public static Uri imageUri;
	public static final String PLAYSTORE_ADDRESS = "https://play.google.com/store/apps/details?id=com.ralveno.camera.photoeditor.paid";
}
