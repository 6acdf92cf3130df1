/*
 * Holds one shop pack as plain fields. The picture lists can also be filled from parallel URL and
 * name arrays, and turned back into separator-joined strings for the shop database. setThumbnails
 * and setResults build fresh lists, and the Get...Urls and Get...Names methods join those lists in
 * list order. Joining URLs and names with the same separator therefore keeps them aligned index by
 * index.
 */
package com.ralveno.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pack of the shop: its texts, price ("0" is free), dates (MM/dd/yyyy HH:mm:ss), pictures, pack zip URLs
 * (relative to the shop base URL), the lowest app version code it needs, and its install state in the shop
 * database ("YES", "NO" or "PROGRESS"). Travels in Intents, so it and its lists are Serializable.
 */
public class ShopEntity implements Serializable {

	/**
	 * Fixes the serialized form's version instead of letting it be computed from the class shape.
	 * Changing this value makes copies serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String packId;
	private String type;
	private String title;
	private String description;
	private String price;
	private String discount;
	private String downloadDate;
	private String modifiedDate;
	private String installed;
	private String icon;
	private String cover;
	private String packSample;
	private String packFinal;
	/**
	 * An int here, while DynamicPack and DynamicOverlay carry sortOrder as a String.
	 */
	private int sortOrder;
	private String compatibility;
	private List<ShopThumbnailDetail> thumbnails;
	private List<ShopResultDetail> results;

	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(String downloadDate) {
		this.downloadDate = downloadDate;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getInstalled() {
		return installed;
	}

	public void setInstalled(String installed) {
		this.installed = installed;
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

	public String getPackSample() {
		return packSample;
	}

	public void setPackSample(String packSample) {
		this.packSample = packSample;
	}

	public String getPackFinal() {
		return packFinal;
	}

	public void setPackFinal(String packFinal) {
		this.packFinal = packFinal;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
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

	public List<ShopResultDetail> getResults() {
		return results;
	}

	/** Pairs the thumbnail URLs with their names, index by index. */
	public void setThumbnails(String[] urls, String[] names) {
		// Replaces any earlier list, and the URL array alone sets the count. Names past the last
		// URL are dropped, and a URL with no name gets null: 3 URLs with 2 names give a third
		// thumbnail with a null name. A null urls array throws at once, and a null names array
		// throws as soon as there is a URL.
		thumbnails = new ArrayList<ShopThumbnailDetail>();
		for (int i = 0; i < urls.length; i++) {
			ShopThumbnailDetail detail = new ShopThumbnailDetail();
			detail.setThumbnailUrl(urls[i]);
			detail.setThumbnailName(i < names.length ? names[i] : null);
			thumbnails.add(detail);
		}
	}

	/** Pairs the result URLs with their names, index by index. */
	public void setResults(String[] urls, String[] names) {
		// Same pairing rule as setThumbnails: the URL array sets the length, and missing names
		// become null.
		results = new ArrayList<ShopResultDetail>();
		for (int i = 0; i < urls.length; i++) {
			ShopResultDetail detail = new ShopResultDetail();
			detail.setResultUrl(urls[i]);
			detail.setResultName(i < names.length ? names[i] : null);
			results.add(detail);
		}
	}

	/** The thumbnail URLs joined with separator, as the shop database stores them. */
	public String GetThumbnailUrls(String separator) {
		// A null list gives an empty string. String.join writes a null URL as the text "null"; for
		// example, URLs a and b joined with "," give "a,b".
		List<String> parts = new ArrayList<String>();
		if (thumbnails != null)
			for (ShopThumbnailDetail detail : thumbnails)
				parts.add(detail.getThumbnailUrl());
		return String.join(separator, parts);
	}

	public String GetThumbnailNames(String separator) {
		// Names left null by setThumbnails join as the text "null", so the stored names string can
		// hold that word in place of a missing name.
		List<String> parts = new ArrayList<String>();
		if (thumbnails != null)
			for (ShopThumbnailDetail detail : thumbnails)
				parts.add(detail.getThumbnailName());
		return String.join(separator, parts);
	}

	public String GetResultUrls(String separator) {
		// Same as GetThumbnailUrls but over results, so a null results list gives an empty string.
		List<String> parts = new ArrayList<String>();
		if (results != null)
			for (ShopResultDetail detail : results)
				parts.add(detail.getResultUrl());
		return String.join(separator, parts);
	}

	public String GetResultNames(String separator) {
		// Null result names join as the text "null", as in GetThumbnailNames.
		List<String> parts = new ArrayList<String>();
		if (results != null)
			for (ShopResultDetail detail : results)
				parts.add(detail.getResultName());
		return String.join(separator, parts);
	}
}
