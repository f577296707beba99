package com.obvoza.transaction.iso8583.sender;

import com.obvoza.transaction.iso8583.ISO8583Message;

/**
 * This strategy interface provides a method to extract a 12-digit PAN
 * from ISO8583 message fields 2 or 35 (of track2 data).
 */
public interface ISO8583Pan12Strategy {
	/**
	 * Returns the 12 PAN characters that go into the MAC base.
	 */
	public String getPan12(ISO8583Message message) throws Exception;
}
