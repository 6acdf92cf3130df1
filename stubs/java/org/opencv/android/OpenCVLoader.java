// Stand-in for org.opencv.android.OpenCVLoader of OpenCV's Android SDK: loads OpenCV's native library
// from the org.openpnp:opencv jar instead of the device's.
package org.opencv.android;

public class OpenCVLoader {

	private static boolean loaded;

	public static synchronized boolean initDebug() {
		if (!loaded) {
			try {
				nu.pattern.OpenCV.loadLocally();
				loaded = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}
}
