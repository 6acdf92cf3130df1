package com.ralveno.response;

/**
 * The server's answer to the update check: the newest version code of the app.
 */
public class LatestVersionCodeResponse {

	private String statusCode;
	private int latestVersionCode;
}
