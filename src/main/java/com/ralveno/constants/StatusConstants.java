/*
 * Server status codes kept as strings, so callers must compare them with equals rather than as
 * numbers.
 */
package com.ralveno.constants;

public class StatusConstants {
	public final static String STATUS_CODE_APP_REGISTERED = "201";
	public final static String PROFILE_UPDATE_FAILURE = "202";
	public final static String STATUS_CODE_NO_COUPON_FOUND = "300";
	public final static String STATUS_CODE_COUPON_EXPIRED = "301";
	public final static String STATUS_CODE_COUPON_APPLIED = "302";
}
