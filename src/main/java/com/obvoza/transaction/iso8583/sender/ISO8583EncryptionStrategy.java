/*
 * Contract for moving a message's sensitive fields into one encrypted-data field before sending,
 * and restoring them from that field on receipt.
 */
package com.obvoza.transaction.iso8583.sender;

import com.obvoza.transaction.iso8583.ISO8583Message;

import java.util.List;

public interface ISO8583EncryptionStrategy {
	public ISO8583Message prepareMessage(ISO8583Message unpreparedMessage, int encryptedDataFieldNumber, List<Integer> sensitiveDataFields) throws Exception;
    public ISO8583Message populateMessage(ISO8583Message receivedMessage, int encryptedDataFieldNumber) throws Exception;
}
