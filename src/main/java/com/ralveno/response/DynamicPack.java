package com.ralveno.response;

import java.util.List;

/**
 * A dynamic pack: a tray icon, a cover and a grid of items (thumbnails[i] goes with results[i]). isLocked is 0 when the user may take its items.
 */
public class DynamicPack {

	private String packId;
	private int isLocked;
	private String price;
	private String icon;
	private String cover;
	private String sortOrder;
	private List<ShopThumbnailDetail> thumbnails;
	private List<ShopResultDetail> results;

	public String getPackId() {
		return packId;
	}

	public int getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(int isLocked) {
		this.isLocked = isLocked;
	}

	public String getPrice() {
		return price;
	}

	public String getIcon() {
		return icon;
	}

	public String getCover() {
		return cover;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public List<ShopThumbnailDetail> getThumbnails() {
		return thumbnails;
	}

	public List<ShopResultDetail> getResults() {
		return results;
	}
}
