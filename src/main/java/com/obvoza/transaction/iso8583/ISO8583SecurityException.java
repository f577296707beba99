/*
 * Base for the security exceptions; the MAC base builder wraps digest-lookup and packing failures
 * in it.
 */
package com.obvoza.transaction.iso8583;

/**
 * ISO8583 security exception.
 * 
 */
public class ISO8583SecurityException extends ISO8583Exception {
	private static final long serialVersionUID = 1L;

	public ISO8583SecurityException(String message) {
		super(message);
	}

	public ISO8583SecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
