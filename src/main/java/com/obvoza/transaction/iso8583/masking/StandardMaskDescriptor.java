/*
 * Hides the whole value: every character of text becomes an asterisk, keeping its length, and
 * binary values become zeros.
 */
package com.obvoza.transaction.iso8583.masking;

public class StandardMaskDescriptor implements ISO8583FieldMaskDescriptor {
    @Override
    public String mask(String value) {
        return value == null ? null : value.replaceAll(".", "*");
    }

    @Override
    public byte[] mask(final byte[] value) {
        if (value == null) {
            return null;
        }
        return MaskUtil.zeroFill(value);
    }
}
