/*
 * Checked exception for format errors; the message validator throws it for a missing MTI, wrong
 * MTI direction, or missing fields.
 */
package com.obvoza.transaction.iso8583;

/**
 * ISO8583 format exception.
 * 
 */
public class ISO8583FormatException extends ISO8583Exception {
	private static final long serialVersionUID = 1L;

	public ISO8583FormatException(String message) {
		super(message);
	}

	public ISO8583FormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
