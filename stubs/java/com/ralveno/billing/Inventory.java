/*
 * Stand-in for the app's Google Play in-app billing inventory (Inventory): what the store sells and
 * what the user owns. Here it is always empty. See IabHelper.
 */
package com.ralveno.billing;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
