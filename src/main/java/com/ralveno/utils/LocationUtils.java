package com.ralveno.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location as last known by any enabled provider.
 */
public class LocationUtils {

	/** The most recent last known location of the enabled providers, or null when none has one. */
	public static Location getLastKnownLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return null;
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			} catch (SecurityException e) {
				// No permission for this provider.
			}
		}
		return best;
	}
}
