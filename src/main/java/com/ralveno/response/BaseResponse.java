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

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
