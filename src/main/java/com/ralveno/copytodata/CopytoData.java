package com.ralveno.copytodata;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralveno.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files and whole folders out of the app's assets into the device's storage.
 */
public class CopytoData {
	public CopytoData(Context context) {
	}

	/**
	 * Copies the asset folder fromAssetPath and everything under it into the folder toPath, which is
	 * made when missing. An entry that lists children is a folder, any other is a file. Returns
	 * true only if every copy succeeded.
	 */
	public boolean copyAssetFolder(AssetManager assetManager,
			String fromAssetPath, String toPath) {
		try {
			String[] files = assetManager.list(fromAssetPath);
			File dir = new File(toPath);
			dir.mkdirs();
			if (!dir.isDirectory())
				return false;
			boolean res = true;
			for (String file : files) {
				String from = fromAssetPath + "/" + file;
				String to = toPath + "/" + file;
				if (assetManager.list(from).length > 0)
					res &= copyAssetFolder(assetManager, from, to);
				else
					res &= copyAsset(assetManager, from, to);
			}
			return res;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the asset file fromAssetPath to the file toPath, replacing it and making its folder
	 * when missing. Returns true on success.
	 */
	public boolean copyAsset(AssetManager assetManager, String fromAssetPath,
			String toPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(fromAssetPath);
			new File(toPath).getParentFile().mkdirs();
			out = new FileOutputStream(toPath);
			FileUtils.copyFile(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
