/*
 * Stand-in for the app's Google Play in-app billing inventory (Inventory): what the store sells and
 * what the user owns. Here it holds the details of the SKUs asked for, and the user owns nothing.
 * See IabHelper.
 */
package com.ralveno.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public Purchase getPurchase(String sku) {
		return null;
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}
}
