/*
 * Checked exception for time-outs, extending the base ISO 8583 exception with message and
 * message-plus-cause constructors.
 */
package com.obvoza.transaction.iso8583;

/**
 * ISO8583 time-out exception.
 * 
 */
public class ISO8583TimeoutException extends ISO8583Exception {
	private static final long serialVersionUID = 1L;

	public ISO8583TimeoutException(String message) {
		super(message);
	}

	public ISO8583TimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
