package com.ralveno.utils;

/**
 * Small helpers shared by the filters.
 */
public class FilterUtils {

	/** Clamps a channel value to 0..255. */
	public static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
