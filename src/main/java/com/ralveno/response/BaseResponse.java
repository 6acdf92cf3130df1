package com.ralveno.response;

/**
 * The status the server answers with. Status codes are strings (see StatusConstants).
 */
public class BaseResponse {

	private String statusCode;
	private String message;

	public String getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}
}
