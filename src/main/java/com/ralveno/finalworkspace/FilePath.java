package com.ralveno.finalworkspace;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class FilePath {

	Context mContext;
	String fileAddress;

	public FilePath(Context context, String filePath) {
		mContext = context;
		fileAddress = filePath;
	}

	public ArrayList<File> fetchFile() {
		ArrayList<File> xmlFileList = new ArrayList<File>();
		File mFolderStore = new File(fileAddress);
		try {
			// Adds at most one file per subfolder: the first whose name contains "xml" anywhere.
			// Plain files in the folder are passed over.
			for (File subFolder : mFolderStore.listFiles()) {
				if (!subFolder.isDirectory())
					continue;
				for (File f : subFolder.listFiles()) {
					if (f.getName().contains("xml")) {
						xmlFileList.add(f);
						break;
					}
				}
			}
		} catch (Exception e) {
			// A listing failure ends the scan, and the files found so far are returned.
			e.printStackTrace();
		}

		return xmlFileList;
	}
}
