/*
 * Reports a returning user to the server once per intent. It builds a request from the locale, a
 * registered or newly generated email, the last-known location, the minutes since the previous
 * open and where the user returned to. It posts that request synchronously and then records the
 * current time as the last open, with identity and timing kept in the "Shared_pref_online"
 * preferences.
 */
package com.ralveno.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.ralveno.constants.StaticVariables;
import com.ralveno.request.ReturningUserRequest;
import com.ralveno.utils.LocationUtils;
import com.ralveno.utils.NetworkUtils;
import com.ralveno.utils.StringUtils;

import java.util.Locale;

public class ReturningUserService extends IntentService {

	private final String TAG = "App Register Service";

	public static Context mContext;
	ReturningUserRequest request;

	Location location;
	String latitude = "", longitude = "";

	public ReturningUserService() {
		super("AppRegisterService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		SharedPreferences onlinePref = this.getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);

		Bundle bundle = intent.getExtras();
		// Empty when the intent has no extras; if extras exist without "returnedTo", the null
		// becomes "null" once a suffix is concatenated.
		String returnedTo = "";
		if (bundle != null)
			returnedTo = bundle.getString("returnedTo");
		if ("https://play.google.com/store/apps/details?id=com.example.camera.photoeditor.paid".contains(".paid")) {
			returnedTo += "-Paid";
		} else {
			returnedTo += "-Free";
		}

		String email = onlinePref.getString("RegisteredEmail", "none");

		long currentTime = System.currentTimeMillis();
		// A missing key reads as 0, so the first report measures from the epoch.
		long lastOpenedTime = onlinePref.getLong("lastOpenedTime", 0);
		long timeDiff = currentTime - lastOpenedTime;

		// Whole minutes, rounded down; for example, 125000 ms gives "2  Mins", with two spaces
		// before Mins.
		String returnedAfter = Long.toString(timeDiff / 60000) + "  Mins";

		String country = this.getCountryCode();
		country = country == null ? "" : country;

		String language = this.getLanguage();
		language = language == null ? "" : language;

		if (email.equals("none")) {
			// A placeholder email made of country, language and sixteen random characters at a
			// fixed domain is generated once and stored, so later runs reuse it.
			email = country + "-" + language + "-" + StringUtils.generateRandomString(16) + "@farzi-mail.com";

			onlinePref = this.getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = onlinePref.edit();
			editor.putString("RegisteredEmail", email);
			editor.apply();
		}

		// Without a last-known location, both coordinates stay empty strings.
		location = LocationUtils.getLastKnownLocation(getApplicationContext());
		if (location != null) {
			latitude = Double.toString(location.getLatitude());
			longitude = Double.toString(location.getLongitude());
		}

		request = new ReturningUserRequest();
		request.setCountry(country);
		request.setLanguage(language);
		request.setEmail(email);
		request.setLatitude(latitude);
		request.setLongitude(longitude);
		request.setReturnedAfter(returnedAfter);
		request.setReturnedTo(returnedTo);
		request.setIpAddress(NetworkUtils.getIPAddress(true));

		Log.i(TAG, "Calling server for returning user");


		NetworkUtils.NetworkManagerSync(StaticVariables.RETURNED_USER_URL, "post", request);

		SharedPreferences.Editor editor = onlinePref.edit();
		// Written after the post, so the next run's interval is measured from this call's post.
		editor.putLong("lastOpenedTime", System.currentTimeMillis());
		editor.apply();

	}

	private String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	private String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

}
