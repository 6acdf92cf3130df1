package com.ralveno.response;

import java.util.List;

/**
 * The dynamic packs (stickers, quotes, camera items) of one type.
 */
public class DynamicPackResponse {

	private List<DynamicPack> dynamicPackList;

	public List<DynamicPack> getDynamicPackList() {
		return dynamicPackList;
	}
}
