/*
 * Checked exception for failures to connect, carrying a message and optionally the underlying
 * cause, under the base ISO 8583 exception.
 */
package com.obvoza.transaction.iso8583;

/**
 * ISO8583 connect exception.
 * 
 */
public class ISO8583ConnectException extends ISO8583Exception {
	private static final long serialVersionUID = 1L;

	public ISO8583ConnectException(String message) {
		super(message);
	}

	public ISO8583ConnectException(String message, Throwable cause) {
		super(message, cause);
	}
}
