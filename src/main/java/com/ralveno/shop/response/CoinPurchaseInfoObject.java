package com.ralveno.shop.response;

import com.ralveno.billing.Purchase;
import com.ralveno.request.CoinPurchaseInfo;

/**
 * What the store said about a coin purchase, sent with a CoinTransactionObject: the same fields as
 * CoinPurchaseInfo.
 */
public class CoinPurchaseInfoObject extends CoinPurchaseInfo {

	public CoinPurchaseInfoObject(Purchase purchase) {
		super(purchase);
	}
}
