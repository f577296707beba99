package com.obvoza.transaction.iso8583;

/**
 * Interface used to send ISO8583 messages to an external party.
 * 
 */
public interface ISO8583Sender {
	/**
	 * Declares only ISO8583Exception; subtypes such as connect or timeout exceptions arrive
	 * through it.
	 */
	ISO8583Message send(ISO8583Message outgoingMessage) throws ISO8583Exception;
}
