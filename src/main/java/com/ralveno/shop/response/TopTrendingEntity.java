package com.ralveno.shop.response;

import java.util.List;

/**
 * The trending sample packs of one pack type.
 */
public class TopTrendingEntity {

	private String type;
	private List<SampleDetails> samples;

	public List<SampleDetails> getSamples() {
		return samples;
	}
}
