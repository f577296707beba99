/*
 * Masks a PAN by keeping a leading and trailing part of the text via MaskUtil.maskPan, and
 * zero-fills binary values.
 */
package com.obvoza.transaction.iso8583.masking;

public class PANMaskDescriptor implements ISO8583FieldMaskDescriptor {
    @Override
    public String mask(final String value) {
        if (value == null) {
            return null;
        }

        return MaskUtil.maskPan(value);
    }

    @Override
    public byte[] mask(final byte[] value) {
        if (value == null) {
            return null;
        }

        return MaskUtil.zeroFill(value);
    }
}
