package com.ralveno.response;

import java.io.Serializable;

/**
 * One thumbnail of a shop pack: its image URL and file name. Travels in Intents with ShopEntity.
 */
public class ShopThumbnailDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String thumbnailUrl;
	private String thumbnailName;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	public void setThumbnailName(String thumbnailName) {
		this.thumbnailName = thumbnailName;
	}
}
