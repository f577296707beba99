package com.obvoza.transaction.iso8583;

/**
 * Handles security of ISO8583 messages. This interface is used to process
 * incoming and outgoing messages which must have MAC/encrypted data, etc.
 * 
 */
public interface ISO8583Security {

	/**
	 * Validates an incoming message, including MAC, etc. This method should
	 * return a new version of the message with any MAC removed.
	 * 
	 * @param message The message to handle
	 * @return New version of message without MAC headers, etc.
	 * @throws ISO8583SecurityException If the message does not have a valid MAC
	 */
	ISO8583Message handleIncomingMessage(ISO8583Message message) throws ISO8583SecurityException;

	/**
	 * Adds security information to an outgoing message, for example MAC or
	 * encryption data.
	 * 
	 * @param message The message to handle
	 * @param keyId The Key-id of the keys to use
	 * @return Version of message with MAC, etc.
	 * @throws ISO8583SecurityException If the message cannot be secured
	 */
	ISO8583Message handleOutgoingMessage(ISO8583Message message, String keyId) throws ISO8583SecurityException;
}
