package com.ralveno.request;

/**
 * One pack type asked for in a TopTrendingRequest.
 */
public class TopTrendingRequestEntity {

	private String type;

	public void setType(String type) {
		this.type = type;
	}
}
