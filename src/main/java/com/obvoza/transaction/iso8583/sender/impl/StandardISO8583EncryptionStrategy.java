package com.obvoza.transaction.iso8583.sender.impl;

import com.obvoza.transaction.iso8583.ISO8583Exception;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583SecurityException;
import com.obvoza.transaction.iso8583.sender.ISO8583EncryptionStrategy;
import com.obvoza.transaction.util.StringUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TLV-encrypted data block has the following format:
 *
 * <ul>
 *   <li>Each field within the record has the following format:
 *     <ul>
 *       <li>Tag is field number zero padded to three digits</li>
 *       <li>Length = field length in hex, left-padded with a zero if length is less than 0x10</li>
 *       <li>Value = field value
 *         <ul>
 *           <li>If field 35 or 36 contains an equals sign, it is represented using 'D'</li>
 *         </ul>
 *       </li>
 *     </ul>
 *   </li>
 *   <li>The hex-encoded data block is completed with an 'F' followed by '0's to make its length a multiple of 16</li>
 * </ul>

 */
public class StandardISO8583EncryptionStrategy implements ISO8583EncryptionStrategy {
	private static Logger logger = LoggerFactory.getLogger(ISO8583EncryptionStrategy.class);

	/**
	 * Returns null and leaves the message untouched when there is no target field or no sensitive
	 * field. A null message is rejected only after those checks pass.
	 */
	public ISO8583Message prepareMessage(ISO8583Message unpreparedMessage, int encryptedDataFieldNumber, List<Integer> sensitiveDataFields) throws ISO8583Exception {

		if (encryptedDataFieldNumber == 0 || sensitiveDataFields == null || sensitiveDataFields.size() == 0) {
			return null;
		}

		if (unpreparedMessage == null)
			throw new ISO8583Exception("no message");

		EncBuffer buf = new EncBuffer();
		// Fields enter the block in list order, and absent ones are skipped. Each copied field is
		// unset, so its plain value no longer travels as its own field.
		for (int field : sensitiveDataFields) {
			if (!unpreparedMessage.hasField(field)) continue;
			buf.addField(field, unpreparedMessage.getString(field));
			unpreparedMessage.unsetValue(field);
		}
		// Set even when no listed field was present, giving an empty block that populateMessage
		// passes over. The block is stored as built; nothing in this method encrypts it.
		unpreparedMessage.setValue(encryptedDataFieldNumber, buf.getBytes());

		return unpreparedMessage;
	}

	public ISO8583Message populateMessage(ISO8583Message receivedMessage, int encryptedDataFieldNumber) throws ISO8583SecurityException {

		if (receivedMessage == null || encryptedDataFieldNumber == 0) {
			return null;
		}

		// The field is expected to hold a byte array.
		if (!receivedMessage.hasField(encryptedDataFieldNumber) || ((byte[]) receivedMessage.getValue(encryptedDataFieldNumber)).length == 0) {
			return receivedMessage;
		}

		String copyOfEncryptedData = StringUtils.toHexString((byte[]) receivedMessage.getValue(encryptedDataFieldNumber));
		if (logger.isDebugEnabled())
			logger.debug("TLV data length: "+copyOfEncryptedData.length());

		// Cutting after the last 'F' drops the '0' padding. The 'F' itself stays and is too short
		// to start another field.
		int pos;

		// Firstly, try and pull out any junk data
		if ((pos = copyOfEncryptedData.lastIndexOf('F')) != -1)
			copyOfEncryptedData = copyOfEncryptedData.substring(0, pos + 1);

		pos = 0;
		// Runs while at least 6 hex chars remain: a 5-char header plus data. For example,
		// "002041234F" yields field 2 = "1234", then stops at the lone 'F'.
		while (pos < copyOfEncryptedData.length() - 5) {
			int tag;
			int len;
			try {
				tag = Integer.parseInt(copyOfEncryptedData.substring(pos, pos +=  3));
				len = Integer.parseInt(copyOfEncryptedData.substring(pos, pos += 2), 16);
			} catch (NumberFormatException e) {
				throw new ISO8583SecurityException("malformed encrypted data for message", e);
			}
			// A negative length or one past the end is rejected here instead of failing inside
			// substring.
			if (tag < 0 || len < 0 || len > copyOfEncryptedData.length() - pos)
				throw new ISO8583SecurityException("malformed encrypted data for message");
			String data = copyOfEncryptedData.substring(pos, pos += len);

			if (tag == 35 || tag == 36)
				data = data.replace('D', '=');
			if (tag == 35 && data.endsWith("F"))
				data = data.substring(0, data.length() - 1);

			if (logger.isDebugEnabled())
				logger.debug("Populating field " + tag + " (length=" + len + ")");

			try {
				receivedMessage.setValue(tag, data);
			} catch (ISO8583Exception e) {
				throw new ISO8583SecurityException("failed to extract decrypted data for message", e);
			}
		}

		return receivedMessage;
	}
}
