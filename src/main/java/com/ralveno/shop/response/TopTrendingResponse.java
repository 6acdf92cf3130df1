package com.ralveno.shop.response;

import java.util.List;

/**
 * The trending packs, grouped by pack type.
 */
public class TopTrendingResponse {

	private List<TopTrendingEntity> entities;

	public List<TopTrendingEntity> getEntities() {
		return entities;
	}
}
