package com.ralveno.response;

import java.util.List;

/**
 * An overlay pack: a tray icon, a cover and a grid of overlays (thumbnails[i] goes with results[i]).
 */
public class DynamicOverlay {

	private String packId;
	private String icon;
	private String cover;
	private String sortOrder;
	private String compatibility;
	private List<ShopThumbnailDetail> thumbnails;
	private List<ShopResultDetail> results;

	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId;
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

	public String getCompatibility() {
		return compatibility;
	}

	public void setCompatibility(String compatibility) {
		this.compatibility = compatibility;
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
