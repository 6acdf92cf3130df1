package com.ralveno.finalworkspace;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the pack XML of each sub-folder of a folder, as FilePath does; plain files in the folder
 * are passed over.
 */
public class FilePathIcons {

	String fileAddress;

	public FilePathIcons(Context context, String filePath) {
		fileAddress = filePath;
	}

	public ArrayList<File> fetchFileforWorkspaceIcons() {
		ArrayList<File> xmlFileList = new ArrayList<File>();
		File mFolderStore = new File(fileAddress);
		try {
			// At most one file per subfolder: the first whose name contains "xml".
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
			e.printStackTrace();
		}

		return xmlFileList;
	}
}
