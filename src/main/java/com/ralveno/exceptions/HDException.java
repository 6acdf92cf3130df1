package com.ralveno.exceptions;

/**
 * A failure of the app's own work (a filter, a file, a server answer), with a message and a code.
 */
public class HDException extends Exception {

	private static final long serialVersionUID = 1L;
	private String message;
	private int code;

	public HDException() {
	}

	public HDException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
