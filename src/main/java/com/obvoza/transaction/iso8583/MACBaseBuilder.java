package com.obvoza.transaction.iso8583;

/**
 * Interface used to build MAC base from ISO8583 messages.
 * 
 */
public interface MACBaseBuilder {
	byte[] buildMACBase(ISO8583Message message) throws ISO8583SecurityException;
}
