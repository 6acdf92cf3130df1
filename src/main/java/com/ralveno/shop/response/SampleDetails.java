package com.ralveno.shop.response;

/**
 * A trending sample pack: its id and its zip URL relative to the shop base URL.
 */
public class SampleDetails {

	private String packId;
	private String packUrl;

	public String getPackId() {
		return packId;
	}

	public String getPackUrl() {
		return packUrl;
	}
}
