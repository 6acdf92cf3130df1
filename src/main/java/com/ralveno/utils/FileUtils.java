package com.ralveno.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Log;

import com.ralveno.shop.db.ShopDbPersister;

/**
 * The app's folders and file helpers.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/** The cache folder, with a trailing "/". */
	public static String GetCacheDir(Context context) {
		return context.getCacheDir().getAbsolutePath() + "/";
	}

	/** The folder of the installed pack files, with a trailing "/". */
	public static String GetResourceDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Unzips a pack zip into the files folder; its entries are paths relative to that folder.
	 * Returns null on success, otherwise what went wrong.
	 */
	public static String Install(String zipPath, Context context) {
		File filesDir = context.getFilesDir();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(filesDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					copyFile(zip, out);
				} finally {
					out.close();
				}
			}
			return null;
		} catch (IOException e) {
			Log.i(TAG, "Install of " + zipPath + " failed: " + e);
			return "Could not install the pack: " + e.getMessage();
		}
	}

	/**
	 * Removes the installed pack folder whose pack.xml carries packId and, when updateDb is true,
	 * marks the pack not installed in the shop database. Returns null on success, otherwise what went
	 * wrong.
	 */
	public static String unInstall(String packId, Context context, boolean updateDb) {
		for (File packXml : XmlUtils.getPackXmls(context)) {
			String[] idAndLock = XmlUtils.readPackIdAndLock(packXml);
			if (idAndLock != null && packId.equals(idAndLock[0]) && !delete(packXml.getParentFile()))
				return "Could not remove the pack's files";
		}
		if (updateDb) {
			try {
				new ShopDbPersister(context).UpdateUnInstalledStatus(packId);
			} catch (Exception e) {
				return "Could not update the shop: " + e.getMessage();
			}
		}
		return null;
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		return file.delete();
	}

	/**
	 * Downloads a pack zip (named by the server's FileName header) into the cache folder and installs
	 * it. A full pack is then marked installed in the shop database; a sample pack is not. Returns
	 * null on success, otherwise what went wrong.
	 */
	public static String InstallFromUrlSync(String url, Context context, boolean isSample) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(NetworkUtils.CONNECT_TIMEOUT);
			connection.setReadTimeout(NetworkUtils.READ_TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "Download failed: HTTP " + connection.getResponseCode();
			String fileName = connection.getHeaderField("FileName");
			File zipFile = new File(context.getCacheDir(), fileName);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(zipFile);
			try {
				copyFile(in, out);
			} finally {
				out.close();
				in.close();
			}
			String error = Install(zipFile.getAbsolutePath(), context);
			zipFile.delete();
			if (error == null && !isSample)
				new ShopDbPersister(context).UpdateInstalledStatus(fileName.substring(0, fileName.length() - 4));
			return error;
		} catch (Exception e) {
			Log.i(TAG, "Install from " + url + " failed: " + e);
			return "Could not install the pack: " + e.getMessage();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/** Adds a saved picture to the device's gallery. */
	public static void addImageToGallery(String filePath, Context context) {
		// The media scanner adds the file to the gallery; MediaStore refuses a given _data path
		// from Android 10 on.
		MediaScannerConnection.scanFile(context, new String[] { filePath }, new String[] { "image/jpeg" }, null);
	}
}
