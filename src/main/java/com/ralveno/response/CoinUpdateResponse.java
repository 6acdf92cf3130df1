package com.ralveno.response;

/**
 * The server's answer to a coinUpdate call ("202" means the coins were added); descriptor holds the new coin count.
 */
public class CoinUpdateResponse extends BaseResponse {

	private String descriptor;

	public String getDescriptor() {
		return descriptor;
	}
}
