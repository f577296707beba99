/*
 * Root checked exception of the ISO 8583 hierarchy; each other exception shown here extends it
 * directly or indirectly.
 */
package com.obvoza.transaction.iso8583;

/**
 * Base ISO8583 exception.
 * 
 */
public class ISO8583Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public ISO8583Exception(String message) {
		super(message);
	}

	public ISO8583Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
