package com.ralveno.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.ralveno.response.ShopEntity;
import com.ralveno.shop.db.ShopDbPersister;

/**
 * Downloads pack zips through Android's DownloadManager, which carries on with the download on its
 * own, and installs them when it is done.
 */
public class DownloadUtils {

	private static final String TAG = "DownloadUtils";

	/**
	 * Queues url for download into destFileUri (a file:// Uri) with a notification titled title.
	 * When the download finishes, the zip is installed and the pack marked installed; when it fails,
	 * the pack is marked not installed.
	 */
	public static void downloadViaManager(String url, String title, String destFileUri, Context context,
			final ShopEntity entity) {
		final Context appContext = context.getApplicationContext();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDestinationUri(Uri.parse(destFileUri));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		final DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
		final long downloadId = manager.enqueue(request);
		final String zipPath = Uri.parse(destFileUri).getPath();

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
					return;
				appContext.unregisterReceiver(this);
				final boolean downloaded = isSuccessful(manager, downloadId);
				new Thread(new Runnable() {
					public void run() {
						finishInstall(downloaded, zipPath, entity.getPackId(), appContext);
					}
				}).start();
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		if (Build.VERSION.SDK_INT >= 33)
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		else
			appContext.registerReceiver(receiver, filter);
	}

	private static boolean isSuccessful(DownloadManager manager, long downloadId) {
		Cursor c = manager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (c == null)
			return false;
		try {
			return c.moveToFirst()
					&& c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
		} finally {
			c.close();
		}
	}

	private static void finishInstall(boolean downloaded, String zipPath, String packId, Context context) {
		ShopDbPersister persister = new ShopDbPersister(context);
		try {
			String error = downloaded ? FileUtils.Install(zipPath, context) : "Download failed";
			if (error == null) {
				persister.UpdateInstalledStatus(packId);
			} else {
				Log.i(TAG, "Pack " + packId + " not installed: " + error);
				persister.UpdateUnInstalledStatus(packId);
			}
		} catch (Exception e) {
			Log.i(TAG, "Pack " + packId + ": " + e);
		}
	}
}
