/*
 * Runs on the IntentService's worker thread, which handles one intent at a time. It reads the
 * saved e-mail and gathers device, locale, location and IP address into an AppRegisterRequest,
 * then posts it and waits for the reply. Only a parsed reply carrying the registered code sets the
 * IS_REGISTERED flag. A null reply, another code or unparsable text leaves the preferences
 * unchanged.
 */
package com.ralveno.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralveno.constants.StaticVariables;
import com.ralveno.constants.StatusConstants;
import com.ralveno.request.AppRegisterRequest;
import com.ralveno.response.BaseResponse;
import com.ralveno.utils.LocationUtils;
import com.ralveno.utils.NetworkUtils;
import com.ralveno.utils.ShopUtils;

import java.util.Locale;

/**
 * Registers the user's e-mail with the server, with a blocking request, and records that the app is
 * registered when the server says so ("201").
 */
public class AppRegisterService extends IntentService {

	private final String TAG = "App Register Service";

	public AppRegisterService() {
		super("AppRegisterService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences onlinePref = this.getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
		// With no saved e-mail, the text "none" is sent instead of skipping the call.
		String email = onlinePref.getString("RegisteredEmail", "none");

		// The coordinates stay empty strings when there is no last known location.
		String latitude = "", longitude = "";
		Location location = LocationUtils.getLastKnownLocation(getApplicationContext());
		if (location != null) {
			latitude = Double.toString(location.getLatitude());
			longitude = Double.toString(location.getLongitude());
		}

		AppRegisterRequest request = new AppRegisterRequest();
		request.setEmail(email);
		request.setDeviceInfo(ShopUtils.getDeviceInfo());
		request.setCountry(Locale.getDefault().getCountry());
		request.setLanguage(Locale.getDefault().getLanguage());
		request.setLatitude(latitude);
		request.setLongitude(longitude);
		request.setIpAddress(NetworkUtils.getIPAddress(true));

		Log.i(TAG, "Calling server to register the app");
		// Blocking is acceptable because onHandleIntent runs off the main thread. A null reply
		// ends the work with nothing saved.
		String jsonResponse = NetworkUtils.NetworkManagerSync(StaticVariables.REGISTER_URL, "post", request);
		if (jsonResponse == null)
			return;
		try {
			BaseResponse response = new Gson().fromJson(jsonResponse, BaseResponse.class);
			if (response != null && StatusConstants.STATUS_CODE_APP_REGISTERED.equals(response.getStatusCode())) {
				SharedPreferences.Editor editor = onlinePref.edit();
				editor.putBoolean(StaticVariables.IS_REGISTERED, true);
				// apply changes the in-memory preference at once and writes it to disk in the
				// background.
				editor.apply();
			}
		} catch (JsonSyntaxException e) {
			Log.i(TAG, "Unexpected answer: " + jsonResponse);
		}
	}
}
