/*
 * Applies security handling to outgoing messages, using the ksn and pinBlock bytes, and to
 * incoming messages, returning the handled message.
 */
package com.obvoza.transaction.iso8583.sender;

import com.obvoza.transaction.iso8583.ISO8583Message;

public interface ISO8583SenderSecurity {

	public ISO8583Message handleOutgoingMessage(ISO8583Message message,
			byte[] ksn, byte[] pinBlock) throws Exception;

	public ISO8583Message handleIncomingMessage(ISO8583Message message)
			throws Exception;

}
