/*
 * Stand-in for the app's Google Play in-app billing item details (SkuDetails): an item the store
 * sells. The stand-in inventory holds none. See IabHelper.
 */
package com.ralveno.billing;

public class SkuDetails {

	private String mSku;
	private String mPrice;
	private String mDescription;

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
