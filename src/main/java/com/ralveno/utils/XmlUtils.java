package com.ralveno.utils;

import android.content.Context;
import android.util.Xml;

import com.ralveno.constants.StaticVariables;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the installed packs' pack.xml files (the top level of each pack folder under Live/FXLive).
 */
public class XmlUtils {

	/** The ids of the installed locked packs, each mapped to itself. The map may be changed. */
	public static Map<String, String> getLockedPackIds(Context context) {
		return getPackIds(context, true);
	}

	/** The ids of the installed unlocked packs, each mapped to itself. The map may be changed. */
	public static Map<String, String> getUnLockedPackIds(Context context) {
		return getPackIds(context, false);
	}

	private static Map<String, String> getPackIds(Context context, boolean locked) {
		Map<String, String> packIds = new HashMap<String, String>();
		for (File packXml : getPackXmls(context)) {
			String[] idAndLock = readPackIdAndLock(packXml);
			if (idAndLock != null && idAndLock[0] != null && Boolean.parseBoolean(idAndLock[1]) == locked)
				packIds.put(idAndLock[0], idAndLock[0]);
		}
		return packIds;
	}

	/** The pack.xml of each pack folder under Live/FXLive. */
	static File[] getPackXmls(Context context) {
		File[] packFolders = new File(FileUtils.GetResourceDir(context) + StaticVariables.ARTISTIC_ADDRESS).listFiles();
		if (packFolders == null)
			return new File[0];
		List<File> packXmls = new ArrayList<File>();
		for (File packFolder : packFolders) {
			File[] files = packFolder.listFiles();
			if (files == null)
				continue;
			for (File file : files)
				if (file.isFile() && file.getName().contains(".xml"))
					packXmls.add(file);
		}
		return packXmls.toArray(new File[0]);
	}

	/** The pack_id and onclick/is_locked texts of a pack.xml, or null when it cannot be read. */
	static String[] readPackIdAndLock(File packXml) {
		String[] idAndLock = new String[2];
		try (InputStream in = new FileInputStream(packXml)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			String element = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG)
					element = parser.getName();
				else if (event == XmlPullParser.END_TAG)
					element = null;
				else if (event == XmlPullParser.TEXT && parser.getDepth() == 2 && "pack_id".equals(element))
					idAndLock[0] = parser.getText().trim();
				else if (event == XmlPullParser.TEXT && parser.getDepth() == 3 && "is_locked".equals(element))
					idAndLock[1] = parser.getText().trim();
			}
			return idAndLock;
		} catch (Exception e) {
			return null;
		}
	}
}
