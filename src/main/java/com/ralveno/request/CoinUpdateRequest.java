/*
 * Holds a coin update request. Each setter stores its argument unchecked, a null included, and
 * nothing here reads the fields back.
 */
package com.ralveno.request;

/**
 * Tells the server about coins bought in the store.
 */
public class CoinUpdateRequest {

	private String email;
	private String itemName;
	/**
	 * The price is text, not a number, so any currency formatting is the caller's.
	 */
	private String price;
	/**
	 * Held by reference, not copied.
	 */
	private CoinPurchaseInfo purchaseInfo;
	private String latitude;
	private String longitude;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPurchaseInfo(CoinPurchaseInfo purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
