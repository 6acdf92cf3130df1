package com.ralveno.utils;

/**
 * The decoder of the keys in StaticVariables. The keys stay hidden in this build: it decodes nothing.
 */
public class Base64 {

	public static byte[] decode(byte[] source) throws Base64DecoderException {
		throw new Base64DecoderException("decoding is not available in this build");
	}
}
