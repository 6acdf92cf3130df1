/*
 * Runs a download as an AsyncTask. onPreExecute shows the dialog, and doInBackground streams the
 * URL given as the first argument into downloadDir and publishes percent strings. onPostExecute
 * closes the dialog and gives the listener the absolute path, or null. doInBackground reads the
 * name and install settings, so setFileName and setInstall must be called before execute().
 */
package com.ralveno.commons.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralveno.shop.db.ShopDbPersister;
import com.ralveno.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder while a progress dialog shows, and installs it as a pack when asked.
 * The listener gets the file's path, or null when the download or the install failed.
 */
public class FileDownloadManager extends AsyncTask<String, String, String> {

	private static final String TAG = "FileDownloadManager";

	AsyncTaskCompleteListener<String> listner;
	String downloadDir;
	ProgressDialog progressDialog;
	Context context;
	Activity activity;
	private String fileName;
	private boolean install;

	public FileDownloadManager(AsyncTaskCompleteListener<String> listner, String downloadDir,
			ProgressDialog progressDialog, Context context, Activity activity) {
		this.listner = listner;
		this.downloadDir = downloadDir;
		this.progressDialog = progressDialog;
		this.context = context;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// With no activity the dialog is shown whenever one was given; with an activity it is
		// shown only while that activity is not finishing.
		if (progressDialog != null && (activity == null || !activity.isFinishing()))
			progressDialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(args[0]).openConnection();
			// Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any status other than 200, such as 206 or 404, ends with a null result.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			// Without a name set by the caller, the server's FileName header names the file.
			if (fileName == null) {
				String headerFileName = connection.getHeaderField("FileName");
				// A missing or non-plain header name ends with null before any file is created.
				if (!DownloadWithNotifier.isPlainFileName(headerFileName))
					return null;
				fileName = headerFileName;
			}
			long fileSizeBytes = -1;
			// The FileSize header wins over Content-Length. A non-numeric header throws
			// NumberFormatException, caught below as a failure, and an unknown length comes back
			// as -1.
			String fileSize = connection.getHeaderField("FileSize");
			if (fileSize != null)
				fileSizeBytes = Long.parseLong(fileSize.trim());
			else
				fileSizeBytes = connection.getContentLength();

			File file = new File(downloadDir, fileName);
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			long total = 0;
			byte[] data = new byte[8192];
			int count;
			while ((count = input.read(data)) > 0) {
				total += count;
				// Progress is published only for a known positive size: 4096 of 16384 bytes gives
				// "25". total*100 is a long, so large files do not overflow.
				if (fileSizeBytes > 0)
					publishProgress("" + (int) ((total * 100) / fileSizeBytes));
				output.write(data, 0, count);
			}
			output.close();
			input.close();

			if (install) {
				// A non-null result from FileUtils.Install counts as failure: the task returns
				// null, though the downloaded file stays on disk.
				if (FileUtils.Install(file.getAbsolutePath(), context) != null)
					return null;
				// The pack is marked installed under the file name minus its last four characters,
				// so "p1.zip" is recorded as "p1".
				new ShopDbPersister(context).UpdateInstalledStatus(file.getName().substring(0, file.getName().length() - 4));
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.i(TAG, "Download failed: " + e);
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		if (progressDialog != null)
			progressDialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(String result) {
		// isShowing covers the case where onPreExecute skipped show() for a finishing activity.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (listner != null)
			listner.onTaskComplete(result);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}
}
