package com.ralveno.dialog;

/**
 * One row of the free coins list: the offer's image and text, the coins it gives, and for the
 * social offers the key under which Shared_pref_online records that the user took it.
 */
public class FreeCoinRowEntity {

	private int imageResId;

	private String description;

	private int numCoins;

	private String sharedPrefName;

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNumCoins(int numCoins) {
		this.numCoins = numCoins;
	}

	/**
	 * Null for the video row, which has no preference.
	 */
	public String getSharedPrefName() {
		return sharedPrefName;
	}

	public void setSharedPrefName(String sharedPrefName) {
		this.sharedPrefName = sharedPrefName;
	}
}
