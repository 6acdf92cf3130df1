package com.ralveno.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;

/**
 * The app's folders and file helpers.
 */
public class FileUtils {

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
}
