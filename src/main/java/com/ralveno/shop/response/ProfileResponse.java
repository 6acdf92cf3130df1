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

	public ProfileObject getProfile() {
		return profile;
	}

	public void setProfile(ProfileObject profile) {
		this.profile = profile;
	}
}
