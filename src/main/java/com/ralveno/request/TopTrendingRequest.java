/*
 * Filled through setters only, and every field starts null. entities holds one
 * TopTrendingRequestEntity for each pack type asked for.
 */
package com.ralveno.request;

import java.util.List;

/**
 * Asks for the trending packs of the listed types near the user.
 */
public class TopTrendingRequest {

	/**
	 * The list is stored by reference, not copied, so later changes to the caller's list show
	 * here.
	 */
	private List<TopTrendingRequestEntity> entities;
	private String country;
	private String language;
	private String latitude;
	private String longitude;

	public void setEntities(List<TopTrendingRequestEntity> entities) {
		this.entities = entities;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
