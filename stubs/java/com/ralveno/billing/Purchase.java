/*
 * Stand-in for the app's Google Play in-app billing purchase (Purchase): what the store says about an
 * item bought. See IabHelper.
 */
package com.ralveno.billing;

public class Purchase {

	private String mOrderId;
	private String mSku;
	private long mPurchaseTime;
	private String mDeveloperPayload;
	private String mToken;

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public void setmSku(String sku) {
		mSku = sku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}
}
