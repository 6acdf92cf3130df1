package com.ralveno.response;

import java.util.List;

/**
 * The overlays the server offers.
 */
public class DynamicOverlayResponse {

	private List<DynamicOverlay> dynamicOverlayList;

	public List<DynamicOverlay> getDynamicOverlayList() {
		return dynamicOverlayList;
	}
}
