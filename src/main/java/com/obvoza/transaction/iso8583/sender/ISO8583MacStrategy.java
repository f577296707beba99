/*
 * Supplies the key and digest algorithm names and the bytes from which a message's MAC is
 * computed.
 */
package com.obvoza.transaction.iso8583.sender;

import com.obvoza.transaction.iso8583.ISO8583Message;

public interface ISO8583MacStrategy {
	public String getHisoMacKeyAlgorithm();
    public String getMacDigestAlgorithm();
    public byte[] createMacBase(ISO8583Message iso8583Message) throws Exception;
}
