package com.obvoza.transaction.iso8583;

import java.util.Date;
import java.util.List;

/**
 * Represents an ISO8583 message. The interface provides means to pack the
 * message to bytes or get individual field values.
 * 
 */
public interface ISO8583Message {

	/**
	 * ISO8583MessageValidator treats a null MTI as a format error.
	 */
	MTI getMti();

	void setMti(MTI mti) throws ISO8583Exception;

	/**
	 * Get object from the specified field number
	 * 
	 * @param fieldNumber The field number
	 * @return Object at the specified field number
	 */
	Object getValue(int fieldNumber);

	/**
	 * Get string value from the specified field number.
	 * 
	 * @param fieldNumber The field number
	 * @return The string at the specified field number
	 */
	String getString(int fieldNumber);

	ISO8583Message getNestedMessage(int fieldNumber) throws ISO8583Exception;

	void setValue(int fieldNumber, String value) throws ISO8583Exception;

	/**
	 * CompleteMessageMACBaseBuilder sets fields 64 and 128 through this and reads them back by
	 * casting getValue to byte[].
	 */
	void setValue(int fieldNumber, byte[] value) throws ISO8583Exception;

	void setValue(int fieldNumber, int value) throws ISO8583Exception;

	void setValue(int fieldNumber, long value) throws ISO8583Exception;

	void setDateTimeValue(int fieldNumber, Date value) throws ISO8583Exception;

	void setTimeValue(int fieldNumber, Date value) throws ISO8583Exception;

	void setDateValue(int fieldNumber, Date value) throws ISO8583Exception;

	void setValue(int fieldNumber, Object value) throws ISO8583Exception;

	void setValue(int fieldNumber, ISO8583Message value) throws ISO8583Exception;

	/**
	 * Declares no checked exception. CompleteMessageMACBaseBuilder calls it from a finally block
	 * to drop its MAC placeholder.
	 */
	void unsetValue(int fieldNumber);

	boolean hasField(int fieldNumber);

	boolean hasFields(int[] fieldNumbers);

	/**
	 * Get the max field number currently set in the message
	 * 
	 * @return The max field number
	 */
	int getMaxFieldNumber();

	boolean isNumeric(int fieldNumber);

	boolean isBinary(int fieldNumber);

	/**
	 * CompleteMessageMACBaseBuilder strips the last 8 bytes of this output, so the MAC field must
	 * pack last.
	 */
	byte[] pack() throws ISO8583Exception;

	/**
	 * Get the ordered field numbers for the entire message
	 * 
	 * @return The field numbers in order
	 */
	List<Integer> getFieldNumbers();

	Object cloneMessage() throws ISO8583Exception;

	boolean isMasked(int fieldNumber);

	/**
	 * Sets an external header on this message
	 * 
	 * @param header The header to set
	 */
	void setHeader(ISO8583Header header);

	/**
	 * Gets the external header for this message
	 * 
	 * @param <T> The header type
	 * @param clazz The header class
	 * @return The set header of requested class, or null
	 * @throws ISO8583Exception If the header cannot be read
	 */
	<T extends ISO8583Header> T getHeader(Class<T> clazz) throws ISO8583Exception;
}
