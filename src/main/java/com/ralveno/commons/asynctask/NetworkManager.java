package com.ralveno.commons.asynctask;

import android.os.AsyncTask;

import com.ralveno.utils.NetworkUtils;

/**
 * Calls the shop server in the background and hands the answer's body to the listener: null when the
 * server could not be reached.
 */
public class NetworkManager extends AsyncTask<String, Void, String> {

	private Object request;
	private String method;
	private AsyncTaskCompleteListener<String> listener;

	/**
	 * request is sent as JSON with a "post" (ignored for a "get"); listener may be null. The last
	 * argument is not used.
	 */
	public NetworkManager(Object request, String method, AsyncTaskCompleteListener<String> listener, Object unused) {
		this.request = request;
		this.method = method;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		return NetworkUtils.NetworkManagerSync(urls[0], method, "post".equalsIgnoreCase(method) ? request : null);
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null)
			listener.onTaskComplete(result);
	}
}
