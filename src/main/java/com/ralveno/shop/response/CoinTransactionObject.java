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

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setPurchaseInfo(CoinPurchaseInfoObject purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
