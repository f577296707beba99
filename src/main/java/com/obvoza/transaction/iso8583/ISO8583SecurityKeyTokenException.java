/*
 * Security exception subtype offering message-only and message-plus-cause constructors, with its
 * own fixed serial version identifier.
 */
package com.obvoza.transaction.iso8583;

public class ISO8583SecurityKeyTokenException extends ISO8583SecurityException {

	public ISO8583SecurityKeyTokenException(String message, Throwable cause) {
		super(message, cause);
	}

	public ISO8583SecurityKeyTokenException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 7562304218133641878L;

}
