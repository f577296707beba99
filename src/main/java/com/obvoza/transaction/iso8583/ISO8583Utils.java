/*
 * Static helpers for ISO 8583 work: date and time formatting in the default time zone, hex
 * conversion between bytes and strings, left padding, and building the block of field data fed to
 * encryption. createEncryptedData drives most of the others, calling fixTrackSeparator, isAsciiHex
 * and leftPad per field, then fromAsciiHexString on the padded string. All hex lookups share one
 * uppercase digit list, so output is uppercase while parsing accepts either case.
 */
package com.obvoza.transaction.iso8583;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for ISO8583 messages.
 * 
 */
public abstract class ISO8583Utils {
	private static final Logger logger = LoggerFactory.getLogger(ISO8583Utils.class);

	/**
	 * A digit's index equals its value, so get(n) encodes a nibble and indexOf decodes one.
	 */
	private static final List<Character> HEX_CHARACTERS = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F');

	public static String getTime(Date d) {
		return formatDate(d, "HHmmss", TimeZone.getDefault());
	}

	public static String getDate(Date d) {
		return formatDate(d, "MMdd", TimeZone.getDefault());
	}

	public static String formatDate(Date d, String pattern, TimeZone timeZone) {
		// A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe,
		// is shared between threads; the pattern then replaces the locale default.
		SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateTimeInstance();
		df.setTimeZone(timeZone);
		df.applyPattern(pattern);
		return df.format(d);
	}

	/**
	 * Creates data for encryption from the specified list of fields
	 */
	public static byte[] createEncryptedData(ISO8583Message message, List<Integer> encryptedFields) throws ISO8583EncryptionException {
		// Create the basic string of data
		StringBuilder hexValue = new StringBuilder();

		// Fields are emitted in list order, and fields absent from the message are skipped without
		// error.
		for (int fieldNumber : encryptedFields) {
			if (!message.hasField(fieldNumber)) {
				continue;
			}

			String value = message.getString(fieldNumber);

			// Convert '=' to 'D' for track 1 and track 2
			value = fixTrackSeparator(value);

			// Only uppercase 0-9 and A-F pass, so lowercase hex is rejected here even though
			// fromAsciiHexChar would accept it.
			if (!isAsciiHex(value)) {
				throw new ISO8583EncryptionException("Failed to encrypt field " + fieldNumber
						+ ": Contains non-hex characters");
			}

			// 3 digits for fieldNumber
			hexValue.append(leftPad(String.valueOf(fieldNumber), '0', 3));

			// 2 digits for length
			int length = value.length();
			// The length is two hex digits of the character count: field 35 with 16 characters
			// adds 035 then 10 then the value; over 255 characters, or a field number above 999,
			// makes leftPad throw IllegalArgumentException.
			hexValue.append(leftPad(Integer.toHexString(length).toUpperCase(), '0', 2));

			// The f***ing data itself
			hexValue.append(value);
		}

		// Pad it so it is a multiple of 16
		int remainder = hexValue.length() % 16;
		// A partial block gets 'F' then zeros up to the next multiple of 16: with 21 characters,
		// remainder 5 adds F plus ten zeros, giving 32.
		if (remainder > 0) {
			hexValue.append('F');
			for (; remainder < 15; ++remainder) {
				hexValue.append('0');
			}
		} else {
			// When already aligned and ending in F0, a whole extra block starting with F is added;
			// empty input stays empty and yields an empty array.
			if (hexValue.length() >= 2 && hexValue.substring(hexValue.length() - 2).equals("F0")) {
				hexValue.append("F000000000000000");
			}
		}

		// Convert to bytes
		if (logger.isDebugEnabled()) {
			logger.debug("Data to encrypt: " + hexValue.length() + " hex characters");
		}
		// Each pair of hex characters becomes one byte, so the result is half the padded length, a
		// multiple of 8 bytes.
		return fromAsciiHexString(hexValue.toString());
	}

	public static String fixTrackSeparator(String value) {
		// Every '=' in the string becomes 'D'; all other characters pass unchanged.
		return value.replace('=', 'D');
	}

	public static boolean isAsciiHex(String value) {
		// An empty string has nothing to reject and counts as hex.
		for (Character c : value.toCharArray()) {
			if (!HEX_CHARACTERS.contains(c)) {
				return false;
			}
		}

		return true;
	}

	public static String toAsciiHexString(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; ++i) {
			// High nibble first: byte 0x3C gives '3' then 'C'; masking with 0xF keeps negative
			// bytes in range, so -1 gives FF.
			buf.append(HEX_CHARACTERS.get((data[i] >> 4) & 0xF));
			buf.append(HEX_CHARACTERS.get(data[i] & 0xF));
		}
		return buf.toString();
	}

	public static byte[] fromAsciiHexString(String hexString) throws NullPointerException, IllegalArgumentException {
		if (hexString == null) {
			throw new NullPointerException("Parameter hexString cannot be null");
		}

		int strLength = hexString.length();

		// An empty string returns an empty array before the odd-length check.
		if (strLength == 0) {
			return new byte[] {};
		}

		// Can't have an odd number of hex chars
		if (strLength % 2 != 0) {
			throw new IllegalArgumentException("Parameter hexString does not have an even number of characters");
		}

		// Convert the hex string to bytes
		byte[] result = new byte[strLength / 2];

		// Idx into result
		int idx = 0;

		for (int i = 0; i < strLength; i += 2) {
			// Get the two next hex characters
			int val1 = fromAsciiHexChar(hexString.charAt(i));
			int val2 = fromAsciiHexChar(hexString.charAt(i + 1));

			// For '3' and 'c', 3 << 4 | 12 gives 0x3C; values above 127 wrap to negative bytes.
			result[idx++] = (byte)((val1 << 4) | val2);
		}

		return result;
	}

	public static int fromAsciiHexChar(char c) throws IllegalArgumentException {
		// Upper-casing first lets lowercase digits decode to the same values.
		int i = HEX_CHARACTERS.indexOf(Character.toUpperCase(c));
		if (i == -1) {
			throw new IllegalArgumentException("'" + c + "' is not a hexadecimal character");
		}

		return i;
	}

	public static String leftPad(String base, char paddingChar, int finalLength) {
		int currentLength = base.length();
		// Strings longer than finalLength throw IllegalArgumentException; a string of exactly that
		// length is returned as the same instance.
		if (currentLength > finalLength) {
			throw new IllegalArgumentException("Too long base string, must be less than " + finalLength);
		}

		// Quick exit
		if (currentLength == finalLength) {
			return base;
		}

		StringBuffer buf = new StringBuffer(base);

		// Inserts at the front until the target length, so "7" padded with '0' to 3 gives "007".
		while (buf.length() < finalLength) {
			buf.insert(0, paddingChar);
		}

		return buf.toString();
	}

	/**
	 * Same as fromAsciiHexString, but returns null for null input
	 */
	public static byte[] fromHexString(String hexString) {
		if (hexString == null) {
			return null;
		}

		// Odd-length or non-hex input still throws IllegalArgumentException here.
		return fromAsciiHexString(hexString);
	}

	/**
	 * Same as toAsciiHexString
	 */
	public static String toHexString(byte[] data) {
		return toAsciiHexString(data);
	}
}
