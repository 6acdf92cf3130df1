package com.ralveno.shop.response;

/**
 * A pack bought with coins.
 */
public class PackTransactionObject {

	private String packId;
	private String installTag;
	private String latitude;
	private String longitude;

	public void setPackId(String packId) {
		this.packId = packId;
	}

	public void setInstallTag(String installTag) {
		this.installTag = installTag;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
