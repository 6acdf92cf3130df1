package com.ralveno.response;

import com.ralveno.shop.response.CoinTransactionObject;
import com.ralveno.shop.response.PackTransactionObject;

/**
 * The body of an updateProfile call: a coin transaction and, when a pack is bought, a pack transaction.
 */
public class ProfileUpdateRequest {

	private CoinTransactionObject coinTransaction;
	private PackTransactionObject packTransaction;

	public void setCoinTransaction(CoinTransactionObject coinTransaction) {
		this.coinTransaction = coinTransaction;
	}

	public void setPackTransaction(PackTransactionObject packTransaction) {
		this.packTransaction = packTransaction;
	}
}
