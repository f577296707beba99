package com.obvoza.transaction.iso8583;

/**
 * Packs ISO8583 message objects for transmission.
 * 
 */
public class ISO8583MessagePacker {

	/**
	 * Holds no state; one instance can pack any number of messages.
	 */
	public ISO8583MessagePacker() {
	}

	public byte[] pack(ISO8583Message msg) throws ISO8583Exception {
		return msg.pack();
	}
}
