/*
 * Every field is a String, the coordinates and the return interval included, so callers turn
 * numbers into text before they set them. A field that is never set stays null.
 */
package com.ralveno.request;

/**
 * Tells the server that a user came back, and after how long.
 */
public class ReturningUserRequest {

	private String country;
	private String language;
	private String email;
	private String latitude;
	private String longitude;
	/**
	 * How long the user was away, as text. The class fixes no unit or format for it.
	 */
	private String returnedAfter;
	private String returnedTo;
	private String ipAddress;

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setReturnedAfter(String returnedAfter) {
		this.returnedAfter = returnedAfter;
	}

	public void setReturnedTo(String returnedTo) {
		this.returnedTo = returnedTo;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
