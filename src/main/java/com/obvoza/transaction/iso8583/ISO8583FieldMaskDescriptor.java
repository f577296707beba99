package com.obvoza.transaction.iso8583;

/**
 * Masks the sensitive content of a single ISO8583 message field.
 */
public interface ISO8583FieldMaskDescriptor {
	
	/**
	 * Replaces the value of the given field within the message.
	 */
	public void mask(ISO8583Message message, int field) throws ISO8583Exception;
}
