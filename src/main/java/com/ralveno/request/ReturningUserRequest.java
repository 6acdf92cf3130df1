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
	private String returnedAfter;
	private String returnedTo;
	private String ipAddress;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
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

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
