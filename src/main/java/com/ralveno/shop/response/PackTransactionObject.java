package com.ralveno.shop.response;

/**
 * A pack bought with coins.
 */
public class PackTransactionObject {

	private String packId;
	private String installTag;
	private String latitude;
	private String longitude;

	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId;
	}

	public void setInstallTag(String installTag) {
		this.installTag = installTag;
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
}
