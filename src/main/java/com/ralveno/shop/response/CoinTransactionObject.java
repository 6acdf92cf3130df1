package com.ralveno.shop.response;

/**
 * The coins a user earned or bought, and from what (a SKU, videoAd, facebook, instagram...).
 */
public class CoinTransactionObject {

	private int numCoins;
	private String itemName;
	private CoinPurchaseInfoObject purchaseInfo;
	private String latitude;
	private String longitude;

	public void setNumCoins(int numCoins) {
		this.numCoins = numCoins;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public CoinPurchaseInfoObject getPurchaseInfo() {
		return purchaseInfo;
	}

	public void setPurchaseInfo(CoinPurchaseInfoObject purchaseInfo) {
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
