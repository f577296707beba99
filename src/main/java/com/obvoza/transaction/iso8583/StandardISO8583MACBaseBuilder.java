/*
 * Builds a message's MAC input by turning each configured field, in list order, into hex digits,
 * joining them and decoding the result to bytes. Fields absent from the message are skipped.
 */
package com.obvoza.transaction.iso8583;

import java.util.Arrays;
import java.util.List;

public class StandardISO8583MACBaseBuilder implements MACBaseBuilder {
	private List<Integer> macFields;
	private List<Integer> forcedNumericFields;
	private boolean macOnlyLastEightBytesOfS127 = false;
	
	public void setMacFields(List<Integer> macFields) {
		this.macFields = macFields;
	}

	public void setForcedNumericFields(List<Integer> forcedNumericFields) {
		this.forcedNumericFields = forcedNumericFields;
	}
	
	public void setMacOnlyLastEightBytesOfS127(boolean macOnlyLastEightBytesOfS127) {
		this.macOnlyLastEightBytesOfS127 = macOnlyLastEightBytesOfS127;
	}
	
	@Override
	public byte[] buildMACBase(ISO8583Message isoMessage)
			throws ISO8583SecurityException {
		StringBuilder hexValue = new StringBuilder();
		for(final int fieldNumber : macFields) {
			if(!isoMessage.hasField(fieldNumber)) {
				continue;
			}
			// When enabled, field 127 contributes only its last eight bytes, or all of them if it
			// is shorter. It must then hold a byte array.
			if(macOnlyLastEightBytesOfS127 && fieldNumber == 127) {
				byte[] s127 = (byte[])isoMessage.getValue(fieldNumber);
				byte[] last8 = Arrays.copyOfRange(s127, Math.max(s127.length - 8, 0), s127.length);
				hexValue.append(ISO8583Utils.toHexString(last8));
			}
			else if(isoMessage.isBinary(fieldNumber)) {
				hexValue.append(ISO8583Utils.toHexString((byte[])isoMessage.getValue(fieldNumber)));
			}
			else if(isoMessage.isNumeric(fieldNumber)) {
				// Numeric digits are appended as they are, so "1234" becomes the bytes 0x12 0x34.
				hexValue.append(isoMessage.getString(fieldNumber));
			}
			else if(forcedNumericFields != null && forcedNumericFields.contains(fieldNumber)) {
				// After fixTrackSeparator the value must be ASCII hex, or an ISO8583MACException
				// is thrown.
				String v = isoMessage.getString(fieldNumber);
				v = ISO8583Utils.fixTrackSeparator(v);
				if(ISO8583Utils.isAsciiHex(v)) {
					hexValue.append(v);
				}
				else {
					throw new ISO8583MACException("Cannot include field " + fieldNumber + " in MAC base -- value was expected to be numeric but is not");
				}
			}
			else {
				String v = isoMessage.getString(fieldNumber);
				// getBytes() with no argument uses the platform default charset.
				hexValue.append(ISO8583Utils.toHexString(v.getBytes()));
			}
		}
	
		// An odd digit count gets a trailing '0', e.g. "123" becomes 0x12 0x30.
		if(hexValue.length() % 2 > 0) {
			hexValue.append('0');
		}
		
		return ISO8583Utils.fromHexString(hexValue.toString());
	}
}
