package com.ralveno.utils;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * String helpers of the shop.
 */
public class StringUtils {

	private static final String RANDOM_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Splits text at every separator, taken literally (so "|" works). A null text throws
	 * NullPointerException.
	 */
	public static String[] String2Array(String text, String separator) {
		return text.split(Pattern.quote(separator), -1);
	}

	/** Letters and digits chosen at random, length characters long. */
	public static String generateRandomString(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(RANDOM_CHARACTERS.charAt(RANDOM.nextInt(RANDOM_CHARACTERS.length())));
		}
		return builder.toString();
	}

	/** The name of a file without its folder and extension: "a/b/c.jpg" gives "c". */
	public static String getFileName(String path) {
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
