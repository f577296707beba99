/*
 * Text and byte helpers shared by the mask descriptors: PAN masking that keeps a prefix and suffix
 * by length band, and a same-length zeroed copy of a byte array.
 */
package com.obvoza.transaction.iso8583.masking;

import java.util.Arrays;

public class MaskUtil {
    /**
     * Longer than 12 characters keeps the first 6 and last 4, so "1234567890123456" becomes
     * "123456******3456"; 8 to 12 keeps the first 4 and last 3, so "12345678" becomes "1234*678";
     * 7 or fewer is returned unchanged.
     */
    public static String maskPan(String unmasked) {
        StringBuilder masked = new StringBuilder(19);

        // PANs longer than 12 that start with this six-digit prefix keep the first 10 and last 3
        // instead, leaving 3 stars for a 16-digit PAN.
        if (unmasked.length() > 12 && unmasked.substring(0, 6).equals("957852")) {
            masked.append(unmasked.substring(0, 10));
            masked.append(unmasked.substring(10, unmasked.length() - 3).replaceAll(".", "*"));
            masked.append(unmasked.substring(unmasked.length() - 3));
        } else if (unmasked.length() > 12) {
            masked.append(unmasked.substring(0,6));
            masked.append(unmasked.substring(6, unmasked.length() - 4).replaceAll(".","*"));
            masked.append(unmasked.substring(unmasked.length() - 4));
        } else if(unmasked.length() > 7) {
            masked.append(unmasked.substring(0,4));
            masked.append(unmasked.substring(4, unmasked.length() - 3).replaceAll(".","*"));
            masked.append(unmasked.substring(unmasked.length() - 3));
        } else {
            masked.append(unmasked);
        }

        return masked.toString();
    }

    /**
     * Returns a new array of the same length filled with zeros; the input array is left as it was.
     */
    public static byte[] zeroFill(byte[] value) {
        byte[] bytes = Arrays.copyOf(value, value.length);
        Arrays.fill(bytes, (byte) 0);
        return bytes;
    }
}
