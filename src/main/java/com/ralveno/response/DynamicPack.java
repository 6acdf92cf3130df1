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

	public void setPackId(String packId) {
		this.packId = packId;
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

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public List<ShopThumbnailDetail> getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(List<ShopThumbnailDetail> thumbnails) {
		this.thumbnails = thumbnails;
	}

	public List<ShopResultDetail> getResults() {
		return results;
	}

	public void setResults(List<ShopResultDetail> results) {
		this.results = results;
	}
}
