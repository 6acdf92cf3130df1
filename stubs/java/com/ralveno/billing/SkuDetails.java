/*
 * Stand-in for the app's Google Play in-app billing item details (SkuDetails): an item the store
 * sells. It carries only the SKU id: the stand-in store gives no price or description. See IabHelper.
 */
package com.ralveno.billing;

public class SkuDetails {

	private String mSku;
	private String mPrice;
	private String mDescription;

	SkuDetails(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
