package com.ralveno.response;

/**
 * The shop feed: every pack the server lists.
 */
public class ShopEntityWrapper {

	private ShopEntity[] entities;

	public ShopEntity[] getEntities() {
		return entities;
	}
}
