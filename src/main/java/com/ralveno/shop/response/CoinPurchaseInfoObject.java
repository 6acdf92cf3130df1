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
}
