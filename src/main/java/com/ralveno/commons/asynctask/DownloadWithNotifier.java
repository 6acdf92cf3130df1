/*
 * Downloads one file over HTTP in the background into downloadDir, reporting percentage progress
 * in a notification under a caller-given id, and optionally installs it. The pack is marked
 * installing before the request. doInBackground returns the saved path on success or null on any
 * failure, and onPostExecute then marks the pack uninstalled when it gets null. The file name and
 * the install and database flags are read in doInBackground, so their setters must be called
 * before execute(). The listener receives the path or null.
 */
package com.ralveno.commons.asynctask;

import android.app.NotificationManager;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralveno.shop.db.ShopDbPersister;
import com.ralveno.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadWithNotifier extends AsyncTask<String, String, String> {

	HttpResponse response = null;
	String downloadDir;
	private String fileName;
	boolean dontUpdateDatabase = false;
	Context context;
	int id;
	AsyncTaskCompleteListener<String> listner;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	private boolean install;
	String packId;
	/**
	 * fileSizeBytes stays 0 when no size is known, and then no progress is published.
	 */
	String fileSize;
	long fileSizeBytes;

	public DownloadWithNotifier(
			AsyncTaskCompleteListener<String> listner, String downloaddir,
			NotificationManager notificationManager,
			NotificationCompat.Builder notificationBuilder, int notifierId,String packId,Context context) {
		this.listner = listner;
		downloadDir = downloaddir;
		mNotifyManager = notificationManager;
		mBuilder = notificationBuilder;
		id = notifierId;
		this.packId = packId;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mBuilder.setProgress(100, 0, false);
		mNotifyManager.notify(id, mBuilder.build());

	}

	@Override
	protected String doInBackground(String... args) {
		
		try {
			ShopDbPersister dbPersister = new ShopDbPersister(context);
			dbPersister.UpdateInstallingStatus(packId);

		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet(args[0]);
		try {
			// If execute() throws, response stays null, and its next use fails into the outer
			// catch, giving a null result.
			response = client.execute(get);
		} catch (IOException e) {

			e.printStackTrace();
		}

		// Without a preset name, the name and size come from the FileName and FileSize headers. A
		// missing header makes [0] throw, which ends in a null result. A preset name skips both
		// headers, leaving fileSize null and progress unreported.
		if (fileName == null) {
			String headerFileName = response.getHeaders("FileName")[0].getValue();
			if (!isPlainFileName(headerFileName))
				throw new IOException("Invalid file name: " + headerFileName);
			fileName = headerFileName;
			fileSize = response.getHeaders("FileSize")[0].getValue();
		}
		if (fileSize != null)
			fileSizeBytes = Long.parseLong(fileSize);

		Log.i("Download Response", response.getAllHeaders().toString());
		// Both streams are closed however the copy ends, and a file left part written is deleted.
		try (InputStream input = response.getEntity().getContent();
				OutputStream output = new FileOutputStream(downloadDir + fileName)) {

			long total = 0;
			byte data[] = new byte[1024];
			while (true) {
				int count = input.read(data);
				if (count <= 0) {
					break;
				}
				total += count;
				if (fileSizeBytes != 0)
					publishProgress("" + (int) ((total * 100) / fileSizeBytes));

				output.write(data, 0, count);
			}

			output.flush();
		} catch (IOException e) {
			new File(downloadDir + fileName).delete();
			throw e;
		}

		if (install) {
			// A non-null return from Install counts as failure. The database key drops the last
			// four characters, so "pack1.zip" becomes "pack1".
			if (FileUtils.Install(downloadDir + fileName, context) != null)
				return null;

			if (dontUpdateDatabase != true) {

				try {
					new ShopDbPersister(context).UpdateInstalledStatus(fileName.substring(0, fileName.length()-4));
				} catch (RemoteException e1) {
					e1.printStackTrace();
					return null;
				} catch (OperationApplicationException e1) {
					e1.printStackTrace();
					return null;
				}
			}
		}

		return downloadDir + fileName;
		}catch(Exception e)
		{
			
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {

		mBuilder.setProgress(100, Integer.parseInt(progress[0]), false);
		mNotifyManager.notify(id, mBuilder.build());
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null)
			mBuilder.setContentText("Download complete");
		else {
			mBuilder.setContentText("Download Failed");
			// The pack marked installing when the download began is marked not installed again.
			try {
				new ShopDbPersister(context).UpdateUnInstalledStatus(packId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Removes the progress bar
		mBuilder.setProgress(0, 0, false);
		mNotifyManager.notify(id, mBuilder.build());
		if (listner != null)
			listner.onTaskComplete(result);

	}

	/**
	 * Accepts only a single non-empty path component: "." and "..", and any slash, backslash or
	 * NUL character, are rejected. So "../x" fails, and a header name can never write outside
	 * downloadDir.
	 */
	static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * A name set here skips the FileName and FileSize header lookup.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isInstall() {
		return install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public boolean isDontUpdateDatabase() {
		return dontUpdateDatabase;
	}

	public void setDontUpdateDatabase(boolean dontUpdateDatabase) {
		this.dontUpdateDatabase = dontUpdateDatabase;
	}
}
