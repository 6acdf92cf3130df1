package com.ralveno.shop.response;

import com.ralveno.billing.Purchase;

/**
 * What the store said about a coin purchase, sent with a CoinTransactionObject.
 */
public class CoinPurchaseInfoObject {

	private String orderId;
	private String sku;
	private long purchaseTime;
	private String developerPayload;
	private String token;

	public CoinPurchaseInfoObject(Purchase purchase) {
		orderId = purchase.getOrderId();
		sku = purchase.getSku();
		purchaseTime = purchase.getPurchaseTime();
		developerPayload = purchase.getDeveloperPayload();
		token = purchase.getToken();
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
