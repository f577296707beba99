package com.obvoza.transaction.iso8583;

/**
 * The index returned by unpack tells parsing where to continue after the header.
 */
public interface ISO8583Header {

	/**
	 * Pack the header into bytes
	 * 
	 * @return byte representation of the header
	 */
	byte[] pack();

	/**
	 * Unpack the header from bytes
	 * 
	 * @param bytes Byte data
	 * @return Index where to continue unpacking
	 */
	int unpack(byte[] bytes);

	/**
	 * Get length of header.
	 * 
	 * @return Length of header
	 */
	int getLength();
}
