package com.ralveno.shop.response;

import java.util.List;
import com.ralveno.response.ShopResultDetail;

/**
 * More result pictures of one pack.
 */
public class MoreResultsResponse {

	private List<ShopResultDetail> resultDetails;

	public List<ShopResultDetail> getResultDetails() {
		return resultDetails;
	}
}
