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

	public String getIcon() {
		return icon;
	}

	public String getCover() {
		return cover;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public String getCompatibility() {
		return compatibility;
	}

	public List<ShopThumbnailDetail> getThumbnails() {
		return thumbnails;
	}

	public List<ShopResultDetail> getResults() {
		return results;
	}
}
