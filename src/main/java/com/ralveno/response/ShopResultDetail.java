package com.ralveno.response;

import java.io.Serializable;

/**
 * One result picture of a pack: its image URL and file name. Travels in Intents with ShopEntity.
 */
public class ShopResultDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resultUrl;
	private String resultName;

	public String getResultUrl() {
		return resultUrl;
	}

	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
}
