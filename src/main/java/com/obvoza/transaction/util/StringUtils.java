package com.obvoza.transaction.util;

import com.obvoza.transaction.iso8583.ISO8583Utils;

/**
 * String helpers for ISO8583 data. The hex and padding helpers hand on to
 * {@link ISO8583Utils}, which holds them under the same names.
 */
public abstract class StringUtils {

    public static String toHexString(byte[] data) {
        return ISO8583Utils.toHexString(data);
    }

    public static byte[] fromHexString(String hexString) {
        return ISO8583Utils.fromHexString(hexString);
    }

    public static String leftPad(String base, char paddingChar, int finalLength) {
        return ISO8583Utils.leftPad(base, paddingChar, finalLength);
    }

    /**
     * Printable ASCII bytes as they are, every other byte as '.', for raw dumps.
     */
    public static String toPrintableString(byte[] data) {
        StringBuilder buf = new StringBuilder(data.length);
        for (byte b : data) {
            buf.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
        }
        return buf.toString();
    }
}
