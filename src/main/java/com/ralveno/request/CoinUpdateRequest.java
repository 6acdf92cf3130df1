package com.ralveno.request;

/**
 * Tells the server about coins bought in the store.
 */
public class CoinUpdateRequest {

	private String email;
	private String itemName;
	private String price;
	private CoinPurchaseInfo purchaseInfo;
	private String latitude;
	private String longitude;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public CoinPurchaseInfo getPurchaseInfo() {
		return purchaseInfo;
	}

	public void setPurchaseInfo(CoinPurchaseInfo purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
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
