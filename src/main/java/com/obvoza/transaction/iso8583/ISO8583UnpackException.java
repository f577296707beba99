/*
 * Checked exception for failures while unpacking message bytes, with message and
 * message-plus-cause constructors.
 */
package com.obvoza.transaction.iso8583;

/**
 * ISO8583 unpack exception.
 * 
 */
public class ISO8583UnpackException extends ISO8583Exception {
	private static final long serialVersionUID = 1L;

	public ISO8583UnpackException(String message) {
		super(message);
	}

	public ISO8583UnpackException(String message, Throwable cause) {
		super(message, cause);
	}
}
