/*
 * Security exception subtype that createEncryptedData throws when a field holds characters that
 * are not uppercase hex.
 */
package com.obvoza.transaction.iso8583;

/**
 * ISO8583 encryption exception.
 * 
 */
public class ISO8583EncryptionException extends ISO8583SecurityException {

	public ISO8583EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ISO8583EncryptionException(String message) {
		super(message);
	}
}
