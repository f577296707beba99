/*
 * Security exception subtype for MAC problems, built from a message alone or with an underlying
 * cause.
 */
package com.obvoza.transaction.iso8583;

/**
 * ISO8583 MAC exception.
 * 
 */
public class ISO8583MACException extends ISO8583SecurityException {
	private static final long serialVersionUID = 1L;

	public ISO8583MACException(String message) {
		super(message);
	}

	public ISO8583MACException(String message, Throwable cause) {
		super(message, cause);
	}
}
