package com.ralveno.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.ralveno.exceptions.HDException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

/**
 * Talks to the shop server: blocking JSON calls, URL parameters, the network state and the device's
 * address.
 */
public class NetworkUtils<T> {

	private static final String TAG = "NetworkUtils";
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	public T DeSerializeJson(String json, Class<T> type) throws HDException {
		try {
			return new Gson().fromJson(json, type);
		} catch (RuntimeException e) {
			throw new HDException("Cannot parse JSON: " + e);
		}
	}

	/**
	 * Appends name=value to the URL, after "?" or, when the URL has a query already, after "&". The
	 * value is URL-encoded.
	 */
	public static String addParameter(String url, String name, String value) {
		try {
			return url + (url.contains("?") ? "&" : "?") + name + "="
					+ URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Calls the URL and waits for the answer. method is "get" or "post"; a post sends the request
	 * as JSON (a null request sends an empty body). Returns the body of a 2xx answer, or null when
	 * the server cannot be reached or answers with an error.
	 */
	public static String NetworkManagerSync(String url, String method, Object request) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if ("post".equalsIgnoreCase(method)) {
				byte[] body = request == null ? new byte[0] : new Gson().toJson(request).getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				Log.i(TAG, "HTTP " + code + " from " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileUtils.copyFile(in, bytes);
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			Log.i(TAG, "Cannot reach " + url + ": " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/** The first address of the device that is not a loopback one, or "". */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						String text = address.getHostAddress();
						int zone = text.indexOf('%');
						return zone < 0 ? text : text.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "No address: " + e);
		}
		return "";
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
