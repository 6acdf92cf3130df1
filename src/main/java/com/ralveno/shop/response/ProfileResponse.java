package com.ralveno.shop.response;

/**
 * The server's answer to profile and updateProfile calls ("202" means the update failed).
 */
public class ProfileResponse {

	private String statusCode;
	private String message;
	private ProfileObject profile;

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ProfileObject getProfile() {
		return profile;
	}

	public void setProfile(ProfileObject profile) {
		this.profile = profile;
	}
}
