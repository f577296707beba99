package com.obvoza.transaction.util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BER-TLV helpers. A tag is one byte, longer only where the low five bits of its
 * first byte are all set (then it goes on while a following byte has its high bit
 * set). A length is one byte, or 0x81/0x82 followed by one or two length bytes.
 * Tags are named by the upper-case hex of their bytes.
 */
public abstract class TLVUtils {

    /**
     * Unpacks TLV data into its tags and values, in the order they stand.
     */
    public static Map<String, byte[]> unpackTLV(byte[] data) {
        Map<String, byte[]> tlv = new LinkedHashMap<String, byte[]>();
        int pos = 0;
        while (pos < data.length) {
            int tagStart = pos;
            if ((data[pos++] & 0x1F) == 0x1F) {
                while ((data[pos++] & 0x80) != 0) {
                    // subsequent tag bytes
                }
            }
            String tag = StringUtils.toHexString(Arrays.copyOfRange(data, tagStart, pos));

            int length = data[pos++] & 0xFF;
            if (length == 0x81) {
                length = data[pos++] & 0xFF;
            } else if (length == 0x82) {
                length = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
                pos += 2;
            } else if (length > 0x7F) {
                throw new IllegalArgumentException("Unsupported TLV length byte for tag " + tag + ": " + length);
            }
            if (pos + length > data.length) {
                throw new IllegalArgumentException("TLV value of tag " + tag + " runs past the end of the data");
            }
            tlv.put(tag, Arrays.copyOfRange(data, pos, pos + length));
            pos += length;
        }
        return tlv;
    }

    /**
     * Packs tags and values into TLV data, in the map's order.
     */
    public static byte[] packTLV(Map<String, byte[]> tlv) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> entry : tlv.entrySet()) {
            byte[] value = entry.getValue();
            out.writeBytes(StringUtils.fromHexString(entry.getKey()));
            if (value.length > 0xFF) {
                out.write(0x82);
                out.write(value.length >> 8);
            } else if (value.length > 0x7F) {
                out.write(0x81);
            }
            out.write(value.length & 0xFF);
            out.writeBytes(value);
        }
        return out.toByteArray();
    }
}
