/*
 * Checked exception for failures to parse a message, with constructors taking a message and
 * optionally the underlying cause.
 */
package com.obvoza.transaction.iso8583;

/**
 * ISO8583 message parse exception.
 * 
 */
public class ISO8583MessageParseException extends ISO8583Exception {
	private static final long serialVersionUID = 1L;

	public ISO8583MessageParseException(String message) {
		super(message);
	}

	public ISO8583MessageParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
