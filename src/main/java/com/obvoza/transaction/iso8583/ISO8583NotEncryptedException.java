/*
 * Subtype of the encryption exception, adding nothing beyond its own message-only and
 * message-plus-cause constructors.
 */
package com.obvoza.transaction.iso8583;

/**
 * ISO8583 not encrypted exception.
 * 
 */
public class ISO8583NotEncryptedException extends ISO8583EncryptionException {
	private static final long serialVersionUID = 1L;

	public ISO8583NotEncryptedException(String message) {
		super(message);
	}

	public ISO8583NotEncryptedException(String message, Throwable cause) {
		super(message, cause);
	}
}
