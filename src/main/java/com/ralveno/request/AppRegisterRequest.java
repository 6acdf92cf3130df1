/*
 * Holds a registration request. Each setter stores its argument unchecked, a null included, and
 * nothing here reads the fields back.
 */
package com.ralveno.request;

/**
 * Registers the user's e-mail with the device and locale data.
 */
public class AppRegisterRequest {

	private String email;
	/**
	 * The nested DeviceInfo is held by reference, not copied.
	 */
	private DeviceInfo deviceInfo;
	private String country;
	private String language;
	/**
	 * Latitude and longitude are stored as text, so their formatting is left to the caller.
	 */
	private String latitude;
	private String longitude;
	private String ipAddress;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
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

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
