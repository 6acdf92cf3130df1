package com.ralveno.shop.response;

/**
 * A user's profile on the shop server.
 */
public class ProfileObject {

	private String email;
	private int coinBalance;

	public int getCoinBalance() {
		return coinBalance;
	}

	public void setCoinBalance(int coinBalance) {
		this.coinBalance = coinBalance;
	}
}
